package ch.veltavan.licence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Utility class for keys
 */
public final class KeyUtil
{
  /**
   * Private constructor (to avoid instantiation)
   */
  private KeyUtil()
  {
  }

  /**
   * Generates a key pair
   *
   * @param algo (optional) The algorithm to use
   * @return The new key pair
   */
  public static KeyPair generateKeys(String algo)
  {
    // A null algorithm means DSA. encodeKey64 and decodeKey64 always use a DSA key factory,
    // whatever algorithm is chosen here.
    algo = algo == null ? "DSA" : algo;
    try
    {
      KeyPairGenerator gen = KeyPairGenerator.getInstance(algo);
      // The chosen algorithm must accept a 1024-bit key size.
      gen.initialize(1024);
      return gen.generateKeyPair();
    }
    catch (Exception ex)
    {
      // Any failure, such as an unknown algorithm or an unsupported size, yields null, so callers
      // must check the result.
      return null;
    }
  }

  /**
   * Read the specified keystore from the file system
   *
   * @param store The keystore
   * @param passwd The password (optional, may be <code>null</code>)
   * @return The keystore
   * @throws IOException If an error occures
   * @throws KeyStoreException If an error occures
   */
  public static KeyStore readKeyStore(File store, char[] passwd) throws IOException, KeyStoreException
  {
    KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
    // With a null password the store is loaded without checking its integrity.
    try (InputStream is = Files.newInputStream(store.toPath()))
    {
      keystore.load(is, passwd);
    }
    catch (CertificateException | NoSuchAlgorithmException ex)
    {
      ex.printStackTrace();
      // Certificate and algorithm errors are printed and give null. I/O and keystore errors
      // propagate to the caller.
      return null;
    }

    return keystore;
  }

  /**
   * Write the specified keystore
   *
   * @param ks The keystore
   * @param file The target file
   * @param passwd The password (optional, may be <code>null</code>)
   * @throws IOException If an error occures
   */
  public static void writeKeyStore(KeyStore ks, File file, char[] passwd) throws IOException
  {
    // Any existing file is truncated before the store is written.
    try (FileOutputStream os = new FileOutputStream(file))
    {
      ks.store(os, passwd);
    }
    catch (CertificateException | KeyStoreException | NoSuchAlgorithmException ex)
    {
      // Errors other than I/O are printed only and are not thrown to the caller.
      ex.printStackTrace();
    }
  }

  /**
   * Get the default location for the keystore
   *
   * @return The default location
   */
  public static File getDefaultKeyStoreLocation()
  {
    // For example, a home of /home/u gives /home/u/.keystore.
    return new File(System.getProperty("user.home") + File.separatorChar + ".keystore");
  }

  /**
   * Write a public key to a file
   *
   * @param file The target file
   * @param pubKey The public key
   * @return The target file
   * @throws IOException If an I/O error occures
   */
  public static File writePubKeyFile(File file, PublicKey pubKey) throws IOException
  {
    String encodedKey = encodeKey64(pubKey);
    PrintWriter w = new PrintWriter(new FileWriter(file), true);
    int off = 0;
    int len = encodedKey.length();
    // Wraps the Base64 text at 60 characters per line. A 130-character key gives lines of 60, 60
    // and 10; a 120-character key gives two full lines and no empty trailing line.
    int width = 60;
    try
    {
      while (off + width < len)
      {
        w.println(encodedKey.substring(off, off + width));
        off += width;
      }
      // The remainder is always printed, so even a short key produces one line.
      w.println(encodedKey.substring(off));
    }
    finally
    {
      w.close();
    }

    return file;
  }

  /**
   * Reads a pubkey file
   *
   * @param pubFile The file to read
   * @return The public key
   * @throws IOException If an I/O error occures
   */
  public static PublicKey readPubKeyFile(File pubFile) throws IOException
  {
    BufferedReader r = new BufferedReader(new FileReader(pubFile));
    StringBuilder s = new StringBuilder();
    try
    {
      String line = r.readLine();
      while (line != null)
      {
        // Lines are joined without separators, which undoes the 60-character wrapping. The basic
        // Base64 decoder rejects line breaks.
        s.append(line);
        line = r.readLine();
      }
    }
    finally
    {
      r.close();
    }

    return decodeKey64(s.toString());
  }

  /**
   * Encode a public key into a Base64 string
   *
   * @param pubKey The public key
   * @return The Base64 string
   */
  public static String encodeKey64(PublicKey pubKey)
  {
    return Base64.getEncoder().encodeToString(generateKeySpec(pubKey));
  }

  /**
   * Decode a Base64 encoded public key
   *
   * @param encodedKeySpec The Base64 string
   * @return The public key
   */
  public static PublicKey decodeKey64(String encodedKeySpec)
  {
    // Invalid Base64 input throws IllegalArgumentException before any key is built.
    return generatePublic(Base64.getDecoder().decode(encodedKeySpec));
  }

  private static PublicKey generatePublic(byte[] bytes)
  {
    try
    {
      // The bytes must be an X.509 SubjectPublicKeyInfo encoding of a DSA key. Any failure yields
      // null.
      KeyFactory kf = KeyFactory.getInstance("DSA");
      return kf.generatePublic(new X509EncodedKeySpec(bytes));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }

  private static byte[] generateKeySpec(PublicKey pubKey)
  {
    try
    {
      // This is the inverse of generatePublic: the X.509 encoding of a DSA public key.
      KeyFactory kf = KeyFactory.getInstance("DSA");
      EncodedKeySpec spec = kf.getKeySpec(pubKey, X509EncodedKeySpec.class);
      return spec.getEncoded();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }
}
