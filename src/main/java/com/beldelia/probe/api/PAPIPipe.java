/*
 * Relays a request to a per-instance control endpoint and returns the XML reply as one string. get
 * splits the input into a two-character instance and the request body, logs both directions, and
 * picks a Windows named pipe or a Unix domain socket by platform. The pipe path writes the raw
 * request, while the socket path first wraps it in an HTTP/1.0 POST; both readers drop everything
 * before the first line starting with "<?xml" and stop at the line that ends the SOAP envelope.
 * Short input and connection failures come back as strings prefixed with "Error:" instead of
 * exceptions.
 */
package com.beldelia.probe.api;

import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.SRCloser;
import com.beldelia.common.utils.SRFileLogger;
import com.beldelia.common.utils.Utils;

import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Scanner;

public class PAPIPipe {
    public String get(String data) {
        // Input shorter than 100 characters is rejected before any substring call, so the index
        // arithmetic below cannot run out of range.
        if (data.length() < 100)
            return "Error:Incorrect arguments";

        // Characters 0 and 1 name the instance and the character at index 2 is skipped, so for
        // input "01|<?xml..." the instance is "01" and the request starts at "<?xml".
        String instance = data.substring(0, 2);
        String request = data.substring(3);

        Debugger.print("PIPE:" + request);

        log("RECEIVED:" + request);

        String result = "";

        if (Utils.isWindows()) {
            result = readWindowsPipe(instance, request);
        } else {
            result = readSocket(instance, request);
        }

        log("RESPONSE:" + result);
        return result;
    }

    private void log(String l) {
        SRFileLogger.logDaily("PIPE", l);
    }

    private String readWindowsPipe(String instance, String request) {
        String pipeName = "//./pipe/sapcontrol_" + instance;

        String stream = "";
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(pipeName, "rw");
            raf.write(request.getBytes(StandardCharsets.UTF_8));

            boolean started = false;
            String line = "";
            // Lines before the XML declaration are skipped and kept lines are joined without
            // newlines; the loop also ends when readLine returns null at end of stream, keeping
            // whatever was gathered.
            do {
                line = raf.readLine();
                if (line != null && line.startsWith("<?xml"))
                    started = true;

                if (started && line != null)
                    stream += line;

            }
            while (line != null && !line.endsWith("</SOAP-ENV:Envelope>"));
        }
        catch (Exception e) {
            Debugger.error(e);
            // Any partial reply collected so far is discarded and replaced by the error text.
            stream = "Error:" + e.getMessage();
        }
        finally {
            SRCloser.close(raf);
        }

        return stream;
    }

    private String readSocket(String instance, String request) {
        // The instance is embedded in the socket name, e.g. instance "00" gives
        // "/tmp/.sapstream50013".
        String socketPath = "/tmp/.sapstream5" + instance + "13";
        SocketChannel ch = null;
        try {
            UnixDomainSocketAddress address = UnixDomainSocketAddress.of(Path.of(socketPath));
            ch = SocketChannel.open(StandardProtocolFamily.UNIX);
            ch.connect(address);

            toStream(ch, request);
            return fromStream(ch);
        } catch (Exception e) {
            Debugger.error(e.getMessage() + " > " + socketPath);
            return  "Error:" + e.getMessage() + " > " + socketPath;
        }
        finally {
            SRCloser.close(ch);
        }
    }

    private void toStream(SocketChannel ch, String request) throws Exception {
        byte[] body = request.getBytes(StandardCharsets.UTF_8);
        // Content-Length uses the UTF-8 byte count of the body rather than its character count, so
        // requests with multi-byte characters are sized correctly.
        String httpData = "POST / HTTP/1.0\r\n" + "Content-Type: text/xml; charset=utf-8\r\n" +
                "Content-Length: " + body.length + "\r\n" + "SOAPAction: \"\"" + "\r\n\r\n";

        ByteBuffer buffer = ByteBuffer.allocate(httpData.getBytes(StandardCharsets.UTF_8).length + body.length);
        buffer.put(httpData.getBytes(StandardCharsets.UTF_8));
        buffer.put(body);
        buffer.flip();

        // A channel write may send only part of the buffer, so writing repeats until nothing
        // remains.
        while (buffer.hasRemaining()) {
            ch.write(buffer);
        }
    }

    private String fromStream(SocketChannel ch) throws Exception {
        // The HTTP status line and headers are skipped because collection starts only at the first
        // line beginning with "<?xml".
        Scanner scanner = new Scanner(ch, StandardCharsets.UTF_8);
        StringBuilder resultBuilder = new StringBuilder();
        String line;
        boolean started = false;
        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            if (line != null && line.startsWith("<?xml"))
                started = true;

            if (started)
                resultBuilder.append(line);

            if (line == null || line.endsWith("</SOAP-ENV:Envelope>"))
                break;
        }
        // Closing the Scanner also closes the channel, since the channel is the Scanner's source.
        scanner.close();
        return resultBuilder.toString();
    }
}
