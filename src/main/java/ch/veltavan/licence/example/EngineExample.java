package ch.veltavan.licence.example;

import ch.veltavan.ivy.error.dumper.DumperContext;
import ch.veltavan.licence.InvalidLicenceException;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.LicenceInstaller;
import ch.veltavan.licence.NewLicenceFileInstaller;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.licence.error.dumper.impl.LicenceDumper;
import ch.veltavan.licence.url.PublicUrls;
import ch.veltavan.licence.usage.LicenceUsageMetric;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Example that plays the engine's part: installs the licence at start, checks the URLs and uploads the
 * <code>.lic</code> files given on the command line, and prints the error report's and the usage metric's part.
 */
public class EngineExample
{
  /**
   * @param args URLs to check and <code>.lic</code> files to upload
   * @throws IOException if a <code>.lic</code> file can not be read
   */
  @SuppressWarnings("nls")
  public static void main(String[] args) throws IOException
  {
    LicenceInstaller.install();
    System.out.println("Installed: " + SystemLicence.isInstalled());
    System.out.println("Valid: " + SystemLicence.isValid());
    System.out.println("Type: " + SystemLicence.getParam("licence.type"));
    System.out.println("Valid until: " + SystemLicence.getValidUntil());
    System.out.println("Expired: " + SystemLicence.isExpired());

    for (String arg : args)
    {
      if (arg.endsWith(".lic"))
      {
        upload(Path.of(arg));
      }
      else
      {
        System.out.println("URL " + arg + ": " + (PublicUrls.getInstance().matches(arg) ? "accepted" : "refused"));
      }
    }
    System.out.println("Licence events:");
    LicenceEventManager.getInstance().getLicenceEvents().forEach(event -> System.out.println("  " + event));

    var dumper = new LicenceDumper();
    System.out.println("Error report part '" + dumper.name() + "':");
    dumper.dump(new DumperContext(new PrintWriter(System.out)));
    System.out.println();

    var metric = new LicenceUsageMetric();
    System.out.println("Usage metric relevant: " + metric.isRelevant());
    System.out.println("Usage metric: " + metric.contribute());
  }

  private static void upload(Path file) throws IOException
  {
    try (InputStream is = Files.newInputStream(file))
    {
      System.out.println("Upload " + file + ": installed as " + NewLicenceFileInstaller.install(file.getFileName().toString(), is));
    }
    catch (InvalidLicenceException ex)
    {
      System.out.println("Upload " + file + ": refused: " + ex.getMessage());
    }
  }
}
