package ch.veltavan.ivy.config;

import java.nio.file.Path;

/**
 * The engine's folders lie in the working directory, where the engine is started.
 */
public class FileAccess implements IFileAccess
{
  @Override
  public Path config()
  {
    return Path.of("configuration");
  }
}
