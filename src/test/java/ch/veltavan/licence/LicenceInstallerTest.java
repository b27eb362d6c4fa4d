/*
 * Tests how the licence installer finds and installs a licence: from a .lic file in the engine's
 * configuration folder at start, from the Licence system property, from a folder searched by
 * getLicenceFromFile, and through an upload handled by NewLicenceFileInstaller. The configuration
 * folder is the real one from IFileAccess, relative to the working directory, so it is created
 * before each test and emptied and deleted after it.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.config.IFileAccess;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenceInstallerTest
{
  private final Path config = IFileAccess.instance().config();

  @TempDir
  Path dir;

  @BeforeEach
  void createConfig() throws Exception
  {
    Files.createDirectories(config);
  }

  @AfterEach
  void reset() throws Exception
  {
    TestLicences.reset();
    try (Stream<Path> walker = Files.walk(config))
    {
      // Sorting in reverse order visits files before the folders that contain them, and
      // File.delete cannot remove a folder that still has content.
      walker.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
    }
  }

  @Test
  void installAtStart() throws Exception
  {
    TestLicences.ownSigned("4711").save().toFile(config.resolve("acme.lic"));
    LicenceInstaller.install();
    assertTrue(SystemLicence.isInstalled());
    assertEquals("4711", SystemLicence.getParam("licence.number"));
    // A licence signed with the test's own keys is installed and its parameters can be read, yet
    // it is not valid.
    assertFalse(SystemLicence.isValid());

    System.setProperty("Licence", TestLicences.ownSigned("42").save().toAsciiOnlyString());
    // After the Licence system property is set, the installer is expected to report that licence,
    // numbered 42, instead of the file's 4711.
    assertEquals("42", LicenceInstaller.instance().getLicence().getLicence().getParameter("licence.number"));
  }

  @Test
  void licenceFromFolder() throws Exception
  {
    // A missing path and a folder without a .lic file both give null rather than an exception.
    assertNull(LicenceInstaller.getLicenceFromFile(dir.resolve("missing")));
    assertNull(LicenceInstaller.getLicenceFromFile(dir));
    Files.writeString(dir.resolve("readme.txt"), "no licence");
    var signed = TestLicences.ownSigned("4711");
    // The licence lies in a subfolder next to a non-licence file, so the search is expected to
    // descend into folders and skip other extensions.
    signed.save().toFile(Files.createDirectories(dir.resolve("licence")).resolve("acme.lic"));
    assertEquals(signed, LicenceInstaller.getLicenceFromFile(dir));
  }

  @Test
  void unreadableLicence() throws Exception
  {
    Files.writeString(dir.resolve("broken.lic"), "licence.number=4711");
    // A .lic file that is not in the signed format throws the unchecked RuntimeLicenceException,
    // both when it is read from a folder and when it is given through the property; nothing is
    // installed.
    assertThrows(RuntimeLicenceException.class, () -> LicenceInstaller.getLicenceFromFile(dir));
    System.setProperty("Licence", "licence.number=4711");
    assertThrows(RuntimeLicenceException.class, LicenceInstaller::install);
    assertFalse(SystemLicence.isInstalled());
  }

  @Test
  void uploadNotSignedByTheVendorIsRefused() throws Exception
  {
    var old = Files.writeString(config.resolve("old.lic"), "old");
    var upload = TestLicences.ownSigned("4711").save().toAsciiOnlyString().getBytes(SignedLicence.ENCODING);
    // An upload whose name does not end in .lic is refused with IllegalArgumentException, whatever
    // its content.
    assertThrows(IllegalArgumentException.class,
            () -> NewLicenceFileInstaller.install("new.txt", new ByteArrayInputStream(upload)));
    // A well-formed upload signed with keys other than the vendor's throws
    // InvalidLicenceException.
    assertThrows(InvalidLicenceException.class,
            () -> NewLicenceFileInstaller.install("new.lic", new ByteArrayInputStream(upload)));
    // After both refusals the old file is still there, and neither the new file nor a .bak backup
    // exists, so a refused upload leaves the folder as it was.
    assertTrue(Files.exists(old));
    assertFalse(Files.exists(config.resolve("new.lic")));
    assertFalse(Files.exists(config.resolve("old.lic.bak")));
    assertFalse(SystemLicence.isInstalled());
  }
}
