package ch.veltavan.licence;

import ch.veltavan.api.API;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.config.IFileAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Installer for new Licence File.
 *
 */
public class NewLicenceFileInstaller
{
  static final String LICENCE_FILE_EXTENSION = "lic";
  static final String BACKUP_FILE_EXTENSION = "bak";
  private final IFileAccess fileAccess = IFileAccess.instance();
  private final String licenceFileName;
  private final InputStream is;

  /**
   * Ctor.
   *
   * @param licenceFileName (should end with .lic)
   * @param is containing licence file
   */
  public NewLicenceFileInstaller(String licenceFileName, InputStream is)
  {
    API.checkParameterNotBlank(licenceFileName, "licenceFileName");
    // Only names whose extension is exactly "lic" are accepted. The name is checked before the
    // stream, so a wrong name fails first.
    if (!LICENCE_FILE_EXTENSION.equals(PathUtils.toExtension(licenceFileName)))
    {
      throw new IllegalArgumentException("Licence files must have file extension ." + LICENCE_FILE_EXTENSION);
    }
    API.checkParameterNotNull(is, "is");
    this.licenceFileName = licenceFileName;
    this.is = is;
  }

  /**
   * Installs a new licence file to this system.
   * All other existing licence files will be marked as backup file.
   *
   * @param licenceFileName (should end with .lic)
   * @param is
   * @return the new installed licence file
   * @throws InvalidLicenceException
   * @throws IOException
   */
  public static Path install(String licenceFileName, InputStream is) throws InvalidLicenceException, IOException
  {
    return new NewLicenceFileInstaller(licenceFileName, is).install();
  }

  private Path install() throws IOException, InvalidLicenceException
  {
    // The stream is read once into memory so the same bytes can be both parsed and written
    // unchanged to disk.
    var content = is.readAllBytes();
    SignedLicence newLicence = SignedLicence.load().fromByteArray(content);
    // Verification runs before any file is touched. An invalid licence leaves the existing files
    // as they were.
    SystemLicence.verify(newLicence);
    // This must run before the new file is written, or the walk would rename the new file to a
    // backup too.
    backupExistingFiles();

    var newLicenceFile = fileAccess.config().resolve(licenceFileName);
    Files.write(newLicenceFile, content);
    SystemLicence.install(newLicence);
    return newLicenceFile;
  }

  private void backupExistingFiles()
  {
    // Files.walk descends into subdirectories, so .lic files anywhere below the config directory
    // are renamed.
    try (Stream<Path> walker = Files.walk(fileAccess.config()))
    {
      walker
        .filter(p -> p.getFileName().toString().endsWith("."+LICENCE_FILE_EXTENSION))
        .forEach(NewLicenceFileInstaller::backup);
    }
    catch (IOException ex)
    {
      // IO failures during the walk surface unchecked, not as the declared IOException.
      throw new UncheckedIOException(ex);
    }    
  }

  private static void backup(Path source)
  {
    try
    {
      // E.g. "a.lic" becomes "a.lic.bak". An existing backup with that name is overwritten.
      var backupFileName = source.getFileName().toString() + "." + BACKUP_FILE_EXTENSION;
      var destination = source.resolveSibling(backupFileName);
      Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

}
