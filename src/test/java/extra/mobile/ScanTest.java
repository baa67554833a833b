/*
 * Checks the launcher scan screen against SetTopBox replies and against a raw UDP socket on 32773.
 * It covers which boxes become rows, the progress dialog and hidden scan button while a scan runs,
 * the Wi-Fi warning, and the intent a picked row starts. waitForScanEnd is the shared sync point,
 * because the scan button only returns when a scan is over.
 */
package extra.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-3: find boxes, no Wi-Fi, pick a box. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends BoxTest {

	private MobileControlScanActivity scan() {
		// Built with the package's launch intent, the one a tap on the app icon delivers.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("extra.mobile");
		return Robolectric.buildActivity(MobileControlScanActivity.class, launcher).setup().get();
	}

	private static String rows(MobileControlScanActivity activity) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			for (int id : new int[] { R.id.server_index, R.id.server_name, R.id.server_ip }) {
				text.append(((TextView) row.findViewById(id)).getText()).append(' ');
			}
		}
		return text.toString().trim();
	}

	private static void waitForScanEnd(MobileControlScanActivity activity) throws InterruptedException {
		View button = activity.findViewById(R.id.scan);
		// The scan button is gone while a scan runs and visible again when it ends; waitFor allows
		// five seconds.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
	}

	@Test
	public void findsTheBoxesOfThisCustomerAndRescansOnTap() throws Exception {
		// Three boxes answer, but Neighbour carries customer id 61 and is left out of the rows.
		startBox("", "Living:0", "Kitchen:0", "Neighbour:61");
		wifi("127.0.0.1");
		MobileControlScanActivity activity = scan();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.scan).getVisibility());

		waitForScanEnd(activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String found = "1. Living 127.0.0.1 2. Kitchen 127.0.0.1";
		System.out.println("scan found: " + rows(activity));
		assertEquals(found, rows(activity));

		// A rescan hides the button again and ends with the same two rows, not four.
		activity.findViewById(R.id.scan).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.scan).getVisibility());
		waitForScanEnd(activity);
		assertEquals(found, rows(activity));
	}

	@Test
	public void withoutWifiWarnsAndDoesNotScan() throws Exception {
		// No wifi() call, so no Wi-Fi connection info is set.
		MobileControlScanActivity activity = scan();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(app.getString(R.string.connect_wifi), shadowOf(warning).getMessage());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scan).getVisibility());
		// No ProgressDialog was ever shown, so no scan began.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog);
		}
	}

	@Test
	public void pickingARowOpensTheSimpleRemoteOnThatBox() throws Exception {
		startBox("", "Living:0");
		wifi("127.0.0.1");
		MobileControlScanActivity activity = scan();
		waitForScanEnd(activity);

		shadowOf(activity.getListView()).performItemClick(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SimpleRemoteActivity.class.getName(), next.getComponent().getClassName());
		// The picked row's address travels as the ip extra, and the remote built from that intent
		// connects there.
		assertEquals("127.0.0.1", next.getStringExtra("ip"));

		SimpleRemoteActivity remote = Robolectric.buildActivity(SimpleRemoteActivity.class, next).setup().get();
		press(remote.findViewById(R.id.power));
		assertEquals("power", box.nextCommand(2000));
	}

	@Test
	public void ignoresRepliesWithoutColonOrWithAnotherPrefixOrCustomerId() throws Exception {
		// Takes port 32773 itself, so only these replies reach the scan.
		DatagramSocket fake = new DatagramSocket(32773);
		Thread answer = new Thread(() -> {
			try {
				DatagramPacket request = new DatagramPacket(new byte[64], 64);
				// Waits for the scan request so the replies go back to its source address.
				fake.receive(request);
				// In order: no colon, a wrong prefix, a name without customer id, a non-numeric
				// id, and one valid reply.
				for (String reply : new String[] { "STB_RESPOND", "OTHER:Odd:0", "STB_RESPOND:Solo",
						"STB_RESPOND:Odd:x1", "STB_RESPOND:Good:0" }) {
					fake.send(new DatagramPacket(reply.getBytes(), reply.length(), request.getSocketAddress()));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		answer.start();
		try {
			wifi("127.0.0.1");
			MobileControlScanActivity activity = scan();
			waitForScanEnd(activity);
			// Only the valid reply makes a row.
			assertEquals("1. Good 127.0.0.1", rows(activity));
		} finally {
			// Frees the port for the next test even when the assert fails.
			fake.close();
		}
	}
}
