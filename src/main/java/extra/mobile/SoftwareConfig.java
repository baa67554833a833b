/*
 * Static version string, customer id and debug flag for the app.
 */
package extra.mobile;

final class SoftwareConfig {
	public static String SOFTVERSION = "V1.0.0";
	public static int CUSTOMERID = CustomerId.CustomerCommonId;
	public static boolean SOFTWAREDEBUG = false;
}
