package ch.veltavan.licence;

/**
 * Definition of the core licence parameters. For each of the parameter keys a
 * value can be specified.
 */
public interface LicenceConstants
{

/**
 * These key strings are the property names held in the licence text and in its canonical form, so
 * renaming one makes existing licences lose that parameter. VAL_UNLIMITED and VAL_NOT_DEFINED
 * share the value "0". Licence.getParameterAsInt returns Integer.MIN_VALUE rather than 0 for a
 * missing limit, so unlimited and absent stay distinguishable. isDemo and isEnterprise compare
 * PARAM_LICENCE_TYPE values exactly, including case and the space in "Enterprise Edition".
 */
@Deprecated(since="11.3", forRemoval = true)

  String ID_LICENCE_DEMO = "DX";

  /**
   * Parameter for specifying the name (usually company name) of the licence
   * holder, if the licence holder is a organisation.
   *
   * The value of this parameter is a <b>String</b>.
   */
  String PARAM_LICENCEE_ORG = "licencee.organisation";

  /**
   * Parameter for specifying the name (first and last name) of the licence
   * holder, if the licence holder is a individual (typically developer or server
   * installation responsible person).
   *
   * The value of this parameter is a <b>String</b>.
   */
  String PARAM_LICENCEE_INDIVIDUAL = "licencee.individual";

  /**
   * Parameter for specifying the type of licence.
   *
   * The value of this parameter is a <b>String</b>.
   */
  String PARAM_LICENCE_TYPE = "licence.type";

  /**
   * Parameter for specifying the licence type of an OEM licence.
   *
   * The value of this parameter is a <b>String</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_LICENCE_OEMTYPE = "licence.oemtype";

  /**
   * Parameter for the licence number.
   *
   * The value of this parameter is a <b>String</b>.
   */
  String PARAM_LICENCE_NUMBER = "licence.number";

  /**
   * Parameter for specifying the licence key version
   *
   * The value of this parameter is a <b>Integer</b>.
   */
  String PARAM_LICENCE_VERSION = "licence.keyversion";

  /**
   * Parameter for specifying the product name
   *
   * The value of this parameter is a <b>String</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_PRODUCT_NAME = "product.name";

  /**
   * Parameter for specifying the product type
   *
   * The value of this parameter is a <b>String</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_PRODUCT_TYPE = "product.type";

  /**
   * Parameter for specifying the date from which on the product is valid
   *
   * The value of this parameter is a <b>java.util.Date</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_VALID_FROM = "licence.valid.from";

  /**
   * Parameter for specifying the date until which the product is valid
   *
   * The value of this parameter is a <b>java.util.Date</b>.
   */
  String PARAM_VALID_UNTIL = "licence.valid.until";

  /**
   * Parameter for defining if multiuser support is enable in the designer.
   *
   * The value of this parameter is this parameter is defined in the licence, it
   * is always equal to <b>true</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_DSG_MULTIUSER = "designer.multiuser.enabled";

  /**
   * Parameter for defining if taskelement support is enable in the designer.
   *
   * The value of this parameter is this parameter is defined in the licence, it
   * is always equal to <b>true</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_DSG_TASKELEMENT = "designer.taskelement.enabled";

  /**
   * Parameter for specifying the secifying the type of designer (see DSG_TYPE_*
   * constants).
   *
   * The value of this parameter is <b>String</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_DSG_TYPE = "designer.type";

  /**
   * Parameter for specifying the maximum of allowed licensed server users.
   *
   * The value of this parameter is <b>int</b>.
   */
  String PARAM_SRV_MAX_USERS = "server.users.limit";

  /**
   * Parameter for specifying the maximum of allowed locally journalized server
   * sessions (web sessions) per engine node.
   *
   * The value of this parameter is <b>int</b>.
   */
  String PARAM_SRV_MAX_SESSIONS = "server.sessions.limit";

  /**
   * Parameter for specifying the maximum of allowed server nodes (engine nodes).
   *
   * The value of this parameter is <b>int</b>.
   */
  String PARAM_SRV_MAX_NODES = "server.nodes.limit";

  /**
   * Parameter for specifying the name of the server cluster.
   *
   * The value of this parameter is <b>String</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_SRV_CLUSTER_NAME = "server.cluster.name";

  /**
   * Parameter for the knowledge of workflow GUI in the server.
   *
   * The value of this parameter is this parameter is defined in the licence, it
   * is always equal to <b>true</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_SRV_WORKFLOW = "server.workflowgui.enabled";

  /**
   * Parameter for the knowledge of external directories support in the server.
   *
   * The value of this parameter is this parameter is defined in the licence, it
   * is always equal to <b>true</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_SRV_DIRECTORIES = "server.directories.enabled";

  /**
   * Parameter for restricting the number of allowed concurrent database
   * connections (per node).
   *
   * The value of this parameter is <b>int</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_SRV_MAX_DBCONN = "server.db.connections.limit";

  /**
   * Parameter for restricting the number of allowed concurrent threads (per
   * node).
   *
   * The value of this parameter is <b>int</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_SRV_MAX_THREADS = "server.pi.threads.limit";

  /**
   * Parameter for restricting the maximum number of elements per buisiness case.
   *
   * The value of this parameter is <b>int</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_SRV_MAX_ELEMENTS = "server.elements.limit";

  /**
   * Parameter for specifying the type of server.
   *
   * The value of this parameter is <b>String</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_SRV_TYPE = "server.type";

  /**
   * Parameter for the knowledge of RIA in the server.
   *
   * The value of this parameter is this parameter is defined in the licence, it
   * is always equal to <b>true</b>.
   */

@Deprecated(since="13.1", forRemoval = true)

  String PARAM_SRV_RIA = "server.ria";

  /**
   * Parameter for specifying the name of the IVY host that is logging in to the
   * IVY server.
   *
   * The value of this parameter is <b>String</b>.
   */

@Deprecated(since="11.3", forRemoval = true)

  String PARAM_HOST_NAME = "host.name";

  /**
   * Parameter for specifying the public URL of the server
   *
   * The value of this parameter is <b>String</b>.
   */
  String PARAM_PUBLIC_URLS = "public.urls";

  /**
   * Yes value for boolean keys.
   */

@Deprecated(since="11.3", forRemoval = true)

  String VAL_YES = "true";

  /**
   * No value for boolean keys.
   */

@Deprecated(since="11.3", forRemoval = true)

  String VAL_NO = "false";

  /**
   * Unlimited value numeric max values
   */
  String VAL_UNLIMITED = "0";

  /**
   * Demo licence type
   */
  String VAL_LICENCE_TYPE_DEMO = "Demo";

  /**
   * Standard Edition licence type
   */
  String VAL_LICENCE_TYPE_STANDARD = "Standard Edition";

  /**
   * Enterprise Edition licence type
   */
  String VAL_LICENCE_TYPE_ENTERPRISE = "Enterprise Edition";

  /**
   * Server value for product type and server value for server type
   */

@Deprecated(since="11.3", forRemoval = true)

  String VAL_PRODUCT_TYPE_SERVER = "Server";

  /**
   * Designer value product type
   */

@Deprecated(since="11.3", forRemoval = true)

  String VAL_PRODUCT_TYPE_DESIGNER = "Designer";

  /**
   * Don't care value (e.g. multi-user for sugar designer)
   */

@Deprecated(since="11.3", forRemoval = true)

  String VAL_DONT_CARE = "-";

  /**
   * Not defined (or "invalid" revseats or users value)
   */

@Deprecated(since="11.3", forRemoval = true)

  String VAL_NOT_DEFINED = "0";
}
