/*
 * Finds set-top boxes on the phone's Wi-Fi network and lets the user pick one to control.
 * scanServer checks for a Wi-Fi address, shows a progress dialog and starts scanServerThread. That
 * thread broadcasts a scan request over UDP and posts each matching reply to scanServerHandler as
 * scanServerAdd, then posts scanServerFinish when a receive times out or the scan fails (the
 * MobileControlAction codes). The handler runs on the thread that created the activity, so
 * serverList is only filled there. scanServerFinish binds the list, closes the dialog and shows
 * the scan button again. Choosing a row connects the shared STBMobileControl and opens
 * SimpleRemoteActivity.
 */
package extra.mobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileControlScanActivity extends ListActivity implements View.OnClickListener {
	private static final String TAG = "RCU";
	
	private boolean scanStart = false;

	private SimpleAdapter listAdapter = null;

	private Button scanButton = null;
	private ProgressBar scanProgressBar = null;
	private ProgressDialog scanDialog = null;
	
	private STBMobileControl mobileControl = null;
	
	/**
	 * Scratch reference for the entry being built in handleMessage; each scanServerAdd replaces it
	 * with a new map, so entries already added are not shared.
	 */
	Map<String, Object> map;
	/**
	 * Rows backing the list adapter, one map per answering box keyed by serverIndex, serverName
	 * and serverIp; cleared at the start of every scan and indexed by list position in
	 * onListItemClick.
	 */
	List<Map<String, Object>> serverList = new ArrayList<Map<String, Object>>();
	
	Handler scanServerHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case MobileControlAction.scanServerAdd:
				// a server answered: add it to the list
				map = new HashMap<String, Object>();
				// Numbers rows from one in arrival order: with two rows already present the new
				// row gets "3.".
				map.put("serverIndex", (serverList.size() + 1) + ".");
				map.put("serverName", msg.getData().get("serverName"));
				map.put("serverIp", msg.getData().get("serverIp"));
				serverList.add(map);
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
				break;
			case MobileControlAction.scanServerFinish:
				// scan finished: show the list
				if(listAdapter == null)
					listAdapter = new SimpleAdapter(MobileControlScanActivity.this, 
							serverList, R.layout.serverlist, 
							new String[] { "serverIndex", "serverName", "serverIp"}, 
							new int[] {R.id.server_index, R.id.server_name, R.id.server_ip});
				// The adapter is made once and reused; it reads serverList directly, so later
				// scans that clear and refill the same list are shown through it.
				setListAdapter(listAdapter);
				scanStart = false;
				if (scanDialog != null)
					scanDialog.dismiss();
				scanDialog = null;
				scanButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);

        scanButton = (Button) findViewById(R.id.scan);
        scanButton.setOnClickListener(this);
        // The scan button stays hidden while the first scan runs and is shown again when it ends
        // or when no Wi-Fi address is found.
        scanButton.setVisibility(View.GONE);
        
        scanProgressBar = (ProgressBar) findViewById(R.id.scan_progress);
        
        scanServer();
        
        // The Application object is the single STBMobileControl shared by all activities;
        // onResume, which runs after onCreate, uses this field.
        mobileControl = (STBMobileControl)getApplicationContext();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	Log.d(TAG, "scanActivity resume.");

    	// Coming back to this screen closes any socket opened by an earlier row choice, so a
    	// connection made for a chosen box does not stay open while the user is back on the list.
    	mobileControl.disConnect();
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Without a Wi-Fi address the tap starts a new scan, which shows the Wi-Fi warning,
		// instead of connecting to a row that may be stale.
		if (getLocalIpAddress() == null) {
			scanServer();
		} else {
			// The row position indexes serverList directly because the adapter is built over that
			// same list.
			String ipAddress = (String) serverList.get(position).get("serverIp");
			// Control traffic goes to the same port the scan broadcast uses; the address is also
			// handed to the next screen as the "ip" extra.
			mobileControl.connect(ipAddress, 32773);
			
			Intent intent = new Intent();
			intent.putExtra("ip", ipAddress);
			intent.setClass(this, SimpleRemoteActivity.class);
	        startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids are the ids onOptionsItemSelected tests.
		menu.add(0, Menu.FIRST, 1, R.string.settings);
		menu.add(0, Menu.FIRST + 1, 2, R.string.about);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			Intent intent = new Intent("extra.mobile.RemoteSetting");
	        startActivity(intent);
		} else if (item.getItemId() == Menu.FIRST + 1) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.about) + "  " + SoftwareConfig.SOFTVERSION);
			// The customer id set at build time picks the about text; for one customer the title
			// is replaced as well, not just the message.
			if (SoftwareConfig.CUSTOMERID == CustomerId.CustomerFergsuonId) {
				dialog.setTitle(getResources().getString(R.string.about_title) + SoftwareConfig.SOFTVERSION);
				dialog.setMessage(R.string.ferguson_about_content);
			} else if (SoftwareConfig.CUSTOMERID == CustomerId.CustomerNextstarId) {
				dialog.setMessage(R.string.nextstar_about_content);
			} else {
				dialog.setMessage(R.string.about_content);
			}
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			dialog.show();	
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.scan) {
			scanServer();
		}
	}

	/**
	 * Returns -1 after warning the user when there is no Wi-Fi address, otherwise 0 once the
	 * background scan has started; the scan result arrives later through scanServerHandler.
	 */
	public int scanServer() {
    	int ret = 0;
    	
    	serverList.clear();
    	if (listAdapter != null)
    		listAdapter.notifyDataSetChanged();

		if (getLocalIpAddress() == null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.wrong);
			dialog.setMessage(R.string.connect_wifi);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			dialog.show();
			
			scanButton.setVisibility(View.VISIBLE);

			ret = -1;
		} else {
	        scanStart = true;
	        
	        scanDialog = new ProgressDialog(this);
	        scanDialog.setMessage(getString(R.string.scan_wait));
	        // The user cannot dismiss the dialog; only scanServerFinish from the scan thread closes it.
	        scanDialog.setCancelable(false);
	        scanDialog.show();

	        Thread t = new Thread(scanServerThread);
	        t.start();

	        scanButton.setVisibility(View.GONE);
        }
    	return ret;
	}

	/**
	 * Runs off the main thread, so it reports only through scanServerHandler and never touches
	 * views or serverList itself.
	 */
	Runnable scanServerThread = new Runnable() {
		public void run() { 
			String tmpStr = getLocalIpAddress();

            int port = 32773;
    		// broadcast address of the local /24 network
    		StringBuffer ipString = new StringBuffer(tmpStr);
    		ipString.delete(ipString.lastIndexOf("."), ipString.length());
    		ipString.append(".255");
    		String scanIpAddress = ipString.toString();
            
    		DatagramSocket socket = null;
    		try {
    			socket = new DatagramSocket();
    			
    			String str = "MOBILE_SCAN";
    			byte[] data = str.getBytes();
    			InetAddress serverAddress = InetAddress.getByName(scanIpAddress);

    			DatagramPacket sendPacket = new DatagramPacket(data, data.length, serverAddress, port);

    			// Each receive waits at most 2000 ms; a quiet gap of that length is the normal end
    			// of the scan and is handled by the SocketTimeoutException branch.
    			socket.setSoTimeout(2000);
    			socket.send(sendPacket);

				// In debug builds a fixed fake entry is posted before any real reply, so the list
				// has an entry even with no box present.
				if (SoftwareConfig.SOFTWAREDEBUG) {
					Bundle bundle = new Bundle();
					bundle.putString("serverName", "DebugServer");
					bundle.putString("serverIp", "192.168.5.28");
					Message msg = scanServerHandler.obtainMessage();
					msg.setData(bundle);
					msg.what = MobileControlAction.scanServerAdd;
					scanServerHandler.sendMessage(msg);
				}

    			DatagramPacket recvPacket = new DatagramPacket(new byte[1024], 1024);
    			// Replies are read on the same socket that sent the request, up to 255 of them.
    			for (int i = 0; i < 255; i++) {
    				Log.d(TAG, "wait the " + (i + 1) + " server respond...");

					socket.receive(recvPacket);

					String result = new String(recvPacket.getData(), 0, recvPacket.getLength());
					Log.d(TAG, "Recv: " + result + " from: "
							+ recvPacket.getAddress().getHostName() + recvPacket.getAddress());
					
					// expected answer: STB_RESPOND:<name>:<customer id>
					int index = result.indexOf(":");
					Log.d(TAG, "index[:] " + index);
					if (index != -1) {
						// A reply STB_RESPOND:box:5 gives the name box and is listed only if 5
						// equals SoftwareConfig.CUSTOMERID; the IP comes from the packet's sender,
						// not the text, and other prefixes are ignored.
						if (result.substring(0, index).equals("STB_RESPOND")) {
							StringBuffer tmp = new StringBuffer(result);
							tmp.delete(0, index + 1);
							Bundle bundle = new Bundle();
								
							bundle.putString("serverName", tmp.toString().split(":", -1)[0]);
							bundle.putString("serverIp", recvPacket.getAddress().getHostAddress());

                            index = tmp.indexOf(":");
							if (index != -1 && tmp.substring(index + 1).matches("\\d{1,9}")) {
								tmp.delete(0, tmp.indexOf(":") + 1);
								Log.d(TAG, "customer id: " + Integer.parseInt(tmp.toString()));
							
								if (Integer.parseInt(tmp.toString()) == SoftwareConfig.CUSTOMERID) {
									Message msg = scanServerHandler.obtainMessage();
									msg.setData(bundle);
									msg.what = MobileControlAction.scanServerAdd;
									scanServerHandler.sendMessage(msg);
								}
							}
						}
					}
				}

    		} catch (SocketTimeoutException e) {
				// The timeout is the expected way the loop ends; posting scanServerFinish lets the
				// handler show the list and clear the progress dialog.
				Log.d(TAG, "scan server timeout... ");
    			Message msg = scanServerHandler.obtainMessage();
       			msg.what = MobileControlAction.scanServerFinish;
    			scanServerHandler.sendMessage(msg);
    		} catch (UnknownHostException e) {
    			Log.e(TAG, e.getLocalizedMessage());
    			scanServerHandler.sendEmptyMessage(MobileControlAction.scanServerFinish);
    		} catch (SocketException e) {
    			Log.e(TAG, e.getLocalizedMessage());
    			scanServerHandler.sendEmptyMessage(MobileControlAction.scanServerFinish);
    		} catch (IOException e) {
    			Log.e(TAG, e.getLocalizedMessage());
    			scanServerHandler.sendEmptyMessage(MobileControlAction.scanServerFinish);
    		} finally {
    			if (socket != null)
    				socket.close();
    		}
		}
	};

	/**
	 * Returns the phone's Wi-Fi IPv4 address as dotted text, or null when the connection reports
	 * address 0, except in debug builds, which return a fixed fallback.
	 */
	public String getLocalIpAddress() {  
		String ret = null;
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  

		// the address is stored with the first octet in the lowest byte
		int ipAddress = wifiInfo.getIpAddress();  
		if (ipAddress != 0) {
			int p1 = (ipAddress & 0xff000000) >>> 24;
			int p2 = (ipAddress & 0xff0000) >> 16;
			int p3 = (ipAddress & 0xff00) >> 8;  
			int p4 = ipAddress & 0xff;  
			StringBuilder strBuf = new StringBuilder();
			strBuf.append(p4).append(".").append(p3).append(".").append(p2).append(".").append(p1);
			ret = strBuf.toString();
		} else if (SoftwareConfig.SOFTWAREDEBUG) {
			ret = "192.168.5.255";
		}

		return ret;
	}
}
