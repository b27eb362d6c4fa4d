/*
 * Tests the text form of a signed licence: SigUtil signs a licence into a block with begin and end
 * markers and verifies it, and SignedLicence saves and loads that text through strings, byte
 * arrays, files and streams. Loading only parses the format and does not check the signature, so a
 * tampered licence loads but fails verification.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignedLicenceTest
{
  @TempDir
  Path dir;

  @Test
  void signAndVerify() throws Exception
  {
    var licence = TestLicences.licence("4711", "licencee.organisation", "ACME");
    String text = SigUtil.createSignedLicence(licence, TestLicences.OWN_KEYS.getPrivate());
    // The signed text starts with the licence marker, holds the parameters as key=value lines, and
    // ends with the signature's end marker.
    assertTrue(text.startsWith("[Begin Licence]"));
    assertTrue(text.contains("licencee.organisation=ACME"));
    assertTrue(text.strip().endsWith("[End Signature]"));
    assertTrue(SigUtil.verifySignedLicence(text, TestLicences.OWN_KEYS.getPublic()));

    var file = SigUtil.writeSignedLicence(dir.resolve("acme.lic").toFile(), licence, TestLicences.OWN_KEYS.getPrivate());
    assertTrue(SigUtil.verifySignedLicence(file, TestLicences.OWN_KEYS.getPublic()));
    // A missing file gives false rather than an exception.
    assertFalse(SigUtil.verifySignedLicence(dir.resolve("missing.lic").toFile(), TestLicences.OWN_KEYS.getPublic()));
  }

  @Test
  void saveAndLoad() throws Exception
  {
    var signed = TestLicences.ownSigned("4711", "licencee.organisation", "ACME");
    var text = signed.save().toAsciiOnlyString();
    assertEquals(signed, SignedLicence.load().fromAsciiOnlyString(text));
    // The bytes are encoded with SignedLicence.ENCODING, the same encoding the upload test uses
    // for licence text.
    assertEquals(signed, SignedLicence.load().fromByteArray(text.getBytes(SignedLicence.ENCODING)));

    var file = dir.resolve("acme.lic");
    signed.save().toFile(file);
    assertEquals(signed, SignedLicence.load().fromFile(file));

    var out = new ByteArrayOutputStream();
    signed.save().toOutputStream(out);
    var loaded = SignedLicence.load().fromInputStream(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(signed, loaded);
    assertEquals("ACME", loaded.getLicence().getParameter("licencee.organisation"));
  }

  @Test
  void wrongFormat() throws Exception
  {
    var text = TestLicences.ownSigned("4711").save().toAsciiOnlyString();
    // Each malformed text throws IOException: plain parameters without markers, a missing licence
    // end marker, a changed header line, and a changed signature end marker read from a file.
    assertThrows(IOException.class, () -> SignedLicence.load().fromAsciiOnlyString("licence.number=4711"));
    assertThrows(IOException.class, () -> SignedLicence.load().fromAsciiOnlyString(text.replace("[End Licence]", "")));
    assertThrows(IOException.class, () -> SignedLicence.load().fromAsciiOnlyString(text.replace("#Licence for XY", "XY")));
    var file = Files.writeString(dir.resolve("broken.lic"), text.replace("[End Signature]", "[End]"));
    assertThrows(IOException.class, () -> SignedLicence.load().fromFile(file));
  }

  @Test
  void tamperedLicenceIsRefused() throws Exception
  {
    var text = TestLicences.ownSigned("4711", "server.users.limit", "5").save().toAsciiOnlyString();
    var tampered = text.replace("server.users.limit=5", "server.users.limit=500");
    assertFalse(SigUtil.verifySignedLicence(tampered, TestLicences.OWN_KEYS.getPublic()));
    // Loading the tampered text succeeds; only verifySignature throws InvalidLicenceException,
    // since the changed limit no longer matches the signature.
    var loaded = SignedLicence.load().fromAsciiOnlyString(tampered);
    assertThrows(InvalidLicenceException.class, () -> loaded.verifySignature(TestLicences.OWN_KEYS.getPublic()));
  }
}
