package ch.veltavan.licence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

/**
 * {@link SignedLicence} contains a licence that has a signature. The signature
 * proves the validity of the licence. This class does not perform anything
 * sensitive. It only holds the data. It can be loaded from a file and be saved
 * to another file.
 * <p>
 * A {@link SignedLicence} can be verified by
 * {@link #verifySignature(PublicKey)}.
 */
public final class SignedLicence
{
  public static final Charset ENCODING = Licence.ENCODING;

  private static final String LICENCE_FILE_HAS_A_WRONG_FORMAT = "Licence file has a wrong format.";
  private static final Logger LOGGER = Logger.getLogger(SignedLicence.class);
  private static final String LIC_BEGIN = "[Begin Licence]";
  private static final String LIC_END = "[End Licence]";
  private static final String SIG_BEGIN = "[Begin Signature]";
  private static final String SIG_END = "[End Signature]";

  private Licence licence;
  private byte[] signature;

  /**
   * Parsing happens in the constructor, so a loaded instance always has both a licence and a
   * signature.
   */
  private SignedLicence(String licenceContent) throws IOException
  {
    loadFrom(licenceContent);
  }

  SignedLicence(Licence lic, PrivateKey key) throws SignatureException
  {
    this.licence = lic;
    // The constructor throws rather than leave an instance without a signature.
    if (!sign(key))
    {
      throw new SignatureException("Licence could not be signed");
    }
  }

