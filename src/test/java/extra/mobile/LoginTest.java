/*
 * Drives the address login screen against the local SetTopBox server on UDP port 32773. Each test
 * fills the address, port and password fields and taps login, then checks which screen starts next
 * or what the latest alert dialog says. A right password leads to the full remote. A wrong
 * password, a closed port or a malformed field leads to a dialog and no next screen, and the
 * fields are kept for the next start.
 */
package extra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: log in to a box by address. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BoxTest {

	/**
	 * Returns the controller rather than the activity so a test can go on to pause, stop and
	 * destroy it; the tests check the result right after the click, without waiting.
	 */
	private ActivityController<MobileControlActivity> login(String address, String port, String password) {
		ActivityController<MobileControlActivity> controller = Robolectric.buildActivity(MobileControlActivity.class).setup();
		MobileControlActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.ip_address)).setText(address);
		((EditText) activity.findViewById(R.id.port_number)).setText(port);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
		return controller;
	}

	private String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theRightPasswordOpensTheFullRemote() throws Exception {
		// The box answers "pass 1234" with OK, so the login must start the full remote and finish
		// this screen.
		startBox("1234", "Living:0");
		MobileControlActivity activity = login("127.0.0.1", "32773", "1234").get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullRemoteActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The remote built from the started intent uses the connection the login opened, and the
		// box queues key1 as a command.
		FullRemoteActivity remote = Robolectric.buildActivity(FullRemoteActivity.class, next).setup().get();
		press(remote.findViewById(R.id.remote1));
		assertEquals("key1", box.nextCommand(2000));
	}

	@Test
	public void aWrongPasswordIsToldAndTheSocketClosed() throws Exception {
		startBox("1234", "Living:0");
		MobileControlActivity activity = login("127.0.0.1", "32773", "4321").get();
		assertEquals(app.getString(R.string.wrong_password), shownMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The test expects recv to return -1 once the WRONG reply has closed the socket.
		assertEquals(-1, app.recv(new byte[8]));
	}

	@Test
	public void noBoxOnThePortFailsAfterASecond() throws Exception {
		// Port 32774 has no box, so no reply ever comes; at least 900 ms must pass before the
		// connect_failed message.
		long start = System.currentTimeMillis();
		login("127.0.0.1", "32774", "1234");
		assertTrue(System.currentTimeMillis() - start >= 900);
		assertEquals(app.getString(R.string.connect_failed), shownMessage());
	}

	@Test
	public void aBadPortOrAddressIsToldAsConnectFailed() throws Exception {
		startBox("1234", "Living:0");
		// Each pair fails on one field: an empty port, a non-numeric port, an address carrying a
		// port. The box is running, so the fields alone cause the failure.
		for (String[] fields : new String[][] { { "127.0.0.1", "" }, { "127.0.0.1", "box" },
				{ "127.0.0.1:32773", "32773" } }) {
			MobileControlActivity activity = login(fields[0], fields[1], "1234").get();
			assertEquals(app.getString(R.string.connect_failed), shownMessage());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void theFieldsComeBackOnTheNextStartAndExitCloses() throws Exception {
		// The failed login's fields outlive the destroyed screen, and a new instance reads them
		// back.
		login("127.0.0.1", "32774", "abc").pause().stop().destroy();
		MobileControlActivity again = open(MobileControlActivity.class);
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.ip_address)).getText().toString());
		assertEquals("32774", ((EditText) again.findViewById(R.id.port_number)).getText().toString());
		assertEquals("abc", ((EditText) again.findViewById(R.id.password)).getText().toString());

		// The first menu item exits this screen.
		shadowOf(again).clickMenuItem(Menu.FIRST);
		assertTrue(again.isFinishing());
	}
}
