/*
 * Checks how parameters of a licence are read: typed reads, the difference between defined and
 * set, the edition checks, copying, equality, and the canonical form.
 */
package ch.veltavan.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LicenceTest
{
  @Test
  void parameters()
  {
    // The users limit has spaces around it yet reads as 25, and the empty value counts as defined
    // but not set.
    var licence = TestLicences.licence("4711", "licence.type", "Enterprise Edition", "server.users.limit", " 25 ",
            "feature", "TRUE", "empty", "");
    assertEquals("4711", licence.getParameter(LicenceConstants.PARAM_LICENCE_NUMBER));
    assertEquals(25, licence.getParameterAsInt("server.users.limit"));
    // TRUE in capitals reads as true, and a missing key reads as false.
    assertTrue(licence.getParameterAsBoolean("feature"));
    assertFalse(licence.getParameterAsBoolean("missing"));
    assertTrue(licence.isSet("feature"));
    assertTrue(licence.isDefinedButNotSet("empty"));
    assertFalse(licence.isSet("empty"));
    assertFalse(licence.isDefined("missing"));
    assertTrue(licence.isEnterprise());
    assertFalse(licence.isDemo());
    assertEquals(licence, licence.copy());
    // Changing only the type to Demo turns the licence into a demo licence.
    licence.setParameter("licence.type", "Demo");
    assertTrue(licence.isDemo());
    assertNotEquals(licence, TestLicences.licence("4711"));
  }

  @Test
  void intParameterBlankOrNotANumber()
  {
    var licence = TestLicences.licence("4711", "blank", " ", "text", "many");
    // Integer.MIN_VALUE marks a value that is blank, not a number, or missing, so callers must
    // test for it rather than for zero.
    assertEquals(Integer.MIN_VALUE, licence.getParameterAsInt("blank"));
    assertEquals(Integer.MIN_VALUE, licence.getParameterAsInt("text"));
    assertEquals(Integer.MIN_VALUE, licence.getParameterAsInt("missing"));
  }

  @Test
  void canonicalForm()
  {
    var first = TestLicences.licence("4711", "b", "2", "a", "1");
    var second = TestLicences.licence("4711", "a", "1", "b", "2");
    // The canonical form is a header followed by the parameters sorted by key, with no separators,
    // so a=1 comes before b=2 and licence.number whatever order they were given in.
    assertEquals("#Licence for XYa=1b=2licence.number=4711", first.canonicalForm());
    assertEquals(first.canonicalForm(), second.canonicalForm());
  }
}
