/*
 * Turns the phone screen into a remote control that sends short text commands through
 * mobileControl, the application object shared with other screens. Touches on image buttons tint
 * the button and can vibrate; on release they send the command mapped to the button's id.
 * Horizontal flings switch to the full remote or to EntertainmentApp. While the activity is
 * resumed, a background thread reads incoming messages and passes "input:" ones to a UI-thread
 * Handler, which opens a text dialog whose every edit is sent back. The mode button starts a
 * one-shot socket listener that streams a local file to the peer that connects from the expected
 * address.
 */
package extra.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SimpleRemoteActivity extends Activity implements OnTouchListener,
		OnClickListener, GestureDetector.OnGestureListener {
	private static final String TAG = "RCU";
	/**
	 * Application-wide object cast from getApplicationContext in onCreate; every send, recv and
	 * address lookup in this class goes through it.
	 */
	private STBMobileControl mobileControl = null;
	private Vibrator vibrator = null;
	private GestureDetector mGestureDetector;
	/**
	 * Both flags are read once from the "settings" preferences in onCreate and default to true
	 * when the key is absent.
	 */
	private boolean vibrateFlag = false;
	private boolean fullScreenFlag = false;
	/**
	 * Fling thresholds in pixels, used by onFling: a left swipe needs more than 30 px of
	 * horizontal travel and less than 100 px of vertical drift; with minVelocity 0, any nonzero
	 * horizontal speed passes.
	 */
	private int verticalMinDistance = 100;
	private int horizontalMinDistance = 30;
	private int minVelocity = 0;

	private EditText inputText = null;
	/**
	 * The single input dialog, or null; showInputWindow refuses to open a second one while this
	 * one is showing, and the Send button clears it.
	 */
	private AlertDialog inputDlg = null;
	private RemoteReceiveThread receiveThread = null;
	/**
	 * Chooses the label of the first options menu item; read by onCreateOptionsMenu and
	 * onPrepareOptionsMenu.
	 */
	private boolean simpleRemoteFlag = true;
	/**
	 * Set by startServer and cleared in ServerThread's finally block; volatile because the two run
	 * on different threads.
	 */
	private volatile boolean serverStartFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences appPrefs = getSharedPreferences(
				"settings",
				android.content.Context.MODE_PRIVATE);
		fullScreenFlag = appPrefs.getBoolean("fullscreen", true);
		vibrateFlag = appPrefs.getBoolean("vibrate", true);

		// The no-title feature must be requested before any content is set, so it comes before
		// setContentView; the fullscreen flag is applied to the window before the layout inflates.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (fullScreenFlag == true) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.simple_remote);

		// The ScrollView gets this activity as its touch listener and is long-clickable, so
		// touches on the empty background reach onTouch, which forwards non-button views to the
		// gesture detector.
		mGestureDetector = new GestureDetector(this);
		ScrollView viewLayout = (ScrollView) findViewById(R.id.scroll);
		viewLayout.setOnTouchListener(this);
		viewLayout.setLongClickable(true);

		mobileControl = (STBMobileControl) getApplicationContext();

		setSimpleRemote();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged...");
	}

	/**
	 * Wires every button of the simple layout to onTouch and the mode button to onClick; it must
	 * run after setContentView, because findViewById searches only the current layout and each id
	 * must exist there.
	 */
	private void setSimpleRemote() {
		/* The action of power */
		ImageButton power = (ImageButton) findViewById(R.id.power);
		power.setOnTouchListener(this);

		/* The action of mute */
		ImageButton mute = (ImageButton) findViewById(R.id.mute);
		mute.setOnTouchListener(this);

		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setOnTouchListener(this);

		ImageButton epg = (ImageButton) findViewById(R.id.epg);
		epg.setOnTouchListener(this);

		/* The action of cursor's keys */
		ImageButton up = (ImageButton) findViewById(R.id.up);
		up.setOnTouchListener(this);

		ImageButton left = (ImageButton) findViewById(R.id.left);
		left.setOnTouchListener(this);

		ImageButton enter = (ImageButton) findViewById(R.id.enter);
		enter.setOnTouchListener(this);

		ImageButton right = (ImageButton) findViewById(R.id.right);
		right.setOnTouchListener(this);
		ImageButton down = (ImageButton) findViewById(R.id.down);
		down.setOnTouchListener(this);

		/* The action of menu and back */
		ImageButton menu = (ImageButton) findViewById(R.id.menu);
		menu.setOnTouchListener(this);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnTouchListener(this);

		/* The action of channel up/down and volume up/down */
		ImageButton vol_up = (ImageButton) findViewById(R.id.volume_up);
		vol_up.setOnTouchListener(this);

		ImageButton vol_down = (ImageButton) findViewById(R.id.volume_down);
		vol_down.setOnTouchListener(this);

		ImageButton ch_up = (ImageButton) findViewById(R.id.channel_up);
		ch_up.setOnTouchListener(this);

		ImageButton ch_down = (ImageButton) findViewById(R.id.channel_down);
		ch_down.setOnTouchListener(this);

		/* The action of color key */
		ImageButton red = (ImageButton) findViewById(R.id.red);
		red.setOnTouchListener(this);

		ImageButton green = (ImageButton) findViewById(R.id.green);
		green.setOnTouchListener(this);

		ImageButton yellow = (ImageButton) findViewById(R.id.yellow);
		yellow.setOnTouchListener(this);

		ImageButton blue = (ImageButton) findViewById(R.id.blue);
		blue.setOnTouchListener(this);

		Button mode = (Button) findViewById(R.id.mode);
		mode.setOnClickListener(this);
	}

	/**
	 * Same wiring for the full layout, which adds f1–f4, the digits, the transport keys and the
	 * page keys; all go to onTouch, whose switch covers these ids.
	 */
	private void setFullRemote() {
		/* The action of the f1/f2/f3/f4 */
		ImageButton f1 = (ImageButton) findViewById(R.id.f1);
		f1.setOnTouchListener(this);

		ImageButton f2 = (ImageButton) findViewById(R.id.f2);
		f2.setOnTouchListener(this);

		ImageButton f3 = (ImageButton) findViewById(R.id.f3);
		f3.setOnTouchListener(this);

		ImageButton f4 = (ImageButton) findViewById(R.id.f4);
		f4.setOnTouchListener(this);

		/* The action of power */
		ImageButton power = (ImageButton) findViewById(R.id.power);
		power.setOnTouchListener(this);

		/* The action of mute */
		ImageButton mute = (ImageButton) findViewById(R.id.mute);
		mute.setOnTouchListener(this);

		/* The action of cursor's keys */
		ImageButton up = (ImageButton) findViewById(R.id.up);
		up.setOnTouchListener(this);

		ImageButton left = (ImageButton) findViewById(R.id.left);
		left.setOnTouchListener(this);

		ImageButton enter = (ImageButton) findViewById(R.id.enter);
		enter.setOnTouchListener(this);

		ImageButton right = (ImageButton) findViewById(R.id.right);
		right.setOnTouchListener(this);

		ImageButton down = (ImageButton) findViewById(R.id.down);
		down.setOnTouchListener(this);

		/* The action of menu and back */
		ImageButton menu = (ImageButton) findViewById(R.id.menu);
		menu.setOnTouchListener(this);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnTouchListener(this);

		/* The action of digit Key */
		ImageButton digit_0 = (ImageButton) findViewById(R.id.remote0);
		digit_0.setOnTouchListener(this);
		ImageButton digit_1 = (ImageButton) findViewById(R.id.remote1);
		digit_1.setOnTouchListener(this);
		ImageButton digit_2 = (ImageButton) findViewById(R.id.remote2);
		digit_2.setOnTouchListener(this);
		ImageButton digit_3 = (ImageButton) findViewById(R.id.remote3);
		digit_3.setOnTouchListener(this);
		ImageButton digit_4 = (ImageButton) findViewById(R.id.remote4);
		digit_4.setOnTouchListener(this);
		ImageButton digit_5 = (ImageButton) findViewById(R.id.remote5);
		digit_5.setOnTouchListener(this);
		ImageButton digit_6 = (ImageButton) findViewById(R.id.remote6);
		digit_6.setOnTouchListener(this);
		ImageButton digit_7 = (ImageButton) findViewById(R.id.remote7);
		digit_7.setOnTouchListener(this);
		ImageButton digit_8 = (ImageButton) findViewById(R.id.remote8);
		digit_8.setOnTouchListener(this);
		ImageButton digit_9 = (ImageButton) findViewById(R.id.remote9);
		digit_9.setOnTouchListener(this);

		/* The action of channel up/down and volume up/down */
		ImageButton vol_up = (ImageButton) findViewById(R.id.volume_up);
		vol_up.setOnTouchListener(this);

		ImageButton vol_down = (ImageButton) findViewById(R.id.volume_down);
		vol_down.setOnTouchListener(this);

		ImageButton ch_up = (ImageButton) findViewById(R.id.channel_up);
		ch_up.setOnTouchListener(this);

		ImageButton ch_down = (ImageButton) findViewById(R.id.channel_down);
		ch_down.setOnTouchListener(this);

		ImageButton epg = (ImageButton) findViewById(R.id.epg);
		epg.setOnTouchListener(this);

		ImageButton info = (ImageButton) findViewById(R.id.info);
		info.setOnTouchListener(this);

		/* The action of color key */
		ImageButton red = (ImageButton) findViewById(R.id.red);
		red.setOnTouchListener(this);

		ImageButton green = (ImageButton) findViewById(R.id.green);
		green.setOnTouchListener(this);

		ImageButton yellow = (ImageButton) findViewById(R.id.yellow);
		yellow.setOnTouchListener(this);

		ImageButton blue = (ImageButton) findViewById(R.id.blue);
		blue.setOnTouchListener(this);

		/* The action of slow, play, pause, fast, stop, record */
		ImageButton slow = (ImageButton) findViewById(R.id.slow);
		slow.setOnTouchListener(this);

		ImageButton play = (ImageButton) findViewById(R.id.play);
		play.setOnTouchListener(this);

		ImageButton pause = (ImageButton) findViewById(R.id.pause);
		pause.setOnTouchListener(this);

		ImageButton fast = (ImageButton) findViewById(R.id.fast);
		fast.setOnTouchListener(this);

		ImageButton stop = (ImageButton) findViewById(R.id.stop);
		stop.setOnTouchListener(this);

		ImageButton record = (ImageButton) findViewById(R.id.record);
		record.setOnTouchListener(this);

		/* The action of pvr, fav, ratio,... */
		ImageButton pvr = (ImageButton) findViewById(R.id.pvr);
		pvr.setOnTouchListener(this);

		ImageButton fav = (ImageButton) findViewById(R.id.fav);
		fav.setOnTouchListener(this);

		ImageButton page_down = (ImageButton) findViewById(R.id.page_down);
		page_down.setOnTouchListener(this);

		ImageButton page_up = (ImageButton) findViewById(R.id.page_up);
		page_up.setOnTouchListener(this);

		ImageButton ratio = (ImageButton) findViewById(R.id.ratio);
		ratio.setOnTouchListener(this);

		ImageButton edit = (ImageButton) findViewById(R.id.edit);
		edit.setOnTouchListener(this);
	}

	/**
	 * setContentView replaces the whole view tree, so listeners must be bound again on the new
	 * buttons; that is why each jump calls its matching setter.
	 */
	private void jumpToSimpleRemote() {
		setContentView(R.layout.simple_remote);
		setSimpleRemote();
	}

	private void jumpToFullRemote() {
		setContentView(R.layout.full_remote);
		setFullRemote();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu....");
		// Both branches add the same id, Menu.FIRST, so onOptionsItemSelected handles it the same
		// way whichever label is shown.
		if (simpleRemoteFlag) {
			menu.add(0, Menu.FIRST, Menu.FIRST, R.string.full);
		} else {
			menu.add(0, Menu.FIRST, Menu.FIRST, R.string.simple);
		}
		menu.add(0, Menu.FIRST + 1, Menu.FIRST + 1, R.string.about);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Index 0 is the Menu.FIRST item because it was added first; its title is refreshed each
		// time the menu opens.
		if (simpleRemoteFlag) {
			menu.getItem(0).setTitle(R.string.full);
		} else {
			menu.getItem(0).setTitle(R.string.simple);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The first item always opens FullRemoteActivity and finishes this one, regardless of its
		// label.
		if (item.getItemId() == Menu.FIRST) {
			Intent intent = new Intent();
			intent.setClass(this, FullRemoteActivity.class);
			startActivity(intent);
			finish();
		} else if (item.getItemId() == Menu.FIRST + 1) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			// The title defaults to the about string plus SOFTVERSION. For one customer id the
			// title is replaced and a specific message is shown, another id gets its own message,
			// and all others get the default text.
			dialog.setTitle(getResources().getString(R.string.about) + "  "
					+ SoftwareConfig.SOFTVERSION);
			if (SoftwareConfig.CUSTOMERID == CustomerId.CustomerFergsuonId) {
				dialog.setTitle(getResources().getString(
						R.string.about_title)
						+ SoftwareConfig.SOFTVERSION);
				dialog.setMessage(R.string.ferguson_about_content);
			} else if (SoftwareConfig.CUSTOMERID == CustomerId.CustomerNextstarId) {
				dialog.setMessage(R.string.nextstar_about_content);
			} else {
				dialog.setMessage(R.string.about_content);
			}
			// The OK listener does nothing; the dialog's button dismisses the dialog by itself.
			dialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A new receive thread is created on each resume; onPause only asks it to stop, so it exits
	 * after its current recv call returns.
	 */
	protected void onResume() {
		Log.d(TAG, "Create receive thread...");
		receiveThread = new RemoteReceiveThread(simpleRemoteHandler);
		receiveThread.start();

		super.onResume();
	}

	protected void onPause() {
		Log.d(TAG, "simpleRemoteActivity onPause...");
		receiveThread.setState(RemoteReceiveThread.STATE_FINISH);
		super.onPause();
	}

	protected void onStop() {
		Log.d(TAG, "simpleRemoteActivity onStop...");
		super.onStop();
	}

	protected void onDestroy() {
		Log.d(TAG, "simpleRemoteActivity onDestroy...");
		super.onDestroy();
	}

	/**
	 * Reads messages from mobileControl in a loop until stopped or until recv reports an error;
	 * only messages whose text before the first ':' is "input" are forwarded.
	 */
	private class RemoteReceiveThread extends Thread {
		static final int STATE_FINISH = 0;
		static final int STATE_RUNNING = 1;

		/**
		 * Volatile so that setState, called from the UI thread, is seen by the loop in run.
		 */
		volatile int mState;
		Handler mHandler;

		public RemoteReceiveThread(Handler handler) {
			mHandler = handler;
		}

		public void run() {
			Log.d(TAG, "simpleRemoteThread start... "
					+ Thread.currentThread().getId());
			// One receive is capped at 1024 bytes, and the bytes are decoded with the platform
			// default charset.
			byte[] data = new byte[1024];
			mState = STATE_RUNNING;
			while (mState == STATE_RUNNING) {
				// A positive result is a byte count to process, a negative one ends the thread,
				// and zero just loops again.
				int len = mobileControl.recv(data);
				if (len > 0) {
					String recStr = new String(data, 0, len);
					Log.d(TAG, "Receive: " + recStr);
					try {
						// Example: "input:abc" gives cmd "input". A string with no ':' makes
						// indexOf return -1 and substring throw, and the catch below skips that
						// message.
						String cmd = recStr.substring(0, recStr.indexOf(":"));
						if (cmd.equals("input")) {
							Message msg = null;
							Bundle bundle = new Bundle();

							StringBuffer tmpBuf = new StringBuffer(recStr);
							// Removes everything up to and including the first ':', so "input:a:b"
							// yields "a:b"; the Handler reads this back under the key "input".
							tmpBuf.delete(0, tmpBuf.indexOf(":") + 1);
							bundle.putString("input", tmpBuf.toString());
							msg = mHandler.obtainMessage();
							msg.setData(bundle);
							// Handing off through the Handler moves the dialog work onto the UI
							// thread, since this thread must not touch views.
							mHandler.sendMessage(msg);
						}
					} catch (IndexOutOfBoundsException e) {
						Log.w(TAG, "can't find ':' in the string");
						continue;
					}
				} else if (len < 0) {
					Log.e(TAG, "Receive failed, exit the receive thread!");
					break;
				}
			}
			Log.d(TAG, "simpleRemoteThread end... "
					+ Thread.currentThread().getId());
		}

		public void setState(int state) {
			mState = state;
		}
	}

	/**
	 * Handles touches for every image button and for the ScrollView; returning true consumes
	 * button events, so the buttons' own click handling does not run.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		// The ScrollView background is not an ImageButton, so its touches go straight to the
		// gesture detector, whose result is returned.
		if (!(v instanceof ImageButton)) {
			return mGestureDetector.onTouchEvent(event);
		}
		// Both arrays are 4x5 color matrices in the row order ColorMatrix expects; BT_NOT_SELECTED
		// is the identity and leaves the drawable's colours unchanged, while BT_SELECTED tints the
		// pressed button.
		float[] BT_SELECTED = new float[] { 2.1533394f, -0.71914893f,
				0.12580965f, 0, 34.64f, -0.2557182f, 1.9533503f, -0.13763218f,
				0, 34.64f, -0.4580311f, -0.40806568f, 2.4260967f, 0, 34.64f, 0,
				0, 0, 1, 0 };

		float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0,
				0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
		ImageButton imgButton = (ImageButton) v;
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		Log.d(TAG, "event action: " + event.getAction());
		// A press only tints and, when enabled, vibrates for 25 ms; the command is sent on
		// release, so each press-and-release sends one command.
		if ((event.getAction()) == MotionEvent.ACTION_DOWN) {
			imgButton.getDrawable().setColorFilter(
					new ColorMatrixColorFilter(BT_SELECTED));
			imgButton.invalidate();

			if (vibrateFlag) {
				Log.d(TAG, "vibrate...");
				vibrator.vibrate(25);
			}
		} else if ((event.getAction()) == MotionEvent.ACTION_UP) {
			imgButton.getDrawable().setColorFilter(
					new ColorMatrixColorFilter(BT_NOT_SELECTED));
			imgButton.invalidate();

			// Maps the view id to a command string; ids not listed here send nothing, and the edit
			// button sends "white".
			switch (v.getId()) { /* Send control command to the STB */
			case R.id.power:
				mobileControl.send("power");
				break;
			case R.id.f1:
				mobileControl.send("tvradio");
				break;
			case R.id.f2:
				mobileControl.send("sat");
				break;
			case R.id.f3:
				mobileControl.send("vmode");
				break;
			case R.id.f4:
				mobileControl.send("exit");
				break;
			case R.id.remote1:
				mobileControl.send("key1");
				break;
			case R.id.remote2:
				mobileControl.send("key2");
				break;
			case R.id.remote3:
				mobileControl.send("key3");
				break;
			case R.id.remote4:
				mobileControl.send("key4");
				break;
			case R.id.remote5:
				mobileControl.send("key5");
				break;
			case R.id.remote6:
				mobileControl.send("key6");
				break;
			case R.id.remote7:
				mobileControl.send("key7");
				break;
			case R.id.remote8:
				mobileControl.send("key8");
				break;
			case R.id.remote9:
				mobileControl.send("key9");
				break;
			case R.id.remote0:
				mobileControl.send("key0");
				break;
			case R.id.info:
				mobileControl.send("info");
				break;
			case R.id.epg:
				mobileControl.send("epg");
				break;
			case R.id.mute:
				mobileControl.send("mute");
				break;
			case R.id.volume_up:
				mobileControl.send("vol+");
				break;
			case R.id.volume_down:
				mobileControl.send("vol-");
				break;
			case R.id.channel_up:
				mobileControl.send("ch+");
				break;
			case R.id.channel_down:
				mobileControl.send("ch-");
				break;
			case R.id.up:
				mobileControl.send("up");
				break;
			case R.id.enter:
				mobileControl.send("enter");
				break;
			case R.id.left:
				mobileControl.send("left");
				break;
			case R.id.right:
				mobileControl.send("right");
				break;
			case R.id.down:
				mobileControl.send("down");
				break;
			case R.id.menu:
				mobileControl.send("menu");
				break;
			case R.id.back:
				mobileControl.send("back");
				break;
			case R.id.red:
				mobileControl.send("red");
				break;
			case R.id.green:
				mobileControl.send("green");
				break;
			case R.id.yellow:
				mobileControl.send("yellow");
				break;
			case R.id.blue:
				mobileControl.send("blue");
				break;
			case R.id.slow:
				mobileControl.send("slow");
				break;
			case R.id.play:
				mobileControl.send("play");
				break;
			case R.id.pause:
				mobileControl.send("pause");
				break;
			case R.id.fast:
				mobileControl.send("fast");
				break;
			case R.id.stop:
				mobileControl.send("stop");
				break;
			case R.id.record:
				mobileControl.send("rec");
				break;
			case R.id.pvr:
				mobileControl.send("pvr");
				break;
			case R.id.fav:
				mobileControl.send("fav");
				break;
			case R.id.page_down:
				mobileControl.send("page-");
				break;
			case R.id.page_up:
				mobileControl.send("page+");
				break;
			case R.id.ratio:
				mobileControl.send("ratio");
				break;
			case R.id.edit:
				mobileControl.send("white");
				break;
			default:
				break;
			}
		} else {
			// Any other action, such as a move or a cancel, clears the tint without sending, so a
			// cancelled press sends no command.
			imgButton.getDrawable().setColorFilter(
					new ColorMatrixColorFilter(BT_NOT_SELECTED));
			imgButton.invalidate();
			Log.d(TAG, "other action...");
		}

		return true;
	}

	/**
	 * Runs at most one ServerThread at a time: the flag is set here and cleared only when the
	 * thread finishes, so repeated taps while it waits only log.
	 */
	public void startServer() {
		if (serverStartFlag == false) {
			serverStartFlag = true;
			Log.d(TAG, "Try to start the Server...");
			ServerThread serverThread = new ServerThread();
			serverThread.start();
		} else {
			Log.d(TAG, "server is running...");
		}
	}

	@Override
	public void onClick(View v) {
		// Starts the listener thread first, then sends the phone's local address in a "show:"
		// message so the peer can connect to port 4567.
		if (v.getId() == R.id.mode) {
			startServer();
			mobileControl.send("show:" + mobileControl.getLocalAddress());
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; it expects a
	 * Bundle holding an "input" string, as built by RemoteReceiveThread.
	 */
	private final Handler simpleRemoteHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "simple hand msg...");

			showInputWindow(msg.getData().get("input").toString());
		}
	};

	/**
	 * Builds the dialog body; init is set before the watcher is attached, so the starting text is
	 * not sent back.
	 */
	public View getDialogView(String init) {
		View view = LayoutInflater.from(this).inflate(R.layout.input, null);
		inputText = (EditText) view.findViewById(R.id.input);
		inputText.setText(init);
		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Sends the whole current text on every change, not just the change: typing "a"
				// then "b" sends "input:a" and then "input:ab".
				String str = inputText.getText().toString();
				mobileControl.send("input:" + str);
			}
		});
		Button btsend = (Button) view.findViewById(R.id.send);
		btsend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses the dialog and clears inputDlg so the next input request can open a
				// fresh one, then sends "blue" to the peer.
				if (inputDlg != null && inputDlg.isShowing()) {
					inputDlg.dismiss();
					inputDlg = null;

					mobileControl.send("blue");
				}
			}
		});

		return view;
	}

	public void showInputWindow(String init) {
		// A second request that arrives while the dialog is showing is dropped, not merged with
		// the open text.
		if (inputDlg != null && inputDlg.isShowing()) {
			Log.w(TAG, "The input window is showing....");
			return;
		}
		inputDlg = new AlertDialog.Builder(SimpleRemoteActivity.this)
				.setTitle("input").setIcon(android.R.drawable.ic_menu_edit)
				.create();
		inputDlg.setView(getDialogView(init));
		inputDlg.show();
	}

	/* Sends the local file to the box when it connects to port 4567 of the phone's Wi-Fi address */
	private class ServerThread extends Thread {
		/**
		 * Fixed path of the file streamed to the peer; the file is opened only after a matching
		 * connection arrives.
		 */
		private String fileName = "/data/data/extra.mobile/files/hello.txt";

		public void run() {
			ServerSocket serverSocket = null;
			Socket socket = null;
			FileInputStream fileInputStream = null;
			try {
				// Binds port 4567, with a backlog of 50, on the address mobileControl reports as
				// local, then blocks in accept.
				serverSocket = new ServerSocket(4567, 50, InetAddress.getByName(mobileControl.getLocalAddress()));
				socket = serverSocket.accept();
				// Connections from any address other than the one mobileControl.getServerAddress()
				// returns are closed, and the thread waits for the next; it can block here until
				// the expected peer connects.
				while (!socket.getInetAddress().equals(mobileControl.getServerAddress())) {
					socket.close();
					socket = serverSocket.accept();
				}

				OutputStream outputStream = socket.getOutputStream();
				File file = new File(fileName);
				byte[] buffer = new byte[1024];
				fileInputStream = new FileInputStream(file);
				int count;
				// Copies in 1024-byte chunks until read returns -1 at end of file; closing the
				// socket in finally ends the stream for the peer.
				while ((count = fileInputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Clearing the flag first lets startServer launch a new listener even if closing
				// fails; each resource is closed only if it was opened.
				serverStartFlag = false;
				try {
					if (fileInputStream != null)
						fileInputStream.close();
					if (socket != null)
						socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Example: a fling from x=300 to x=150 with 40 px of vertical drift passes all three tests and
	 * opens the full remote with a right-to-left slide. A move from x=150 to x=300 opens
	 * EntertainmentApp, with no vertical limit in that branch. Either way this activity finishes.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Intent intent = null;

		Log.d(TAG, "e1.x=" + e1.getX() + ", e2.x=" + e2.getX() + ", e1.y="
				+ e1.getY() + ", e2.y=" + e2.getY());

		if (e1.getX() - e2.getX() > horizontalMinDistance
				&& Math.abs(e2.getY() - e1.getY()) < verticalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			intent = new Intent(SimpleRemoteActivity.this,
					FullRemoteActivity.class);
			startActivity(intent);

			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
		} else if (e2.getX() - e1.getX() > horizontalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			intent = new Intent(SimpleRemoteActivity.this,
					EntertainmentApp.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			finish();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
