package ch.veltavan.licence;

import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * <p>
 * This class provides static methods for licence related operations, i.e. signing, verifying, and loading.
 * 
 * @see KeyUtil
 */
public class SigUtil
{
  private static final Logger LOGGER = Logger.getPackageLogger(SigUtil.class);

  /**
   * Reads basic signature bytes out of a file.
   * 
   * @param signature
   * @return a byte array with basic signature
   * @throws IOException
   */
  public static byte[] readSignature(File signature) throws IOException
  {
    // The buffer is sized to the file length so that the whole signature fits in one array.
    byte[] sigBytes = new byte[(int) signature.length()];
    try (InputStream is = Files.newInputStream(signature.toPath()))
    {
      is.read(sigBytes);
    }
    return sigBytes;
  }

  /**
   * Verifies a signature. Reads a public key file out of <code>pubKeyFile</code>.
   * 
   * @param file
   * @param signature
   * @param pubKeyFile
   * @return boolean
   * @throws IOException
   */
  public static boolean verifySignature(File file, File signature, File pubKeyFile) throws IOException
  {
    return verifySignature(file, signature, KeyUtil.readPubKeyFile(pubKeyFile));
  }
  
  /**
   * Verifies a signature with the given public key. It returns
   * true, if the signature is verified.
   * 
   * @param dataFile
   * @param signatureFile
   * @param pubKey the public key
   * @return boolean
   * @throws IOException
   */
  public static boolean verifySignature(File dataFile, File signatureFile, PublicKey pubKey) throws IOException
  {
    // The data stream is closed before verify runs, because the Signature already holds all the
    // data fed into it.
    byte[] sigBytes = readSignature(signatureFile);
    Signature signature;
    try (InputStream is = Files.newInputStream(dataFile.toPath()))
    {
      signature = createVerificationSignature(pubKey, is);
    }
    return verifySignature(sigBytes, signature);
  }
  
  /**
   * Verifies a signature and returns true if the signature is verified.
   * @param sigBytes the bytes of the signature (trusted)
   * @param signature the calculated signature (untrusted)
   * @return true if the signature is verified; otherwise false
   */
  public static boolean verifySignature(byte[] sigBytes, Signature signature)
  {
    // A malformed signature (SignatureException) is logged and reported as false rather than
    // thrown, so callers only see true or false.
    boolean result = false;
    try
    {
      result = signature.verify(sigBytes);
    }
    catch (SignatureException ex)
    {
      LOGGER.error(ex);

    }
    return result;
  }

  /**
   * Returns a signature to be verified, from reading from <code>is</code> and a publicKey, suitable to call verify() on it.
   * 
   * @param pubKey
   * @param is
   * @return the signature
   * @throws IOException if signing failed because of an io error
   */
  public static Signature createVerificationSignature(PublicKey pubKey, InputStream is) throws IOException
  {
    byte[] buf = new byte[1024];
    try
    {
      // The algorithm must match the one in createSignature, or no signature made there will ever
      // verify.
      Signature sig = Signature.getInstance("SHA/DSA");
      sig.initVerify(pubKey);
      // The loop reads until read returns -1. Each update covers only the bytes actually read, so
      // short reads are handled.
      for (int read = is.read(buf); read >= 0; read = is.read(buf))
      {
        sig.update(buf, 0, read);
      }
      return sig;
    }
    catch (Exception ex)
    {
      // IO errors propagate. Any other failure, such as an unknown algorithm or an unsuitable key,
      // is logged and null is returned.
      if (ex instanceof IOException)
      {
        throw (IOException) ex;
      }
      LOGGER.error(ex);
      return null;
    }
  }

