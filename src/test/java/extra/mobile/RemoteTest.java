/*
 * Checks the remote screens against a SetTopBox server that queues each command datagram: key
 * presses, switching screens by menu and swipe, the entertainment list, text input pushed from the
 * box, and the mode button's file server on port 4567. Every test starts with the app connected to
 * the local box. Commands are read back one at a time with nextCommand, so each press is paired
 * with the exact text it must send.
 */
package extra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5-10: the remotes' keys, switching screens, the entertainment list, text input, mode. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest extends BoxTest {
	/**
	 * Flat pairs of view id and the command text that key sends; both remotes carry these keys.
	 */
	static final Object[] SIMPLE_KEYS = { R.id.power, "power", R.id.mute, "mute", R.id.info, "info",
			R.id.epg, "epg", R.id.up, "up", R.id.left, "left", R.id.enter, "enter", R.id.right, "right",
			R.id.down, "down", R.id.menu, "menu", R.id.back, "back", R.id.volume_up, "vol+",
			R.id.volume_down, "vol-", R.id.channel_up, "ch+", R.id.channel_down, "ch-", R.id.red, "red",
			R.id.green, "green", R.id.yellow, "yellow", R.id.blue, "blue" };
	/**
	 * Keys only the full remote has, in the same id-then-text layout.
	 */
	static final Object[] FULL_ONLY_KEYS = { R.id.f1, "tvradio", R.id.f2, "sat", R.id.f3, "vmode",
			R.id.f4, "exit", R.id.remote0, "key0", R.id.remote1, "key1", R.id.remote2, "key2",
			R.id.remote3, "key3", R.id.remote4, "key4", R.id.remote5, "key5", R.id.remote6, "key6",
			R.id.remote7, "key7", R.id.remote8, "key8", R.id.remote9, "key9", R.id.slow, "slow",
			R.id.play, "play", R.id.pause, "pause", R.id.fast, "fast", R.id.stop, "stop",
			R.id.record, "rec", R.id.pvr, "pvr", R.id.fav, "fav", R.id.page_down, "page-",
			R.id.page_up, "page+", R.id.ratio, "ratio", R.id.edit, "white" };

	@Before
	public void connect() throws Exception {
		// An empty password and a direct connect, so the remotes have a box without going through
		// a login screen.
		startBox("", "Living:0");
		app.connect("127.0.0.1", 32773);
	}

	private void pressesSend(Activity remote, Object[] keys) throws Exception {
		// Steps by two through the pairs; a key that sends nothing makes the 2 s poll return null
		// and fail the assert.
		for (int i = 0; i < keys.length; i += 2) {
			press(remote.findViewById((Integer) keys[i]));
			assertEquals(keys[i + 1], box.nextCommand(2000));
		}
	}

	@Test
	public void simpleRemoteKeysSendOnReleaseVibrateAndTintOnPress() throws Exception {
		SimpleRemoteActivity remote = open(SimpleRemoteActivity.class);
		pressesSend(remote, SIMPLE_KEYS);

		ImageButton power = remote.findViewById(R.id.power);
		// At rest the key's red-to-red factor is 1, which leaves the red channel unchanged.
		assertEquals(1f, tint(power), 0);
		// A press alone tints the key and vibrates for 25 ms but sends nothing; the empty 100 ms
		// poll shows that sending waits for the release.
		touch(power, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(2.1533394f, tint(power), 0);
		assertNull(box.nextCommand(100));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(25, shadowOf(vibrator).getMilliseconds());
	}

	/** The red-to-red factor of the colour matrix that tints a key. */
	private static float tint(ImageButton key) {
		// getColorMatrix fills this matrix from the filter on the key's drawable.
		ColorMatrix matrix = new ColorMatrix();
		((ColorMatrixColorFilter) key.getDrawable().getColorFilter()).getColorMatrix(matrix);
		return matrix.getArray()[0];
	}

	@Test
	public void fullRemoteKeysSendOnRelease() throws Exception {
		FullRemoteActivity remote = open(FullRemoteActivity.class);
		pressesSend(remote, SIMPLE_KEYS);
		// The full remote must send every simple key as well as its own extra ones.
		pressesSend(remote, FULL_ONLY_KEYS);
	}

	private static void fling(Activity from, float fromX, float toX, float toY) {
		// A down, a midway move at 20 ms and an up at 40 ms make a quick swipe; from 300 to 100 at
		// y 200 it is 200 px leftward.
		long t = android.os.SystemClock.uptimeMillis();
		from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		from.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (200 + toY) / 2, 0));
		from.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static void swipes(Activity from, float fromX, float toX, Class<?> to, int enterAnim) {
		fling(from, fromX, toX, 200);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		// The enter animation shows the direction: in_from_right after a leftward swipe, the
		// platform's slide_in_left after a rightward one.
		assertEquals(enterAnim, shadowOf(from).getPendingTransitionEnterAnimationResourceId());
		assertTrue(from.isFinishing());
	}

	@Test
	public void menuAndSwipesSwitchScreens() {
		SimpleRemoteActivity simple = open(SimpleRemoteActivity.class);
		shadowOf(simple).clickMenuItem(Menu.FIRST);
		assertEquals(FullRemoteActivity.class.getName(),
				shadowOf(simple).getNextStartedActivity().getComponent().getClassName());
		FullRemoteActivity full = open(FullRemoteActivity.class);
		shadowOf(full).clickMenuItem(Menu.FIRST);
		assertEquals(SimpleRemoteActivity.class.getName(),
				shadowOf(full).getNextStartedActivity().getComponent().getClassName());

		int slideIn = android.R.anim.slide_in_left;
		// Leftward swipes cycle simple, full, list, simple; rightward swipes cycle the other way.
		swipes(open(SimpleRemoteActivity.class), 300, 100, FullRemoteActivity.class, R.anim.in_from_right);
		swipes(open(SimpleRemoteActivity.class), 100, 300, EntertainmentApp.class, slideIn);
		swipes(open(FullRemoteActivity.class), 300, 100, EntertainmentApp.class, R.anim.in_from_right);
		swipes(open(FullRemoteActivity.class), 100, 300, SimpleRemoteActivity.class, slideIn);
		swipes(open(EntertainmentApp.class), 300, 100, SimpleRemoteActivity.class, R.anim.in_from_right);
		swipes(open(EntertainmentApp.class), 100, 300, FullRemoteActivity.class, slideIn);

		for (Activity mostlyDown : new Activity[] { open(FullRemoteActivity.class), open(EntertainmentApp.class) }) {
			// Here y moves 400 px while x moves 200 px, and neither screen starts another.
			fling(mostlyDown, 300, 100, 600);
			assertNull(shadowOf(mostlyDown).getNextStartedActivity());
		}
	}

	@Test
	public void entertainmentRowsShowIconsAndSendTheAppName() throws Exception {
		ListView list = open(EntertainmentApp.class).getListView();
		String[] names = { "Webtv", "Youtube", "Dailymotion", "Vimeo", "Youporn", "Weather", "IPTV",
				"Rssreader", "Googlemap", "Picasa", "Soccer" };
		// Eleven rows in this order; clicking row i sends names[i] to the box.
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			// Builds a fresh row view for each position to check that it has an icon drawable.
			ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.img);
			assertNotNull(icon.getDrawable());
			shadowOf(list).performItemClick(i);
			assertEquals(names[i], box.nextCommand(2000));
		}
	}

	private void inputFromTheBox(Activity remote) throws Exception {
		// The power press makes this phone the last one the box heard from, and sendToPhone needs
		// that before it can reach the phone.
		press(remote.findViewById(R.id.power));
		assertEquals("power", box.nextCommand(2000));
		// A line without a colon goes first; the input line after it must still open the dialog.
		box.sendToPhone("no colon here");
		box.sendToPhone("input:hello");
		// waitFor idles the main looper until the box's line has opened the dialog, for up to five
		// seconds.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = dialog.findViewById(R.id.input);
		assertEquals("hello", text.getText().toString());

		text.append("!");
		// Each edit is sent at once as input: plus the whole text, not only the added part.
		assertEquals("input:hello!", box.nextCommand(2000));
		dialog.findViewById(R.id.send).performClick();
		// The send button sends blue and closes the dialog.
		assertEquals("blue", box.nextCommand(2000));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void textInputFromTheBoxOnEitherRemote() throws Exception {
		inputFromTheBox(open(SimpleRemoteActivity.class));
		// Clears the first dialog so the second waitFor waits for the full remote's own dialog.
		ShadowAlertDialog.reset();
		inputFromTheBox(open(FullRemoteActivity.class));
	}

	/** What a client on the given local address reads from the phone's port 4567. */
	private static String fetch(String from) throws Exception {
		// Up to 50 tries, 50 ms apart, while nothing listens on 4567; binding the client to from
		// sets the address the server sees.
		for (int i = 0; i < 50; i++) {
			try (Socket client = new Socket(InetAddress.getByName("127.0.0.1"), 4567, InetAddress.getByName(from), 0)) {
				client.setSoTimeout(3000);
				// Reads until the server closes the connection; the 3 s timeout throws instead of
				// hanging on a server that never does.
				return new String(client.getInputStream().readAllBytes());
			} catch (ConnectException notYet) {
				Thread.sleep(50);
			}
		}
		throw new AssertionError("no server on port 4567");
	}

	@Test
	public void modeServesHelloFileToTheBoxAndTellsItThePhonesAddress() throws Exception {
		File hello = new File("/data/data/extra.mobile/files/hello.txt");
		hello.getParentFile().mkdirs();
		Files.write(hello.toPath(), "hello from the phone".getBytes());
		wifi("127.0.0.1");
		SimpleRemoteActivity remote = open(SimpleRemoteActivity.class);
		try {
			remote.findViewById(R.id.mode).performClick();
			// The box is told the phone's Wi-Fi address as set by wifi().
			assertEquals("show:127.0.0.1", box.nextCommand(2000));
			assertEquals("", fetch("127.0.0.2"));
			assertEquals("hello from the phone", fetch("127.0.0.1"));
		} finally {
			hello.delete();
		}
		// Waits until port 4567 refuses connections, so the server from this click has stopped
		// before the next click.
		waitFor(() -> {
			try (Socket lastServer = new Socket("127.0.0.1", 4567)) {
				return false;
			} catch (IOException gone) {
				return true;
			}
		});
		// With hello.txt deleted, the new click's server answers with nothing.
		remote.findViewById(R.id.mode).performClick();
		assertEquals("", fetch("127.0.0.1"));
	}
}
