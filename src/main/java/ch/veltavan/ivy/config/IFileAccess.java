package ch.veltavan.ivy.config;

import ch.veltavan.di.restricted.DiCore;

import java.nio.file.Path;

import com.google.inject.ImplementedBy;

/**
 * Access to the engine's folders
 */
@ImplementedBy(FileAccess.class)
public interface IFileAccess
{
  /**
   * @return the engine's configuration folder
   */
  Path config();

  /**
   * @return the file access of the engine
   */
  static IFileAccess instance()
  {
    return DiCore.getGlobalInjector().getInstance(IFileAccess.class);
  }
}
