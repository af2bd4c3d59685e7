// Stand-in for the SAP start service's control socket, which this machine does not have. It is
// not that service: it listens on /tmp/.sapstream5<NN>13, reads each HTTP/1.0 POST with its SOAP
// body, and answers with a SOAP envelope naming the request's operation (<?xml first, the
// envelope's end tag ending a line), as the probe's PAPIPipe reads it.
//
// Start: java stubs/SapControlStandIn.java <instance number, two digits>

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SapControlStandIn {
	private static final Pattern OPERATION = Pattern.compile("<(?:[\\w-]+:)?Body[^>]*>\\s*<(?:[\\w-]+:)?([\\w.-]+)");
	private static final Pattern LENGTH = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)");

	public static void main(String[] args) throws Exception {
		Path path = Path.of("/tmp/.sapstream5" + args[0] + "13");
		Files.deleteIfExists(path);
		try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
			server.bind(UnixDomainSocketAddress.of(path));
			path.toFile().deleteOnExit();
			System.out.println("Listening on " + path);
			while (true) {
				try (SocketChannel channel = server.accept()) {
					answer(channel);
				} catch (IOException e) {
					System.out.println("Request failed: " + e.getMessage());
				}
			}
		}
	}

	private static void answer(SocketChannel channel) throws IOException {
		InputStream in = Channels.newInputStream(channel);
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0)
				throw new IOException("request ended in its headers");
			head.write(b);
		}
		Matcher length = LENGTH.matcher(head.toString(StandardCharsets.ISO_8859_1));
		int size = length.find() ? Integer.parseInt(length.group(1)) : 0;
		String request = new String(in.readNBytes(size), StandardCharsets.UTF_8);
		System.out.println("REQUEST: " + request);

		Matcher operation = OPERATION.matcher(request);
		String name = (operation.find() ? operation.group(1) : "Unknown") + "Response";
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SAPControl=\"urn:SAPControl\">"
				+ "<SOAP-ENV:Body><SAPControl:" + name + "></SAPControl:" + name + "></SOAP-ENV:Body>\n"
				+ "</SOAP-ENV:Envelope>\n";
		byte[] body = envelope.getBytes(StandardCharsets.UTF_8);
		String header = "HTTP/1.0 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + body.length + "\r\n\r\n";
		Channels.newOutputStream(channel).write((header + envelope).getBytes(StandardCharsets.UTF_8));
	}
}
