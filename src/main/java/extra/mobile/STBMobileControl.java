/*
 * Holds the one UDP socket and target address through which the app talks to the chosen set-top
 * box. As the Application subclass it is a single instance that activities reach through
 * getApplicationContext. connect must run before send or recv, and disConnect closes the socket so
 * a later connect starts fresh.
 */
package extra.mobile;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * @brief This class provides the communication interface between the remote control and the STB.
  */

public class STBMobileControl extends Application {
	private static final String TAG = "RCU";

	private InetAddress serverAddress = null;
	private int serverPort = 0;
	private DatagramSocket socket = null;

	/**
	 * Connect to server.
	 * @param[in] ip_address The ip address of the server.
	 * @param[in] port The port of the server.
	 * @return 0, or -1 when the address can't be resolved or the socket can't be made.
	 */
	public int connect(String ip_address, int port)
	{
		// Closing first means repeated connects do not leave earlier sockets open; a failed
		// address lookup is printed and gives -1.
		disConnect();

		serverPort = port;

		try{
			// The system picks the local port for this unbound datagram socket; recv listens on
			// this same socket, so replies must come back to that port.
			socket = new DatagramSocket();

			serverAddress = InetAddress.getByName(ip_address);

		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		} catch (SocketException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/** The box that connect set, the one peer the remotes' file server serves. */
	public InetAddress getServerAddress() {
		return serverAddress;
	}

	/** The phone's Wi-Fi IPv4 address as dotted text, where the box reaches the phone. */
	public String getLocalAddress() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
	}

	/**
	 * Disconnect to server.
	 * @return always 0.
	 */
	public int disConnect()
	{
		if (socket != null) {
			socket.close();
			socket = null;
		}

		return 0;
	}

	/**
	 * Send data to STB.
	 * @param[in] buf The string need to be sent to server.
	 * @return always true; send errors are only logged.
	 */
	public boolean send(String buf)
	{
		
		// The string is encoded with the platform default charset and sent to the address and port
		// stored by connect.
		DatagramPacket sendPacket = new DatagramPacket(buf.getBytes(), buf.getBytes().length, serverAddress, serverPort);
		
		try {
			socket.send(sendPacket);
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		return true;
	}

	/**
	 * Receive data from STB.
	 * @param[in] buf The buffer that receives the data from server.
	 * @return the count of byte that received, 0 on timeout or error, -1 if not connected.
	 */
	public int recv(byte[] buf)
	{
		int recvCount = 0;
		DatagramPacket recvPacket = new DatagramPacket(buf, buf.length);
		
		try {
			if (socket == null) {
				Log.e(TAG, "Receive socket is null");
				return -1;
			}
			
			// The 1000 ms timeout is set on every call, so each recv blocks for about a second at
			// most.
			socket.setSoTimeout(1000);
			socket.receive(recvPacket);
			recvCount = recvPacket.getLength();
		} catch (SocketTimeoutException e) {
		} catch (IOException e) {
			System.out.println("Receive data from STB IOException!");
		}
			
		return recvCount;
	}

}
