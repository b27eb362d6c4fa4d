package ch.veltavan.ivy.error.dumper;

/**
 * Contributes a part to the engine's error report
 */
public interface Dumper
{
  /**
   * @return the name of the part
   */
  String name();

  /**
   * Writes the part into the error report
   * @param ctx the error report
   */
  void dump(DumperContext ctx);
}
