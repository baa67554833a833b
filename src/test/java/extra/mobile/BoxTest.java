package extra.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.SetTopBox;

/** Shared steps of the tests: the stand-in box on this machine, Wi-Fi, the main looper, touches. */
abstract class BoxTest {
	SetTopBox box;
	final STBMobileControl app = (STBMobileControl) RuntimeEnvironment.getApplication();

	void startBox(String password, String... boxes) throws Exception {
		box = new SetTopBox(32773, password, boxes);
		box.start();
	}

	/** Starts a screen as the app would, through its whole start-up to the resumed state. */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@After
	public void stopBox() {
		app.disConnect();
		if (box != null) {
			box.close();
		}
	}

	/** The phone's Wi-Fi address; the scan then goes to the .255 address of its /24 network. */
	void wifi(String address) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger's press and release on a key. */
	static void press(View key) {
		touch(key, MotionEvent.ACTION_DOWN, 1, 1);
		touch(key, MotionEvent.ACTION_UP, 1, 1);
	}
}
