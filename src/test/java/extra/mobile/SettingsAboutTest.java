/*
 * Covers the settings screen opened from the scan menu, the About dialogs of four screens, and
 * RoundImageButton labels. The settings test writes through the preference screen into the shared
 * preferences named "settings". It then checks that both remotes, opened afterwards, neither go
 * full screen nor vibrate.
 */
package extra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 11-13: settings, About dialogs, RoundImageButton. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest extends BoxTest {

	@Test
	public void settingsFromTheScanMenuTurnOffVibrateAndFullScreen() throws Exception {
		MobileControlScanActivity scan = open(MobileControlScanActivity.class);
		// Menu item 1 starts an intent that the package manager must resolve to RemoteSetting.
		shadowOf(scan).clickMenuItem(1);
		Intent intent = shadowOf(scan).getNextStartedActivity();
		assertEquals(RemoteSetting.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		RemoteSetting settings = Robolectric.buildActivity(RemoteSetting.class, intent).setup().get();
		// Clicks each of the two checkbox rows once; the vibrate key must then read false.
		shadowOf(settings.getListView()).performItemClick(0);
		shadowOf(settings.getListView()).performItemClick(1);
		assertFalse(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("vibrate", true));

		startBox("", "Living:0");
		app.connect("127.0.0.1", 32773);
		for (Class<? extends Activity> screen : new Class[] { SimpleRemoteActivity.class, FullRemoteActivity.class }) {
			Activity remote = open(screen);
			// Neither remote's window has the FLAG_FULLSCREEN bit.
			assertEquals(0, remote.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
			press(remote.findViewById(R.id.power));
			assertEquals("power", box.nextCommand(2000));
		}
		// The power press on each remote still sends, but the vibrator ran for 0 ms.
		assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	private static void about(Activity screen, int item, String title, int message) {
		shadowOf(screen).clickMenuItem(item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(screen.getString(message), shadowOf(dialog).getMessage().toString());
		// The positive button dismisses the dialog; idling the main looper lets the dismissal
		// finish before the check.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aboutShowsTheVersionAndThisCustomersText() {
		// Two spaces between About and the version.
		String title = "About  " + SoftwareConfig.SOFTVERSION;
		about(open(MobileControlScanActivity.class), 2, title, R.string.about_content);
		// Menu.FIRST is 1, so Menu.FIRST + 1 and item 2 are the same id on all four screens.
		about(open(SimpleRemoteActivity.class), Menu.FIRST + 1, title, R.string.about_content);
		about(open(FullRemoteActivity.class), 2, title, R.string.about_content);
		// The login screen has a plain About title and its own message.
		about(open(MobileControlActivity.class), Menu.FIRST + 1, "About",
				R.string.nextstar_about_content);
	}

	private static String label(RoundImageButton button, int index) {
		// Child 0 holds the first label, child 1 the second.
		return ((TextView) button.getChildAt(index)).getText().toString();
	}

	@Test
	public void roundImageButtonShowsItsLabelsFromCodeOrLayout() {
		// String resource ids give the labels, and the button is clickable as a whole.
		RoundImageButton fromCode = new RoundImageButton(app, R.string.power, R.string.mute);
		assertEquals("Power", label(fromCode, 0));
		assertEquals("Mute", label(fromCode, 1));
		assertTrue(fromCode.isClickable());

		RoundImageButton fromLayout = new RoundImageButton(app,
				Robolectric.buildAttributeSet().addAttribute(R.attr.buttonText1, "OK").build());
		assertEquals("OK", label(fromLayout, 0));
		assertEquals("", label(fromLayout, 1));
		assertEquals(Color.WHITE, ((TextView) fromLayout.getChildAt(0)).getCurrentTextColor());

		// Setters change the second label and the first label's colour after construction.
		fromLayout.setButtonText2("menu");
		fromLayout.setButtonText1_color(Color.RED);
		assertEquals("menu", label(fromLayout, 1));
		assertEquals(Color.RED, ((TextView) fromLayout.getChildAt(0)).getCurrentTextColor());
	}
}
