/*
 * Callback for each licence event reported through LicenceEventManager.
 */
package ch.veltavan.licence;

public interface ILicenceEventListener
{
  void licenceEventReported(LicenceEvent event);
}
