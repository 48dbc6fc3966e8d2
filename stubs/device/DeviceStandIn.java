/*
 * Stand-in for the temperature controller or recorder that TempMeter talks to over TCP. It is not
 * the device: it answers the two commands the app sends (AMI, RRD) from a register table, on
 * 127.0.0.1 only.
 *
 *   java stubs/device/DeviceStandIn.java <port> <model> [register file]
 *
 * A request is STX, "01" + command (RRD goes on with ",count,reg,reg,..."), a two-digit hex
 * checksum (low byte of the sum of the text) and CR LF. Register file lines read "0001=00FA"
 * (register = hex value); '#' starts a comment.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStandIn {

	private final String model;
	private final Map<Integer, Integer> registers = new ConcurrentHashMap<Integer, Integer>();
	private ServerSocket server = null;
	private Socket client = null;
	private volatile boolean running = false;
	private volatile int shortAnswers = 0;

	public DeviceStandIn(String model) {
		this.model = model;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java stubs/device/DeviceStandIn.java <port> <model> [register file]");
			System.exit(2);
		}
		DeviceStandIn device = new DeviceStandIn(args[1]);
		if (args.length > 2) device.loadRegisters(args[2]);
		device.start(Integer.parseInt(args[0]));
		System.out.println(args[1] + " stand-in listening on 127.0.0.1:" + device.getPort());
		Thread.currentThread().join();
	}

	public void loadRegisters(String path) throws IOException {
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			int comment = line.indexOf('#');
			if (comment >= 0) line = line.substring(0, comment);
			line = line.trim();
			if (line.isEmpty()) continue;
			String[] pair = line.split("=");
			setRegister(Integer.parseInt(pair[0].trim()), Integer.parseInt(pair[1].trim(), 16));
		}
	}

	public void setRegister(int register, int value) {
		registers.put(register, value & 0xFFFF);
	}

	/** Listens on 127.0.0.1; port 0 picks a free one. Connections are served one after another. */
	public void start(int port) throws IOException {
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		running = true;
		Thread acceptor = new Thread(() -> {
			while (running) {
				try (Socket socket = server.accept()) {
					client = socket;
					serve(socket);
				} catch (IOException e) {
					// closed by stop(), or the app went away: wait for the next connection
				}
			}
		}, "DeviceStandIn");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The next count RRD answers leave out their last value, as a device that answers short. */
	public void setShortAnswers(int count) {
		shortAnswers = count;
	}

	public int getShortAnswers() {
		return shortAnswers;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			if (server != null) server.close();
			if (client != null) client.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while (running && (b = in.read()) != -1) {
			if (b == 0x02) frame.reset();
			else if (b == '\n') {
				String request = frame.toString("ISO-8859-1").replace("\r", "");
				frame.reset();
				String answer = answer(request);
				out.write(("\u0002" + answer + checksum(answer) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				System.out.println("request " + request + " -> " + answer);
			} else frame.write(b);
		}
	}

	/** The answer's text (without STX, checksum and CR LF) to a request's text and checksum. */
	private String answer(String request) {
		String text = request.length() >= 2 ? request.substring(0, request.length() - 2) : "";
		String command = text.length() > 2 ? text.substring(2).split(",")[0] : "";
		boolean valid = request.length() >= 2 && checksum(text).equals(request.substring(request.length() - 2));

		if (valid && command.equals("AMI")) {
			// the space keeps the checksum apart from the model's digits
			return "01AMI,OK," + model + " ";
		}
		if (valid && command.equals("RRD")) {
			String[] fields = text.split(",");
			StringBuilder sb = new StringBuilder("01RRD,OK");
			int end = shortAnswers > 0 ? fields.length - 1 : fields.length;
			for (int i = 2; i < end; i++) {
				sb.append(String.format(",%04X", registers.getOrDefault(Integer.parseInt(fields[i]), 0)));
			}
			if (shortAnswers > 0) shortAnswers--;
			return sb.toString();
		}
		return "01" + command + ",NG";
	}

	private static String checksum(String text) {
		int sum = 0;
		for (int i = 0; i < text.length(); i++) sum += text.charAt(i);
		return String.format("%02X", sum & 0xFF);
	}
}
