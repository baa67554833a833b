/*
 * Shows a list of entertainment services. Tapping a row sends that service's command string
 * through the STBMobileControl held as the application object. A horizontal swipe switches to one
 * of two remote-control screens. onCreate reads display preferences, builds the rows through
 * getData and fetches the shared control. dispatchTouchEvent routes every touch through a
 * GestureDetector, and its onFling callback decides the swipe. Row positions built in getData must
 * line up with the app_ constants that onListItemClick switches on.
 */
package extra.mobile;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntertainmentApp extends ListActivity implements GestureDetector.OnGestureListener{
	private final static String TAG = "WEBAPP";
	private GestureDetector mGestureDetector;
	/**
	 * Swipe thresholds used by onFling: vertical drift must stay under 100 px, horizontal travel
	 * must exceed 30 px, and any nonzero horizontal speed passes.
	 */
	private int verticalMinDistance = 100;
	private int horizontalMinDistance = 30;
	private int minVelocity = 0;
	private STBMobileControl mobileControl = null;
	private boolean vibrateFlag = false;
	private boolean fullScreenFlag = false;
	/**
	 * Backing list for the adapter; getData appends to it and uses map as the scratch row being
	 * filled.
	 */
	List<Map<String, Object>> AppList = new ArrayList<Map<String,Object>>();
	Map<String, Object> map = new HashMap<String, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both preferences default to true when the settings file holds no value yet.
		SharedPreferences appPrefs = this.getSharedPreferences("settings", MODE_PRIVATE);
		fullScreenFlag = appPrefs.getBoolean("fullscreen", true);
		vibrateFlag = appPrefs.getBoolean("vibrate", true);
		// Window features must be requested before setContentView, so this and the fullscreen flag
		// come before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(fullScreenFlag) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		}
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.entertainment_app);
		// Each row's "title" string goes to R.id.title and its "img" drawable id goes to R.id.img,
		// matched by position in the two arrays.
		SimpleAdapter adapter = new SimpleAdapter(this, getData(), 
				R.layout.applist, new String[] {"title", "img"}, 
				new int[] {R.id.title, R.id.img });
		setListAdapter(adapter);
		// The detector calls back into this activity as its OnGestureListener; it only sees events
		// because dispatchTouchEvent forwards them.
		mGestureDetector = new GestureDetector(this);
		// The cast requires the application object to be an STBMobileControl, otherwise it throws
		// ClassCastException.
		mobileControl = (STBMobileControl)getApplicationContext();
	}
	/*绑定数据源*/
	private List<Map<String,Object>> getData() {	
		map.put("title", "Web TV");
		map.put("img", R.drawable.im_webtv);
		AppList.add(map);
		// A fresh map is needed before each row: the list holds references, so refilling the same
		// map would overwrite the row just added.
		map = new HashMap<String, Object>();
		map.put("title", "YouTube");
		map.put("img", R.drawable.im_youtube);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "Dailymotion");
		map.put("img", R.drawable.im_dailymotion);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "Vimeo");
		map.put("img", R.drawable.im_vimeo);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "YouPorn");
		map.put("img", R.drawable.im_youporn);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "Weather Forecast");
		map.put("img", R.drawable.im_weather_forecast);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "My IPTV");
		map.put("img", R.drawable.im_webtv);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "RSS Reader");
		map.put("img", R.drawable.im_rss_reader);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "Google Maps");
		map.put("img", R.drawable.im_google_map);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "Picasa");
		map.put("img", R.drawable.im_picasa);
		AppList.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "Football Score");
		map.put("img", R.drawable.im_soccer);
		AppList.add(map);

		// Eleven rows, at positions 0 to 10 in the order added.
		return AppList;
	}
	/**
	 * Positions of the rows built by getData; reordering rows there means renumbering these, or a
	 * tap will send another row's command.
	 */
	public final static int app_webtv = 0;
	public final static int app_youtube = 1;
	public final static int app_dailymotion = 2;
	public final static int app_vimeo = 3;
	public final static int app_youporn = 4;
	public final static int app_weather_forecast = 5;
	public final static int app_iptv = 6;
	public final static int app_rss_reader= 7;
	public final static int app_google_map = 8;
	public final static int app_picasa = 9;
	public final static int app_soccer = 10;


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The list position picks the command; a position with no matching case sends nothing.
		switch(position){
		case app_webtv:
			mobileControl.send("Webtv");
			break;
		case app_youtube:
			mobileControl.send("Youtube");
			break;
		case app_dailymotion:
			mobileControl.send("Dailymotion");
			break;
		case app_vimeo:
			mobileControl.send("Vimeo");
			break;
		case app_youporn:
			mobileControl.send("Youporn");
			break;
		case app_weather_forecast:
			mobileControl.send("Weather");
			break;
		case app_iptv:
			mobileControl.send("IPTV");
			break;
		case app_rss_reader:
			mobileControl.send("Rssreader");
			break;
		case app_google_map:
			mobileControl.send("Googlemap");
			break;
		case app_picasa:
			mobileControl.send("Picasa");
			break;
		case app_soccer:
			mobileControl.send("Soccer");
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.d(TAG, "e1.x=" + e1.getX() + ", e2.x=" + e2.getX() + ", e1.y="+e1.getY() + ", e2.y=" +e2.getY());
		// Left swipe example: e1.x=300 and e2.x=200 give 100 > 30, so if the y values differ by
		// less than 100 the simple remote opens and slides in from the right.
		if(e1.getX() - e2.getX() > horizontalMinDistance
				&&(Math.abs(e2.getY() - e1.getY()) < verticalMinDistance)
				&&Math.abs(velocityX) > minVelocity){
			Intent intent = new Intent(this, SimpleRemoteActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			// finish removes this screen so back navigation does not return to the list.
			finish();
		}else if (e2.getX() - e1.getX() > horizontalMinDistance
				&& Math.abs(e2.getY() - e1.getY()) < verticalMinDistance
				&& Math.abs(velocityX) > minVelocity){
			// The mirrored right swipe, where e2.x minus e1.x exceeds 30, opens the full remote
			// instead.
			Intent intent = new Intent(this, FullRemoteActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			finish();
		}
		// false leaves the event unconsumed; dispatchTouchEvent ignores the result either way.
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
		// Every touch goes to the gesture detector first, then through normal dispatch, so list
		// taps still reach onListItemClick.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "EntertainmentApp onDestroy...");
		super.onDestroy();
	}

}
