/*
 * Two distinct constant int codes, with the values 1 and 2.
 */
package extra.mobile;

class MobileControlAction {
	public final static int scanServerAdd = 1;
	public final static int scanServerFinish = 2;
}
