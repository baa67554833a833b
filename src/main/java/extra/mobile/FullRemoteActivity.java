/*
 * Presents a full set-top-box remote keypad and sends a command word through the application-wide
 * STBMobileControl each time an image button is released; pressing tints the button and can
 * vibrate. While the activity is resumed, a background thread reads device messages, and any
 * "input:" message is handed through a Handler to the UI thread. The UI thread then opens a text
 * dialog that echoes every edit back to the device. Horizontal flings seen by the gesture detector
 * switch to other activities. The mode button starts a one-at-a-time server thread that streams a
 * local file to the device's address.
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

/**
 * Acts as its own touch, click and gesture listener, so one onTouch handles every keypad button
 * and the scroll area.
 */
public class FullRemoteActivity extends Activity implements
		View.OnTouchListener, View.OnClickListener, GestureDetector.OnGestureListener {
	private static final String TAG = "RCU";
	/**
	 * Fed from two places: dispatchTouchEvent passes it every event, and onTouch passes it events
	 * from views that are not ImageButtons.
	 */
	private GestureDetector mGestureDetector;
	
	
	
	/**
	 * Shared connection object owned by the application; every send and recv in this class goes
	 * through it.
	 */
	private STBMobileControl mobileControl = null;
	private Vibrator vibrator = null;
	/**
	 * Both flags come from the "settings" preferences in onCreate and default to true when unset.
	 */
	private boolean vibrateFlag = false;
	private boolean fullScreenFlag = false;

	/**
	 * Fling thresholds in pixels used by onFling; a fling needs more horizontal travel than
	 * horizontalMinDistance, less vertical drift than verticalMinDistance and a horizontal speed
	 * above minVelocity.
	 */
	private int verticalMinDistance = 100;
	private int horizontalMinDistance = 30;
	private int minVelocity = 0;
	/**
	 * Points at the EditText of the most recently built input dialog; getDialogView replaces it
	 * each time.
	 */
	private EditText inputText = null;
	/**
	 * Non-null while a dialog built by showInputWindow exists; the dialog's send button sets it
	 * back to null.
	 */
	private AlertDialog inputDlg = null;
	/**
	 * A new thread is created on every onResume because a finished Thread cannot be started again.
	 */
	private RemoteReceiveThread receiveThread = null;
	
    private boolean simpleRemoteFlag=false;
    /**
     * Volatile because startServer sets it on the UI thread while ServerThread clears it on its
     * own thread.
     */
    private volatile boolean serverStartFlag = false;
	
	/**
	 * Built during activity construction, so it is bound to the main looper; this lets
	 * showInputWindow create dialogs on the UI thread even though messages come from
	 * RemoteReceiveThread.
	 */
	private final Handler fullRemoteHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "full hand msg...");
			showInputWindow(msg.getData().get("input").toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Mode 0 is private mode; the same "settings" file must be the one written elsewhere for
		// these flags to take effect.
		SharedPreferences sharePre=getSharedPreferences("settings", 0);
		
		fullScreenFlag=sharePre.getBoolean("fullscreen", true);
		vibrateFlag=sharePre.getBoolean("vibrate", true);
		// Window features and flags are applied before setContentView, which is required for the
		// no-title feature to be accepted.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (fullScreenFlag){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_remote);
		
		// The activity itself is the OnGestureListener, so onFling below receives completed
		// swipes.
		mGestureDetector = new GestureDetector(this);
		ScrollView viewLayout = (ScrollView) findViewById(R.id.scroll);
		// Made long-clickable so the scroll view consumes the touch sequence after ACTION_DOWN and
		// keeps receiving the later events a fling needs.
		viewLayout.setOnTouchListener(this);
		viewLayout.setLongClickable(true);

		// The manifest must declare STBMobileControl as the application class; otherwise this cast
		// throws ClassCastException at startup.
		mobileControl = ((STBMobileControl) getApplicationContext());
		
		// Must run after setContentView, because findViewById only searches the content view that
		// is currently set.
		setFullRemote();
	}
	
	/**
	 * Only logs; it keeps the current layout and listeners, so no view is rebuilt here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged...");
	}

	
	/**
	 * set simple remote control
	 */
	private void setSimpleRemote() {
		// Each lookup assumes the simple_remote layout is the current content; an id missing from
		// that layout returns null, and the following setOnTouchListener call would then throw.
		ImageButton imageButton = (ImageButton) findViewById(R.id.power);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.mute);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.info);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.epg);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.up);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.left);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.enter);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.right);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.down);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.menu);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.back);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.volume_up);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.volume_down);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.channel_up);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.channel_down);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.red);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.green);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.yellow);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.blue);
		imageButton.setOnTouchListener(this);
		
		// The mode button gets a click listener, not a touch listener, so it reaches onClick and
		// never reaches the command switch in onTouch.
		Button bt = (Button)findViewById(R.id.mode);
		bt.setOnClickListener(this);
	}

	/**
	 * Set full remote control
	 */
	private void setFullRemote() {
		// Binds every button of the full_remote layout to onTouch, where each id is mapped to the
		// command string it sends.
		ImageButton imageButton = (ImageButton) findViewById(R.id.f1);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.f2);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.f3);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.f4);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.power);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.mute);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.up);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.left);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.enter);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.right);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.down);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.menu);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.back);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.remote0);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote1);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote2);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote3);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote4);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote5);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote6);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote7);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote8);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.remote9);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.volume_up);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.volume_down);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.channel_up);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.channel_down);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.epg);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.info);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.red);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.green);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.yellow);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.blue);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.slow);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.play);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.pause);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.fast);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.stop);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.record);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.pvr);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.fav);
		imageButton.setOnTouchListener(this);

		imageButton = (ImageButton) findViewById(R.id.page_down);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.page_up);
		imageButton.setOnTouchListener(this);
		imageButton = (ImageButton) findViewById(R.id.ratio);
		imageButton.setOnTouchListener(this);

		// The edit button sends "white" when it is released, as mapped in onTouch.
		imageButton = (ImageButton) findViewById(R.id.edit);
		imageButton.setOnTouchListener(this);
	}

	/**
	 * Swapping the content view creates new button views, so listeners must be attached again
	 * right after.
	 */
	private void jumpToSimpleRemote() {
		setContentView(R.layout.simple_remote);
		setSimpleRemote();
    }
	
	private void jumpToFullRemote() {
		setContentView(R.layout.full_remote);
		setFullRemote();
    }
	

	/**
	 * The first item's label depends on simpleRemoteFlag; the second item always opens the about
	 * dialog.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu....");
	
			if(simpleRemoteFlag)
				menu.add(0, Menu.FIRST, 1, R.string.full);
			else
				menu.add(0, Menu.FIRST, 1, R.string.simple);
			menu.add(0, Menu.FIRST + 1, 2, R.string.about);
		 return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// getItem(0) relies on the switch item being added first in onCreateOptionsMenu.
		if(simpleRemoteFlag)
			menu.getItem(0).setTitle(R.string.full);
		else
			menu.getItem(0).setTitle(R.string.simple);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With either label, the first item opens SimpleRemoteActivity and finishes this one, so
		// it does not stay on the back stack.
		if (item.getItemId() == Menu.FIRST) {	
			Intent intent = new Intent();
        	intent.setClass(FullRemoteActivity.this,SimpleRemoteActivity.class);
        	startActivity(intent);
        	// overridePendingTransition must follow startActivity to pick the slide animation for
        	// that transition.
        	this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        	finish();		
		} else if (item.getItemId() == Menu.FIRST + 1) {
		    	AlertDialog.Builder dialog= new AlertDialog.Builder(FullRemoteActivity.this);
		    	// Default title; for one customer id it is replaced just below by a different
		    	// title string.
		    	dialog.setTitle(getResources().getString(R.string.about)+"  "+SoftwareConfig.SOFTVERSION);
		    	
		    	// The message text is chosen by the build-time customer id in SoftwareConfig, with
		    	// a generic message as the fallback.
		    	if(SoftwareConfig.CUSTOMERID==CustomerId.CustomerFergsuonId)
		    	{
		    		dialog.setTitle(getResources().getString(R.string.about_title)+SoftwareConfig.SOFTVERSION);
		    		dialog.setMessage(R.string.ferguson_about_content);
		    	}
		    	else if(SoftwareConfig.CUSTOMERID==CustomerId.CustomerNextstarId)
				{
					dialog.setMessage(R.string.nextstar_about_content);
				}
		    	else
		    	{
		    		dialog.setMessage(R.string.about_content);
		    	}
		    	// The listener does nothing; the button only dismisses the dialog.
		    	dialog.setPositiveButton(R.string.ok,
	    	    new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int whichButton) {
	   	        
	    	    }

	    	});
	    	dialog.show();
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each resume starts a fresh receiver that posts input requests to fullRemoteHandler.
	 */
	protected void onResume() {
		Log.d(TAG, "Create receive thread...");
		receiveThread = new RemoteReceiveThread(fullRemoteHandler);
		receiveThread.start();
		super.onResume();
	}

	protected void onPause() {
		Log.d(TAG, "simpleRemoteActivity onPause...");
		// Only sets a flag; the receive loop checks it between recv calls, so the thread ends
		// after its current recv returns.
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
	 * ImageButton touches are handled here and consumed; any other view's events go to the gesture
	 * detector.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof ImageButton) {
			ImageButton imgButton = ((ImageButton) v);
			// Looked up on every touch and used only when vibrateFlag is set.
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			Log.d(TAG, "event action: " + event.getAction());
			
			// Both arrays are 4x5 ColorMatrix values; BT_SELECTED tints a pressed button, and
			// BT_NOT_SELECTED is the identity, which restores the drawable's original colours.
			float[] BT_SELECTED = new float[] { 2.1533394f, -0.71914893f,
					0.12580965f, 0, 34.64f,
					-0.2557182f, 1.9533503f, -0.13763218f, 0, 34.64f,
					-0.4580311f, -0.40806568f, 2.4260967f, 0, 34.64f, 
					0, 0, 0, 1, 0f };

			// alpha not changed
			float[] BT_NOT_SELECTED = new float[] { 1, 0, 0, 0, 0, 0, 1,
					0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, };
			 
			

			// On ACTION_DOWN the button is tinted and vibrates for 25 ms if enabled; no command is
			// sent yet.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imgButton.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
				imgButton.invalidate();
				if(vibrateFlag){
					Log.d(TAG, "vibrate...");
					vibrator.vibrate(25);
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Commands are sent only on ACTION_UP, so one press and release gives exactly one
				// send.
				imgButton.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				imgButton.invalidate();

				// Maps the released button's id to its command word; an id with no case here sends
				// nothing.
				switch (v.getId()) {
				case R.id.power:
					mobileControl.send("power");
					break;
				case R.id.f1:
					mobileControl.send("tvradio");
					break;
				case R.id.f3:
					mobileControl.send("vmode");
					break;
				case R.id.f2:
					mobileControl.send("sat");
					break;
				case R.id.f4:
					mobileControl.send("exit");
					break;
				case R.id.remote2:
					mobileControl.send("key2");
					break;
				case R.id.remote1:
					mobileControl.send("key1");
					break;
				case R.id.remote3:
					mobileControl.send("key3");
					break;
				case R.id.remote5:
					mobileControl.send("key5");
					break;
				case R.id.remote4:
					mobileControl.send("key4");
					break;
				case R.id.remote6:
					mobileControl.send("key6");
					break;
				case R.id.remote8:
					mobileControl.send("key8");
					break;
				case R.id.remote7:
					mobileControl.send("key7");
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
					// The edit button's command is "white", not a name derived from its id.
					mobileControl.send("white");
					break;
				}
			} else {
				// Any other action, such as ACTION_MOVE or ACTION_CANCEL, clears the tint without
				// sending; a move while held therefore removes the pressed look early.
				imgButton.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
				imgButton.invalidate();
				Log.d(TAG, "other action...");
			}

			// Returning true consumes the event, so the ImageButton's own touch handling does not
			// run.
			return true;
		}

		// Non-button views, here the scroll view, return whatever the gesture detector reports.
		return mGestureDetector.onTouchEvent(event);
	}
	
	
	
	/**
	 * Receives messages from the device and forwards input requests to the handler
	 */
	private class RemoteReceiveThread extends Thread {
		/**
		 * mState starts at STATE_FINISH by default and is switched to STATE_RUNNING when run
		 * begins.
		 */
		static final int STATE_FINISH = 0;
		static final int STATE_RUNNING = 1;
		/**
		 * Volatile because setState is called on the UI thread while run reads it in its loop.
		 */
		volatile int mState;
		Handler mHandler;

		public RemoteReceiveThread(Handler h) {
			mHandler = h;
		}

		public void run() {
			Log.d(TAG, "fullRemoteThread start... " + currentThread().getId());
			// A single read fills at most 1024 bytes, so a longer device message arrives across
			// several reads and each part is parsed on its own.
			byte[] data = new byte[1024];
			int len;

			mState = STATE_RUNNING;

			while (mState == STATE_RUNNING) {
				// Handled as a length: 0 means nothing arrived and the loop retries, while a
				// negative value ends the thread.
				len = mobileControl.recv(data);
				if (len <= 0) { // disconnect from device.
					if (len == 0) {
						continue;
					} else {
						Log.e(TAG, "Receive failed, exit the receive thread!");
						break;
					}
				}

				// Decodes with the platform default charset.
				String recStr = new String(data, 0, len);
				Log.d(TAG, "Receive: " + recStr);
				try {

					// Takes the text before the first colon; with no colon, indexOf gives -1 and
					// substring throws StringIndexOutOfBoundsException, which the catch below
					// handles. For "input:abc" the mode is "input"; any other mode is ignored.
					String mode = recStr.substring(0, recStr.indexOf(":"));
					if (mode.equals("input")) {
						StringBuffer tmpBuf = new StringBuffer(recStr);
						// Removes everything up to and including the first colon, so "input:a:b"
						// leaves "a:b" as the initial dialog text.
						tmpBuf.delete(0, tmpBuf.indexOf(":") + 1);

						 Bundle bundle = new Bundle();
						 bundle.putString("input", tmpBuf.toString());
						 // The message is posted to the UI-thread handler, because the dialog
						 // cannot be created on this thread.
						 Message msg = mHandler.obtainMessage();
						 msg.setData(bundle);
						 mHandler.sendMessage(msg);
					} 
				} catch (IndexOutOfBoundsException e) {
					Log.w(TAG, "can't find ':' in the string");
				}
			}

			Log.d(TAG, "fullRemoteThread end... " + currentThread().getId());
		}

		public void setState(int state) {
			mState = state;
		}
	}
	
	/**
	 * The flag keeps at most one ServerThread running; ServerThread's finally block clears it,
	 * which lets a later click start another.
	 */
	public void startServer(){
		if(!this.serverStartFlag){
			this.serverStartFlag = true;
			Log.d(TAG, "Try to start the Server...");
			ServerThread thread = new ServerThread();
			thread.start();
		}
		else{
			Log.d(TAG, "server is running...");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Starts the server, then tells the device the phone's local address with a "show:"
		// prefix.
		if (v.getId() == R.id.mode) {
			this.startServer();
			this.mobileControl.send("show:" + this.mobileControl.getLocalAddress());
		}
	}
	
	
	private class ServerThread extends Thread {
		
		/**
		 * Fixed file path inside the app's private files directory; a missing file ends the thread
		 * through the IOException catch.
		 */
		private String fileName = "/data/data/extra.mobile/files/hello.txt";
		
		public void run() {
            ServerSocket server = null;
            Socket socket = null;
            FileInputStream in = null;
            try {
	            // Binds to the local address only, with a backlog of 50, so the socket is
	            // reachable just on that interface.
	            server = new ServerSocket(4567, 50, InetAddress.getByName(mobileControl.getLocalAddress()));
	            // 接受客户的连接请求
	            socket = server.accept();
	            // Any connection from an address other than mobileControl.getServerAddress() is
	            // closed, and accept waits again until the expected peer connects.
	            while (!socket.getInetAddress().equals(mobileControl.getServerAddress())) {
	                socket.close();
	                socket = server.accept();
	            }
	            
	            // Not closed on its own; closing the socket in finally also closes this stream.
	            OutputStream out = socket.getOutputStream();
	            File file = new File(this.fileName);
	            // 发送数据
	            byte[] b = new byte[1024];
	            in = new FileInputStream(file);
	            int count;
	            // Copies the file in 1024-byte chunks until read returns -1 at end of file.
	            while ((count = in.read(b)) != -1) {
	                out.write(b, 0, count);
	            }
            } catch (IOException e) {
                    e.printStackTrace();
            } finally {
            	// Cleared first, so startServer can launch a new server even if closing the
            	// resources below throws.
            	serverStartFlag = false;
                    try {
                            if (in != null)
                                    in.close();
                            if (socket != null)
                                    socket.close();
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
                    if (server != null) {
                            try {
                                    server.close();
                            } catch (IOException e) {
                                    e.printStackTrace();
                            }
                    }
            }
		}
	}
	
	/**
	 * Builds the input dialog's content and wires it so every edit is sent live to the device.
	 */
	public View getDialogView(String init) {
		View view = LayoutInflater.from(FullRemoteActivity.this).inflate(
				R.layout.input, null);
		this.inputText = (EditText) view.findViewById(R.id.input);
		// The text is set before the watcher is attached, so the initial text is not sent back to
		// the device.
		this.inputText.setText(init);
		
		this.inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Sends the whole current text on each change, not just the typed character;
				// typing "ab" sends "input:a" and then "input:ab".
				String str = inputText.getText().toString();
				mobileControl.send("input:" + str);
			}
		});

		Button btsend = (Button) view.findViewById(R.id.send);
		btsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The guard makes the button act only while the dialog is showing; it closes the
				// dialog and then sends "blue".
				if ((inputDlg != null) && inputDlg.isShowing()) {
					inputDlg.dismiss();
					// Reset so the next showInputWindow call builds a new dialog instead of seeing
					// a stale one.
					inputDlg = null;
					mobileControl.send("blue");
				}
			}
		});
		return view;
	}

	public void showInputWindow(String init) {
		// While a dialog is showing, a new input request is only logged, and the text already
		// shown is left unchanged.
		if ((inputDlg != null) && inputDlg.isShowing())
			Log.w(TAG, "The input window is showing....");
		else {
			// A new dialog and a new EditText are built each time, and inputText is replaced by
			// getDialogView.
			inputDlg = new AlertDialog.Builder(FullRemoteActivity.this)
					.setTitle("input")
					.setIcon(android.R.drawable.ic_menu_edit).create();
			inputDlg.setView(getDialogView(init));
			inputDlg.show();
		}
	}
	
	/**
	 * Returning false does not stop fling detection here, because dispatchTouchEvent passes every
	 * event to the detector.
	 */
	public boolean onDown(MotionEvent e) {
          return false;
    }   
   
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,   
                   float velocityY) {   
        Log.d(TAG, "e1.x="+e1.getX()+", e2.x="+e2.getX()+", e1.y="+e1.getY()+", e2.y="+e2.getY());
        
	    // A leftward swipe opens EntertainmentApp. For example, e1.x=400 and e2.x=300 gives 100 >
	    // 30; a vertical drift of 20 < 100 passes; any non-zero horizontal velocity beats
	    // minVelocity 0.
	    if (e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(e2.getY() - e1.getY()) < verticalMinDistance && Math.abs(velocityX) > minVelocity){
	    	Intent intent = new Intent(FullRemoteActivity.this, EntertainmentApp.class);
	        startActivity(intent);
	        this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	        finish();
	    }else if (e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(e2.getY() - e1.getY()) < verticalMinDistance && Math.abs(velocityX) > minVelocity){
	    	Intent intent = new Intent(FullRemoteActivity.this,SimpleRemoteActivity.class);
        	startActivity(intent);
        	this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        	finish();	
	    }   
        // Returns false even after starting an activity; the caller does not use this result for
        // dispatch.
        return false;   
    }   
     
    public void onLongPress(MotionEvent e) {
    }   
       
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                   float distanceY) {   
          return false;   
    }   
  
    public void onShowPress(MotionEvent e) {   
   
    }   
  
    public boolean onSingleTapUp(MotionEvent e) {   
          return false;   
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, including those on buttons, goes to the detector first, so a swipe that
        // starts on a button can still switch screens; super then dispatches normally.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
	
	
	
}
