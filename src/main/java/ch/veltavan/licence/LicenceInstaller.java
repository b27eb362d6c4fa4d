/*
 * Finds a signed licence and installs it as the system licence. getLicence first tries the
 * configuration value "Licence". Only when that yields nothing does it search the configured
 * folder for a file whose name ends in ".lic". install works through the instance from the global
 * injector, which is what fills fileAccess. When neither source yields a licence, nothing is
 * installed, and read failures are raised as unchecked exceptions.
 */
package ch.veltavan.licence;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Read a licence from configuration or the filesystem (in declining precedence).
 * If such a licence exists, it is installed as the global {@link SystemLicence}.
 *
 */
public class LicenceInstaller
{
  /**
   * Set only by the injector, so an instance created with new would fail with a null here in
   * getLicenceFromFile.
   */
  @Inject
  private IFileAccess fileAccess;

  public static void install()
  {
    instance().execute();
  }

  public static LicenceInstaller instance()
  {
    return DiCore.getGlobalInjector().getInstance(LicenceInstaller.class);
  }

  private void execute()
  {
    var signedLicence = getLicence();
    if (signedLicence == null)
    {
      return;
    }
    SystemLicence.install(signedLicence);
  }

  public SignedLicence getLicence()
  {
    // Because orElseGet takes a supplier, the folder walk runs only when the configuration yields
    // no licence.
    return getLicenceFromConfiguration()
            .orElseGet(this::getLicenceFromFile);
  }

  private static Optional<SignedLicence> getLicenceFromConfiguration()
  {
    return IConfiguration.instance().get("Licence")
            .map(LicenceInstaller::loadFromString);
  }

  private SignedLicence getLicenceFromFile()
  {
    return getLicenceFromFile(fileAccess.config());
  }

  public static SignedLicence getLicenceFromFile(Path folder)
  {
    try
    {
      // A missing folder means no file licence and returns null instead of failing in the walk.
      if (!Files.exists(folder))
      {
        return null;
      }
      try (Stream<Path> walker = Files.walk(folder))
      {
        // The walk also descends into subfolders. Only the first ".lic" match it reaches is
        // loaded, and any further matches are ignored. Closing the stream through
        // try-with-resources releases the open directory handles.
        return walker
                    .filter(path -> path.getFileName().toString().endsWith(".lic"))
                    .findFirst()
                    .map(LicenceInstaller::loadFromFile)
                    .orElse(null);
      }
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  private static SignedLicence loadFromString(String licenceString)
  {
    try
    {
      return SignedLicence.load().fromAsciiOnlyString(licenceString);
    }
    catch (IOException ex)
    {
      throw new RuntimeLicenceException("Fail to read licence from configuration property 'Licence'. Configured value is: " + licenceString, ex);
    }
  }

  private static SignedLicence loadFromFile(Path file)
  {
    try
    {
      return SignedLicence.load().fromFile(file);
    }
    catch (IOException ex)
    {
      // Read or parse errors are wrapped with the file's absolute path so the failing file can be
      // identified.
      throw new RuntimeLicenceException("Fail to read licence file " + file.toAbsolutePath(), ex);
    }
  }
}
