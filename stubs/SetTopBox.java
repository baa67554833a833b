/*
 * Stand-in for the set-top box, which is a device and is not rebuilt here. A UDP server on port
 * 32773 (or the port it is given) for one or more boxes, each given as name:customerId:
 *   MOBILE_SCAN      -> STB_RESPOND:<name>:<customer id>, once for each box
 *   pass <password>  -> OK when the password matches, WRONG when it does not
 *   anything else    -> printed as a command and kept for a caller that asks (the tests)
 * Each line typed on standard input goes to the phone that spoke last, e.g. input:hello.
 * Run: java stubs/SetTopBox.java [port] [password] [name:customerId ...]
 * (defaults: 32773, an empty password, one box Box:0)
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SetTopBox extends Thread {
	private final DatagramSocket socket;
	private final String password;
	private final List<String> boxes;
	private final BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
	private volatile SocketAddress lastPhone = null;

	public SetTopBox(int port, String password, String... boxes) throws SocketException {
		socket = new DatagramSocket(port);
		this.password = password;
		this.boxes = Arrays.asList(boxes);
		setDaemon(true);
	}

	public void run() {
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			String text = new String(packet.getData(), 0, packet.getLength());
			lastPhone = packet.getSocketAddress();
			if (text.equals("MOBILE_SCAN")) {
				for (String box : boxes) {
					sendToPhone("STB_RESPOND:" + box);
				}
			} else if (text.startsWith("pass ")) {
				sendToPhone(text.substring(5).equals(password) ? "OK" : "WRONG");
			} else {
				System.out.println("command: " + text);
				commands.add(text);
			}
		}
	}

	/** Sends text to the phone that spoke last; returns false when no phone has spoken yet. */
	public boolean sendToPhone(String text) {
		SocketAddress to = lastPhone;
		if (to == null) {
			return false;
		}
		try {
			socket.send(new DatagramPacket(text.getBytes(), text.getBytes().length, to));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The next command received, or null when none arrives within timeoutMillis. */
	public String nextCommand(long timeoutMillis) throws InterruptedException {
		return commands.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public void close() {
		socket.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 32773;
		String password = args.length > 1 ? args[1] : "";
		String[] boxes = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[] { "Box:0" };
		SetTopBox box = new SetTopBox(port, password, boxes);
		box.start();
		System.out.println("box listening on UDP port " + port + " as " + Arrays.toString(boxes));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println(box.sendToPhone(line) ? "sent: " + line : "no phone has spoken yet");
		}
		box.close();
	}
}
