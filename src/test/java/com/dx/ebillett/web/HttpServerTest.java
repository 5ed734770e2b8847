/*
 * Starts the shared test server, seeds one partner and one login user named after a per-run
 * prefix, and drives the /mcontrol, /ebs and /pwd paths over HTTP. One test instead launches
 * HttpServer.main in a separate JVM in a temporary directory on a free port, checks several paths,
 * and stops it by creating a file named stopp. Every request goes through get, read or post, and
 * all of them end in answer, which reads the body and checks the status code. cleanUp removes the
 * rows left by the tests by partner id.
 */
package com.dx.ebillett.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteHttpProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server (HttpServer.main in its own process) and its web paths, through HTTP on loopback. */
class HttpServerTest {
	/**
	 * nanoTime makes the prefix differ between runs, so seeded rows never clash with rows from
	 * earlier runs; it serves as partner name, username and name prefix.
	 */
	private static final String PREFIX = "i11web" + System.nanoTime();
	/**
	 * Set once in start from the key Database.execute returns; the tests and cleanUp scope their
	 * rows by it.
	 */
	private static long partnerID;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX);
		Database.execute("insert into ixusers (p_id, username, password) values (?, ?, ?)", partnerID, PREFIX, "hemmelig");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Messages and descriptions that point at persons or the partner go before the person
		// rows, and the partner row goes last.
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from melding where person_id in (select id from person where partner_id = ?)", partnerID);
		Database.execute("delete from melding_beskrivelse where partner_id = ?", partnerID);
		Database.execute("delete from person where partner_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void mcontrolWelcomesAKnownUserAndRefusesAWrongPassword() throws Exception {
		// Success and refusal both answer 200, so only the body text tells them apart; trim drops
		// surrounding whitespace in the reply.
		assertEquals("Velkommen " + PREFIX, post(TestServer.url("/mcontrol/"), PREFIX, "hemmelig", 200).trim());
		assertEquals("Ugyldig bruker eller passord", post(TestServer.url("/mcontrol/"), PREFIX, "feil", 200).trim());
		// The login is not taken from the address, where the password would show.
		get("/mcontrol/?user=" + PREFIX + "&password=hemmelig", 405);
	}

	@Test
	void ebsShowsADemonstrationShowsHallAndTheSeatsOfASectionAndRefusesUnknownPages() throws Exception {
		// Show 500 and section 501 are not seeded here, so the demonstration data must already be
		// present in the database.
		String show = get("/ebs/show.vm?show_id=500", 200);
		assertTrue(show.contains("<p>Sal: Storsalen (Standard)</p>") && show.contains("<a href=\"section.vm?show_id=500&amp;section_id=501\">Balkong</a>"), show);
		// The seat ids read as row and seat: prevlock 50601,50602 must show as "Rad 6, sete 1 2"
		// and start 50705 as "Rad 7, sete 5".
		String section = get("/ebs/section.vm?show_id=500&section_id=501&prevlock=50601,50602&start=50705", 200);
		assertTrue(section.contains("<p>16 seter</p>") && section.contains(": Rad 6, sete 1 2</p>") && section.contains(": Rad 7, sete 5</p>"), section);
		assertTrue(section.contains("<tr><th>Rad 7</th><td>1</td><td>2</td><td>3</td><td>4</td><td>5</td><td>6</td><td>7</td><td>8</td></tr>"), section);
		get("/ebs/finnes-ikke.vm", 404);
	}

	@Test
	void pwdSendsANewPasswordBySmsAndRefusesWrongInput() throws Exception {
		// The mobile number is checked again below in the melding row that the SMS leaves.
		long personID = Database.execute("insert into person (partner_id, fornavn, etternavn, mobil, status) values (?, 'Kari', 'Nordmann', '41234567', 'aktiv')", partnerID);
		assertEquals("<result><status>OK</status><message>Passord sendt</message></result>", get("/pwd/?user_id=" + personID + "&p_id=" + partnerID, 200));
		// The last recorded SMS is the one this request just sent; its text sits under the key
		// "melding".
		String text = TestServer.SMS.get(TestServer.SMS.size() - 1).get("melding");
		assertTrue(text.startsWith("Ditt nye passord er "), text);
		assertEquals(1, Database.count("select count(*) from melding where person_id = ? and mobil = '41234567'", personID));

		assertEquals("<result><status>NOK</status><message>Mangler user_id</message></result>", get("/pwd/?p_id=" + partnerID, 200));
		// The person exists but under a different partner id, so the lookup fails; errors still
		// come with status 200 and a NOK body.
		assertEquals("<result><status>NOK</status><message>Finner ikke bruker</message></result>", get("/pwd/?user_id=" + personID + "&p_id=" + (partnerID + 1), 200));
	}

	@Test
	void mainServesThePathsAndTheDemonstrationCustomerFilesLogsRequestsAndEndsWhenStoppAppears() throws Exception {
		// The child process runs in this directory, which needs a log folder and a link to the
		// project's stubs folder.
		Path dir = Files.createTempDirectory("dx-server");
		Files.createDirectory(dir.resolve("log"));
		Files.createSymbolicLink(dir.resolve("stubs"), Paths.get("stubs").toAbsolutePath());
		int port;
		// Binding port 0 lets the system pick a free port, which is then released so the child
		// server can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Path settings = Files.writeString(dir.resolve("settings.properties"), "port=" + port + "\n");
		// Class path entries are made absolute because the child's working directory is the
		// temporary one.
		String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
				.map(entry -> Paths.get(entry).toAbsolutePath().toString()).collect(Collectors.joining(File.pathSeparator));
		// Headless mode lets the child draw images without a display; dx.settings points it at the
		// file that holds the port.
		Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
				"-Ddx.settings=" + settings, "-cp", classPath, HttpServer.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		try {
			String base = "http://127.0.0.1:" + port;
			String whoami = null;
			// Polls for up to 100 tries 200 ms apart (about 20 s) while the process lives; a
			// refused connection means it is not listening yet, and any other failure ends the
			// test.
			for (int i = 0; i < 100 && whoami == null && server.isAlive(); i++) {
				try {
					whoami = read(base + "/whoami/", 200);
				} catch (ConnectException e) {
					Thread.sleep(200);
				}
			}
			// On failure the child's captured output becomes the message.
			assertEquals("127.0.0.1", whoami, () -> output(dir));
			assertEquals("Ugyldig bruker eller passord", post(base + "/mcontrol/", PREFIX, "feil", 200).trim());
			// A bad accreditation id still answers with an image, 400 pixels wide, that shows the
			// error.
			assertEquals(400, ImageIO.read(new URL(base + "/acard/?acredit_id=-1")).getWidth(), "the error drawn as a picture");
			read(base + "/rmi/", 405);
			// The accreditation desk finds the demonstration partner's layout archive.
			Settings.getInstance().setValue("port", port);
			assertTrue(RemoteHttpProxy.getInstance(RemoteCustomerFiles.class).exists(500, "/accreditation.lof"));
			TestServer.start();

			// The server watches for this file, exits with code 0 and deletes the file.
			Files.createFile(dir.resolve("stopp"));
			assertTrue(server.waitFor(15, TimeUnit.SECONDS), "the server ends within 15 s of the file stopp");
			assertEquals(0, server.exitValue());
			assertFalse(Files.exists(dir.resolve("stopp")));
			// The first file in the log folder must record the earlier request line.
			try (Stream<Path> logs = Files.list(dir.resolve("log"))) {
				String log = Files.readString(logs.findFirst().orElseThrow());
				assertTrue(log.contains("GET /whoami/"), log);
			}
		} finally {
			// Runs even when an assertion fails, so the child process never outlives the test.
			server.destroyForcibly();
		}
	}

	/**
	 * Returns the exception text instead of throwing, since it only builds an assertion message.
	 */
	private static String output(Path dir) {
		try {
			return Files.readString(dir.resolve("out.txt"));
		} catch (IOException e) {
			return e.toString();
		}
	}

	private static String get(String path, int status) throws Exception {
		return read(TestServer.url(path), status);
	}

	private static String read(String url, int status) throws Exception {
		return answer((HttpURLConnection) new URL(url).openConnection(), status);
	}

	/** Posts the login form as a client of /mcontrol does. */
	private static String post(String url, String user, String password, int status) throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("user", user);
		form.put("password", password);
		return answer((HttpURLConnection) IOUtil.doPost(new URL(url), form), status);
	}

	private static String answer(HttpURLConnection connection, int status) throws Exception {
		int code = connection.getResponseCode();
		// A non-200 response keeps its body on the error stream. The body is read before the
		// status check so that a wrong status reports what the server said; ISO-8859-1 turns each
		// byte into one character.
		try (InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			assertEquals(status, code, body);
			return body;
		}
	}
}