  /**
   * Returns a signature computed from reading bytes from <code>is</code> and a private key.
   * 
   * @param key
   * @param data
   * @return the signature
   * @throws IOException if signing failed because of an io error
   */
  public static byte[] createSignature(PrivateKey key, InputStream data) throws IOException
  {
    try
    {
      // This must stay the same algorithm as in createVerificationSignature.
      Signature sig = Signature.getInstance("SHA/DSA");
      sig.initSign(key);

      byte[] buf = new byte[1024];
      for (int read = data.read(buf); read >= 0; read = data.read(buf))
      {
        sig.update(buf, 0, read);
      }

      return sig.sign();
    }
    catch (Exception ex)
    {
      if (ex instanceof IOException)
      {
        throw (IOException) ex;
      }
      // A null result here means signing failed. SignedLicence.sign treats null as failure.
      LOGGER.error(ex);
      return null;
    }
  }

  /**
   * Writes the licence to the given file.
   * 
   * @param file the licence file that will be written.
   * @param licence
   * @param key
   * @return the written file
   * @throws IOException if something went wrong with the io
   * @throws SignatureException if the licence could not be signed
   */
  public static File writeSignedLicence(File file, Licence licence, PrivateKey key)
          throws IOException, SignatureException
  {
    SignedLicence signedLicence = signLicence(licence, key);
    signedLicence.save().toFile(file.toPath());
    return file;
  }

  /**
   * Creates a String that contains the signed licence content
   * 
   * @param licence
   * @param key
   * @return the licence
   * @throws SignatureException if the licence could not be signed
   */
  public static String createSignedLicence(Licence licence, PrivateKey key)
          throws SignatureException
  {
    SignedLicence signedLicence = signLicence(licence, key);
    try
    {
      return signedLicence.save().toAsciiOnlyString();
    }
    catch (IOException io) 
    {
      // An IO failure while rendering to a string is reported as a SignatureException, the
      // method's only checked exception.
      throw new SignatureException(io);
    }
  }

  /**
   * @param licence
   * @param key
   * @return signed licence
   * @throws SignatureException
   */
  public static SignedLicence signLicence(Licence licence, PrivateKey key) throws SignatureException
  {
    return new SignedLicence(licence, key);
  }

  /**
   * @param file installed licence file that could have been tampered (!)
   * @param key
   * @return true if the licence is valid
   */
  public static boolean verifySignedLicence(File file, PublicKey key)
  {
    try
    {
      // An unreadable file counts as an invalid licence, not as an error.
      String content = Files.readString(file.toPath());
      return verifySignedLicence(content, key);
    }
    catch (IOException io)
    {
      LOGGER.error(io);
      return false;
    }
  }
  
  /**
   * @param licContent installed licence content that could have been tampered (!)
   * @param key
   * @return true if the licence is valid
   */
  public static boolean verifySignedLicence(String licContent, PublicKey key)
  {
    try
    {
      // Any parse or signature failure returns false. A null key raises the unchecked
      // MissingLicenceException, which is not caught here.
      SignedLicence signedLicence = SignedLicence.load().fromAsciiOnlyString(licContent);
      signedLicence.verifySignature(key);
      return true;
    }
    catch (InvalidLicenceException | IOException e)
    {
      return false;
    }
  }
  
  @SuppressWarnings("nls")
  public static void main(String[] args) throws Exception
  {
    // Exits with status 1 on a wrong argument count or missing files. A signature mismatch still
    // ends normally.
    if (args.length != 3)
    {
      System.out.println("Synopsis: java veltavan.util.license.SigUtil < file> <signature> <key>\n");
      System.out.println("where < file>, <signature> and <key> are absolute or relative filenames");
      System.exit(1);
    }
    File license = new File(args[0]);
    File signature = new File(args[1]);
    File key = new File(args[2]);
    if (!license.exists() || !signature.exists() || !key.exists())
    {
      System.err.println("One of the input files does not exist.");
      System.err.println("Please check your files or try again with absolute paths.");
      System.exit(1);
    }
    if (verifySignature(license, signature, key))
    {
      System.out.println("License is valid.");
    }
    else
    {
      System.out.println("License is a fake.");
    }
  }

}
