/*
 * Calls DXRemote, obtained from RemoteHttpProxy, through TestServer to the partner's box office at
 * the address and port stored in ixpartner. Here that box office is a loopback socket server in
 * the test: it records the first line of each request and answers with the current reply. Each
 * test sets reply before its call and then checks the last recorded line.
 */
package com.dx.ebillett;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dx.db.Database;
import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** DXRemote through the server to a partner's DX box office, here a line server in the test. */
class DXRemoteTest {
	/**
	 * The server thread writes requests and the test thread reads them, hence a thread-safe list;
	 * reply is volatile for the same reason in the other direction.
	 */
	private static final List<String> requests = new CopyOnWriteArrayList<String>();
	private static volatile String reply;
	private static ServerSocket boxOffice;
	private static long partnerID;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		// Port 0 takes any free port on loopback; that port is stored in the partner row so calls
		// for partnerID reach this server.
		boxOffice = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (!boxOffice.isClosed()) {
				// One line is read and one reply written per connection, and then the socket
				// closes. Closing the ServerSocket makes accept throw; that is swallowed and the
				// loop ends on isClosed.
				try (Socket socket = boxOffice.accept()) {
					requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
					new PrintStream(socket.getOutputStream(), true).println(reply);
				} catch (Exception e) {
					// closed at the end
				}
			}
		});
		// A daemon thread cannot keep the JVM running after the tests.
		thread.setDaemon(true);
		thread.start();
		partnerID = Database.execute("insert into ixpartner (navn, ip_adresse, port) values ('DX-test', '127.0.0.1', ?)", boxOffice.getLocalPort());
	}

	@AfterAll
	static void stop() throws Exception {
		boxOffice.close();
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void statusAndRegulateSendTheirLineAndReadTheCounts() throws Exception {
		DXRemote dx = RemoteHttpProxy.getInstance(DXRemote.class);
		reply = "status=ok&solgt=12&reservert=3&ledig=85";
		// getTotalt sums the three counts of the reply: 12 + 3 + 85 = 100, and after regulate 12 +
		// 3 + 40 = 55.
		assertEquals(100, dx.getStatus(partnerID, 7).getTotalt());
		assertEquals("f21&arrnr=7&", requests.get(requests.size() - 1));

		reply = "status=ok&solgt=12&reservert=3&ledig=40";
		assertEquals(55, dx.regulate(partnerID, 7, 40).getTotalt());
		assertEquals("f22&arrnr=7&nytt_ant_ledig=40", requests.get(requests.size() - 1));
	}

	@Test
	void aStatusOtherThanOkAndAnUnknownPartnerReachTheCaller() {
		DXRemote dx = RemoteHttpProxy.getInstance(DXRemote.class);
		reply = "status=Ukjent arrangement";
		// A status other than "ok" comes back as an exception whose message is the status text.
		assertEquals("Ukjent arrangement", assertThrows(Exception.class, () -> dx.callDxFunction(partnerID, "f21&arrnr=8&", true, 5)).getMessage());
		// Partner -1 has no row, so the call fails before any line is sent.
		assertEquals("Finner ikke partner", assertThrows(Exception.class, () -> dx.getStatus(-1, 7)).getMessage());
	}
}
