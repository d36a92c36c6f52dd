import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the till's answer to the tablet's "autoconfig" broadcast (Sync.autoConfig): listens on UDP 4407
 * and answers each "autoconfig" to the sender's address, UDP 4408, with the server settings as JSON, encrypted as
 * etc/Crypto does (XOR with one byte taken from the key) under the same placeholder key its caller uses.
 * Run by stubs/autoconfig/start.sh inside a network namespace of its own, never on a real network.
 */
public class AutoconfigStub {
	static final String KEY = "<CRYPTO_KEY>";
	static final String ANSWER = "{\"HOST\":\"127.0.0.1\",\"PORT\":\"7707\",\"DATABASE\":\"PRIGEST\",\"USER\":\"root\",\"PASSWORD\":\"\"}";

	public static void main(String[] args) throws Exception {
		byte c = 0;
		for (byte b : KEY.getBytes()) c ^= b;
		c &= 0x7F;
		byte[] answer = ANSWER.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < answer.length; i++) answer[i] ^= c;
		try (DatagramSocket socket = new DatagramSocket(4407)) {
			System.out.println("autoconfig stand-in: listening on UDP 4407");
			byte[] buffer = new byte[2048];
			while (true) {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).trim();
				System.out.println("from " + request.getAddress().getHostAddress() + ": " + text);
				if ("autoconfig".equals(text)) {
					socket.send(new DatagramPacket(answer, answer.length, request.getAddress(), 4408));
				}
			}
		}
	}
}
