/*
 * Checks TCPSocket against a local ServerSocket bound to a free port. A request queued before
 * start goes out as one frame once the socket connects. After the peer closes, a later request
 * makes the socket report the lost connection: the listener's connected callback gets a request
 * with error set.
 */
package com.beldelia.common.network;

import static com.beldelia.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.jupiter.api.Test;

import com.beldelia.common.srjson.SRJson;

/**
 * Plays the server for the socket that the Setup's server check uses.
 */
class TCPSocketTest {

	@Test
	void jsonRequestsAreFramedAndAServerThatClosesEndsTheConnection() throws Exception {
		ConcurrentLinkedQueue<TCPRequest> connects = new ConcurrentLinkedQueue<>();
		try (ServerSocket server = new ServerSocket(0)) {
			TCPSocket socket = new TCPSocket("localhost", server.getLocalPort());
			socket.setListener(new TCPRequestCallback() {
				@Override
				public boolean connected(TCPRequest request) {
					connects.add(request);
					return true;
				}

				@Override
				public boolean completed(TCPRequest request) {
					return true;
				}
			});
			SRJson json = new SRJson();
			json.add("CMD", "check");
			socket.add(json);
			socket.start();
			try (Socket peer = server.accept()) {
				DataInputStream in = new DataInputStream(peer.getInputStream());
				// The frame is an 8-byte id of 0, then a flag byte of 0, then the writeUTF text.
				// The JSON arrives with a rid field that the test did not add.
				assertEquals(0, in.readLong());
				assertEquals(0, in.readByte());
				assertEquals("{\"CMD\":\"check\",\"rid\":0}", in.readUTF());
			}
			// The accepted peer is already closed here, so sending this one-byte request fails and
			// the connected callback records a request whose error is set.
			TCPRequest request = new TCPRequest();
			request.bytes = new byte[] { 1 };
			socket.add(request);
			// Polls for up to 5 s, since the failure is reported from the socket's own thread.
			waitFor("the lost connection", 5000, () -> connects.stream().anyMatch(r -> r.error));
		}
	}
}
