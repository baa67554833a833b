/*
 * Login screen for the remote. It restores the last host, port and password from a private
 * properties file and saves the fields again whenever the screen pauses. On a login tap, the
 * shared STBMobileControl connects, sends a "pass" line and reads a reply. Only a reply of OK
 * opens FullRemoteActivity; each failure shows an error dialog instead. The options menu offers
 * exit and an about dialog.
 */
package extra.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class MobileControlActivity extends Activity{

	private TextView ipLable = null;
	private TextView portLable = null;
	private TextView passLable = null;
	private EditText ipAddress = null;
	private EditText portNumber = null;
	private EditText passWord = null;
	private Button login = null;
	/**
	 * Guards the login handler against re-entry; each outcome clears it again.
	 */
	private boolean logining_flag = false;

	private String cfgString;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ipLable = (TextView) findViewById(R.id.ip_lable);
		portLable = (TextView) findViewById(R.id.port_lable);
		login = (Button) findViewById(R.id.login);
		passLable = (TextView) findViewById(R.id.pass_lable);
		ipAddress = (EditText) findViewById(R.id.ip_address);
		portNumber = (EditText) findViewById(R.id.port_number);
		passWord = (EditText) findViewById(R.id.password);

		// Created here and kept for onPause, which writes the same object back to disk.
		setting = new Properties();

		try {
			getFilesDir();
			// Reads remote.cfg from the app's private files directory; a missing file lands in the
			// FileNotFoundException branch, which fills in the default host and port.
			fis = openFileInput(FILE_NAME);
			setting.load(fis);
			fis.close();
			cfgString = setting.getProperty("ip");
			// Blank or absent keys fall back to the defaults, e.g. a file holding only pwd=1234
			// still yields the default address and port.
			if (cfgString == null || cfgString.equals("")) {
				ipAddress.setText("192.168.5.30");
			} else {
				ipAddress.setText(cfgString);
			}
			cfgString = setting.getProperty("port");
			if (cfgString == null || cfgString.equals("")) {
				portNumber.setText("32773");
			} else {
				portNumber.setText(cfgString);
			}
			cfgString = setting.getProperty("pwd");
			// The password has no default.
			passWord.setText(cfgString);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ipAddress.setText("192.168.5.30");
			portNumber.setText("32773");
		} catch (IOException e) {
			// On other read errors, fields not yet set keep whatever the layout gave them.
			e.printStackTrace();
		}

		ipLable.setText(R.string.ipaddress);
		portLable.setText(R.string.portnumber);
		passLable.setText(R.string.password);
		login.setText(R.string.login);
		login.setOnClickListener(new MyButtonListener());
	}

	private STBMobileControl mobileControl = null;
	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume so the click handler, which runs while the screen is resumed,
		// can use it; the cast needs the application object to be an STBMobileControl.
		mobileControl = (STBMobileControl)getApplicationContext();
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// MODE_PRIVATE replaces the file, so the three current field values become the whole
			// saved config for the next onCreate.
			fos = openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			setting.setProperty("ip", ipAddress.getText().toString());
			setting.setProperty("port", portNumber.getText().toString());
			setting.setProperty("pwd", passWord.getText().toString());
			setting.store(fos, null);
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is exit and Menu.FIRST+1 is about; onOptionsItemSelected matches on these
		// ids.
		menu.add(Menu.NONE, Menu.FIRST, 1, R.string.exit);
		menu.add(Menu.NONE, Menu.FIRST+1, 2, R.string.about);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == Menu.FIRST){
			MobileControlActivity.this.finish();
		}else if(item.getItemId() == Menu.FIRST+1){
			AlertDialog.Builder dialog = new AlertDialog.Builder(MobileControlActivity.this);
			dialog.setTitle(R.string.about);
			dialog.setMessage(R.string.nextstar_about_content);
			// The empty listener only lets the OK button dismiss the dialog.
			dialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Name of the private properties file that onCreate reads and onPause writes; the streams and
	 * Properties below are held as fields for the same pair.
	 */
	private final String FILE_NAME = "remote.cfg";
	FileOutputStream fos = null;
	FileInputStream fis = null;
	Properties setting = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class MyButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(!logining_flag){
				String ip = ipAddress.getText().toString();
				String port = portNumber.getText().toString();
				String pass = passWord.getText().toString();
				logining_flag = true;
				// A 15 ms vibration acknowledges the tap; Android requires the vibrate permission
				// for this call.
				Vibrator vibrator = (Vibrator)MobileControlActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(15);
				// The regex runs first, so parseInt never sees non-digits. For example, "70000"
				// passes the regex but fails the 65535 bound. connect is tried only when both
				// checks pass, and it must return 0 for success.
				if(port.matches("\\d{1,5}") && Integer.parseInt(port) <= 65535
						&& mobileControl.connect(ip, Integer.parseInt(port)) ==0 ){
					// The reply buffer holds 20 bytes.
					byte[] recvBuf = new byte[20];
					int len;
					String  buffer = "pass " + pass;
					mobileControl.send(buffer);
					len = mobileControl.recv(recvBuf);

					// A length of 0 or -1 counts as no reply: disconnect and report a connection
					// failure.
					if(len == 0 || len == -1) {
						logining_flag = false;
						mobileControl.disConnect();
						AlertDialog.Builder dialog = new AlertDialog.Builder(MobileControlActivity.this);
						dialog.setTitle(R.string.error);
						dialog.setMessage(R.string.connect_failed);
						dialog.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.show();
						return;
					}
					// Only OK in any letter case, such as "ok", counts as accepted.
					String recvString = new String(recvBuf,0,len);
					if(recvString.equalsIgnoreCase("OK")){
						logining_flag = false;
						Intent intent = new Intent();
						intent.setClass(MobileControlActivity.this,
								FullRemoteActivity.class);
						MobileControlActivity.this.startActivity(intent);
						// Finishing keeps the login screen off the back stack once connected.
						MobileControlActivity.this.finish();
					}else{
						// Any other reply is treated as a rejected password, and the connection is
						// dropped.
						logining_flag = false;
						mobileControl.disConnect();
						AlertDialog.Builder dialog = new AlertDialog.Builder(MobileControlActivity.this);
						dialog.setTitle(R.string.error);
						dialog.setMessage(R.string.wrong_password);
						dialog.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.show();
					}
				}else{
					// Reached for an invalid port or a nonzero connect result.
					logining_flag = false;
					AlertDialog.Builder dialog = new AlertDialog.Builder(MobileControlActivity.this);
					dialog.setTitle(R.string.error);
					dialog.setMessage(R.string.connect_failed);
					dialog.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();

				}
			}
		}
	}
}
