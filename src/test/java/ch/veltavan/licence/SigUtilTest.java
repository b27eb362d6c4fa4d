/*
 * Tests the key and signature utilities: generating DSA keys, encoding them as text and writing
 * them to files, keeping keys in a key store, creating a detached signature for data and verifying
 * it, and the command line of SigUtil run in a separate JVM. Every signature here uses the test's
 * own key pair.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SigUtilTest
{
  @TempDir
  Path dir;

  @Test
  void keys() throws Exception
  {
    // With a null argument, generateKeys still yields a key pair; its public key uses DSA.
    var keys = KeyUtil.generateKeys(null);
    assertEquals("DSA", keys.getPublic().getAlgorithm());
    assertEquals(keys.getPublic(), KeyUtil.decodeKey64(KeyUtil.encodeKey64(keys.getPublic())));
    var pubKeyFile = KeyUtil.writePubKeyFile(dir.resolve("public.key").toFile(), keys.getPublic());
    // The written public key file is expected to span more than one line.
    assertTrue(Files.readAllLines(pubKeyFile.toPath()).size() > 1);
    assertEquals(keys.getPublic(), KeyUtil.readPubKeyFile(pubKeyFile));

    var store = KeyStore.getInstance(KeyStore.getDefaultType());
    store.load(null, null);
    // The key store is written and read back with the same password; after reading, only the alias
    // is checked.
    store.setKeyEntry("own", new SecretKeySpec(new byte[16], "AES"), "secret".toCharArray(), null);
    var storeFile = dir.resolve("own.keystore").toFile();
    KeyUtil.writeKeyStore(store, storeFile, "secret".toCharArray());
    assertTrue(KeyUtil.readKeyStore(storeFile, "secret".toCharArray()).containsAlias("own"));
    // The default key store location is the file .keystore in the user's home folder.
    assertEquals(new File(System.getProperty("user.home"), ".keystore"), KeyUtil.getDefaultKeyStoreLocation());
  }

  @Test
  void detachedSignature() throws Exception
  {
    var data = Files.writeString(dir.resolve("licence.txt"), "licence of ACME");
    var signature = sign(data);
    var pubKeyFile = KeyUtil.writePubKeyFile(dir.resolve("public.key").toFile(), TestLicences.OWN_KEYS.getPublic());
    // Verification accepts the key read from the file as well as the key object, and changing the
    // data after signing makes it fail.
    assertTrue(SigUtil.verifySignature(data.toFile(), signature.toFile(), pubKeyFile));
    Files.writeString(data, "licence of ACME and friends");
    assertFalse(SigUtil.verifySignature(data.toFile(), signature.toFile(), TestLicences.OWN_KEYS.getPublic()));
    // A verification signature built from the test's own public key and empty input does not
    // accept the bytes 1, 2, 3.
    var untrusted = SigUtil.createVerificationSignature(TestLicences.OWN_KEYS.getPublic(), new ByteArrayInputStream(new byte[0]));
    assertFalse(SigUtil.verifySignature(new byte[] {1, 2, 3}, untrusted));
  }

  @Test
  void commandLine() throws Exception
  {
    var data = Files.writeString(dir.resolve("licence.txt"), "licence of ACME");
    var signature = sign(data).toString();
    var key = KeyUtil.writePubKeyFile(dir.resolve("public.key").toFile(), TestLicences.OWN_KEYS.getPublic()).toString();
    // Each result is the exit code, a space and the trimmed output: exit code 0 for a valid and
    // for a fake licence alike, and 1 for wrong arguments or a missing file.
    assertEquals("0 License is valid.", run(data.toString(), signature, key));
    Files.writeString(data, "licence of someone else");
    assertEquals("0 License is a fake.", run(data.toString(), signature, key));
    assertTrue(run(data.toString(), signature).startsWith("1 Synopsis:"));
    assertTrue(run(data.toString(), "missing.sig", key).startsWith("1 One of the input files does not exist."));
  }

  private Path sign(Path data) throws Exception
  {
    // createSignature returns the raw signature bytes, which are written to a .sig file in the
    // same folder as the data.
    byte[] bytes = SigUtil.createSignature(TestLicences.OWN_KEYS.getPrivate(), Files.newInputStream(data));
    assertNotNull(bytes);
    return Files.write(dir.resolve("licence.sig"), bytes);
  }

  private static String run(String... args) throws Exception
  {
    // Starts a new JVM from the running java.home with the current class path, so SigUtil's main
    // method runs as it would from a shell.
    var command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), SigUtil.class.getName()));
    command.addAll(List.of(args));
    // Standard error is merged into standard output so that usage and error messages are captured,
    // and the output is read in full before waitFor so the process cannot block on a full pipe.
    var process = new ProcessBuilder(command).redirectErrorStream(true).start();
    var output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return process.waitFor() + " " + output.strip();
  }
}