  @SuppressWarnings("hiding")
  private void loadFrom(String licenceContent) throws IOException
  {
    // Blank lines are dropped before the format check, so empty lines anywhere do not shift the
    // line positions checked below.
    List<String> lines = licenceContent.lines()
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.toList());
    checkFormat(lines);
    this.licence = readLicence(lines);
    this.signature = readSignature(lines);
  }

  private static void checkFormat(List<String> lines) throws IOException
  {
    // The minimum is the begin marker, the description, the end marker, the signature begin, one
    // signature line and the signature end.
    if (lines.size() < 6)
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have at least 6 lines. But was " + lines);
    }
    var first = lines.get(0);
    if (!LIC_BEGIN.equals(first))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must start with " + LIC_BEGIN + ". But was " + first);
    }
    var description = lines.get(1);
    // The description must start with '#'. readLicence strips that first character.
    if (description.length() < 1 || !description.startsWith("#"))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have a description at line 1. But found " + description);
    }
    // Positions are counted from the end. With exactly 6 lines, LIC_END is at index 2, SIG_BEGIN
    // at 3, the signature at 4 and SIG_END at 5. The signature line itself is not checked here.
    var last4 = lines.get(lines.size() - 4);
    if (!LIC_END.equals(last4))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have " + LIC_END + " at the 4th last line. But was " + last4);
    }
    var last3 = lines.get(lines.size() - 3);
    if (!SIG_BEGIN.equals(last3))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have " + SIG_BEGIN + " at the 3th last line. But was " + last3);
    }
    var last = lines.get(lines.size() - 1);
    if (!SIG_END.equals(last))
    {
      throw new IOException(LICENCE_FILE_HAS_A_WRONG_FORMAT + " It must have " + SIG_END + " at the last line. But was " + last);
    }
  }

  private static Licence readLicence(List<String> lines) throws IOException
  {
    var description = lines.get(1).substring(1);
    Licence licence = new Licence(description);

    // Everything before the first LIC_END, minus the begin marker, is rejoined with the platform
    // line separator. This includes the '#' description line.
    String licenceContent = lines.stream() 
            .filter(line -> !LIC_BEGIN.equals(line))
            .takeWhile(line -> !LIC_END.equals(line))
            .collect(Collectors.joining(System.lineSeparator()));
    licence.readFromAscii(licenceContent);
    return licence;
  }

  private static byte[] readSignature(List<String> lines)
  {
    var signatureLine = lines.get(lines.size() - 2);
    // Invalid Base64 throws the unchecked IllegalArgumentException, not IOException.
    return Base64.getDecoder().decode(signatureLine);
  }

  public Saver save()
  {
    return new Saver();
  }

  public final class Saver
  {
    /**
     * Saves this {@link SignedLicence} into the specified file.
     * @param file the licence file that will be written.
     * @throws IOException if something went wrong with the io
     */
    @Deprecated(since = "11.2", forRemoval = true)
    public void toFile(File file) throws IOException
    {
      this.toFile(file.toPath());
    }

    /**
     * Saves this {@link SignedLicence} into the specified file.
     * @param file the licence file that will be written.
     * @throws IOException if something went wrong with the io
     */
    public void toFile(Path file) throws IOException
    {
      try (OutputStream os = Files.newOutputStream(file))
      {
        this.toOutputStream(os);
      }
    }

    public String toAsciiOnlyString() throws IOException
    {
      try (var writer = new StringWriter())
      {
        try(PrintWriter pw = new PrintWriter(writer))
        {
          SignedLicence.this.writeSignedFileContent(pw);
          return writer.toString();
        }
      }
    }

    /**
     * Saves this {@link SignedLicence} into the specified {@link OutputStream}.
     * @param os the {@link OutputStream} that will be used.
     * @throws IOException if something went wrong with the io
     */
    public void toOutputStream(OutputStream os) throws IOException
    {
      // The writer is not closed, so the caller's stream stays open. writeSignedFileContent
      // flushes at the end.
      var writer = new PrintWriter(os, false, ENCODING);
      SignedLicence.this.writeSignedFileContent(writer);
    }
  }

  // .lic file format:
  private void writeSignedFileContent(PrintWriter w) throws IOException
  {
    w.println(LIC_BEGIN);
    // The signature is checked against canonicalForm() of the parsed licence, not against these
    // written bytes.
    w.print(licence.writeToSortedAscii());
    w.println(LIC_END);
    
    w.println(SIG_BEGIN);
    // actual signature:
    w.flush();
    var signatureBase64 = Base64.getEncoder().encodeToString(signature);
    // print followed by println gives exactly one signature line, which readSignature expects at
    // the second-to-last position.
    w.print(signatureBase64);
    w.println();
    w.println(SIG_END);
    w.flush();
  }

  public void verifySignature(PublicKey key) throws InvalidLicenceException
  {
    try
    {
      // A missing key is reported as the unchecked MissingLicenceException, which the IOException
      // handler below does not catch.
      if (key == null)
      {
        throw new MissingLicenceException("No verification key installed");
      }
      // Signing and verifying both hash canonicalForm() encoded in ENCODING. Changing either side
      // breaks every existing licence.
      try (ByteArrayInputStream is = new ByteArrayInputStream(licence.canonicalForm().getBytes(ENCODING)))
      {
        Signature untrusted = SigUtil.createVerificationSignature(key, is);
        boolean success = SigUtil.verifySignature(this.signature, untrusted);
        if (!success)
        {
          throw new InvalidLicenceException("Signature verification failed (licence is corrupted).");
        }
      }
    }
    catch (IOException ex)
    {
      throw new InvalidLicenceException("Signature verification failed", ex);
    }
  }

  private boolean sign(PrivateKey privKey)
  {
    boolean result = false;
    try (ByteArrayInputStream is = new ByteArrayInputStream(licence.canonicalForm().getBytes(ENCODING)))
    {
      this.signature = SigUtil.createSignature(privKey, is);
      // A null signature from createSignature marks failure, and the constructor then throws.
      result = this.signature != null;
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not sign licence", ex);
    }
    return result;
  }

  boolean isSigned()
  {
    if (signature != null)
    {
      return true;
    }
    return false;
  }

  byte[] getSignature()
  {
    // A copy is returned so callers cannot alter the stored signature bytes.
    byte[] result = new byte[signature.length];
    System.arraycopy(signature, 0, result, 0, signature.length);
    return result;
  }

  public static Loader load()
  {
    return new Loader();
  }

  public static final class Loader
  {
    public SignedLicence fromInputStream(InputStream is) throws IOException
    {
      // Decoding uses ENCODING. All loader entry points end in the same parsing constructor.
      String licence = new String(is.readAllBytes(), ENCODING);
      return fromAsciiOnlyString(licence);
    }

    public SignedLicence fromAsciiOnlyString(String licence) throws IOException
    {
      return new SignedLicence(licence);
    }

    /**
     * Reads a SignedLicence from the specified file.
     * @param file the licence file to read.
     * @return the loaded SignedLicence instance.
     * @throws IOException if something went wrong with the io
     */
    @Deprecated(since = "11.2", forRemoval = true)
    public SignedLicence fromFile(File file) throws IOException
    {
      return this.fromFile(file.toPath());
    }

    /**
     * Reads a SignedLicence from the specified file.
     * @param file the licence file to read.
     * @return the loaded SignedLicence instance.
     * @throws IOException if something went wrong with the io
     */
    public SignedLicence fromFile(Path file) throws IOException
    {
      try (InputStream is = Files.newInputStream(file))
      {
        return fromInputStream(is);
      }
    }

    /**
     * Reads {@link SignedLicence}
     * @param content to be loaded
     * @return the loaded SignedLicence instance.
     * @throws IOException if something went wrong with the io
     */
    public SignedLicence fromByteArray(byte[] content) throws IOException
    {
      String licenceString = new String(content, ENCODING);
      return fromAsciiOnlyString(licenceString);
    }
  }
  
  /**
   * @return the licence that is signed
   */
  public Licence getLicence()
  {
    // Public callers get copy(). Package code uses getLicenceDirectAccess for the held instance.
    return licence.copy();
  }

  Licence getLicenceDirectAccess()
  {
    return licence;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null || obj.getClass() != SignedLicence.class)
    {
      return false;
    }
    SignedLicence other = (SignedLicence) obj;
    // EqualsBuilder compares arrays by content, so two loads of the same file are equal.
    // HashCodeBuilder likewise hashes the array content.
    return new EqualsBuilder()
            .append(other.licence, licence)
            .append(other.signature, signature)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(licence)
            .append(signature)
            .toHashCode();
  }

}
