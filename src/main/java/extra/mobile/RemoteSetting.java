/*
 * The settings screen that answers the action extra.mobile.RemoteSetting: the full screen and
 * vibrate checkboxes of res/xml/settings.xml, kept in the shared preferences named "settings" that
 * the remotes and the entertainment list read.
 */
package extra.mobile;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class RemoteSetting extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("settings");
		addPreferencesFromResource(R.xml.settings);
	}
}
