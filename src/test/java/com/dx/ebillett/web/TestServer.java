/*
 * Starts, once per JVM, a Jetty server holding the application servlets plus a JDK HttpServer
 * acting as SMS gateway, both on loopback with ports the system picks. startServer first fixes
 * dx.settings, the file folders and sms_host, then initializes the database connection and
 * Velocity, and only after that builds the contexts. server, files and port are shared by all
 * tests, and url and customerFiles need start to have run first.
 */
package com.dx.ebillett.web;

import com.dx.common.Settings;
import com.dx.efestival.server.EfestivalPasswordSender;
import com.dx.efestival.server.ServerAcreditCard;
import com.dx.net.EBConnect;
import com.dx.net.RemoteObjectServlet;
import com.dx.reporting.ReportServlet;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.velocity.app.Velocity;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.thread.QueuedThreadPool;

/**
 * The server for tests: HttpServer's contexts on a free loopback port, the settings in a temporary
 * file with "port" pointing at it, the customer files in a temporary folder, and an SMS gateway in
 * this JVM that records the messages it is sent.
 */
public final class TestServer {
	/** Messages the SMS gateway got: the query parameters of each call. */
	public static final List<Map<String, String>> SMS = new CopyOnWriteArrayList<Map<String, String>>();
	/** The gateway answers a message to this number with an error text instead of a message id. */
	public static final String SMS_FAILING_NUMBER = "99999999";
	/**
	 * Null until the first start; the check in start makes later calls reuse it.
	 */
	private static Server server;
	private static Path files;
	/**
	 * Read back after server.start, because the connector was given port 0.
	 */
	private static int port;

	private TestServer() {
	}

	/** Starts the server once; every call points the settings server_host and port at it again. */
	public static synchronized void start() throws Exception {
		if (server == null) {
			startServer();
		}
		// Set on every call because a test may point port elsewhere, as HttpServerTest does for
		// its separate server process.
		Settings.getInstance().setValue("server_host", "127.0.0.1");
		Settings.getInstance().setValue("port", port);
	}

	private static void startServer() throws Exception {
		// A settings file given as a system property is kept; otherwise a temporary file, deleted
		// when the JVM exits, is named.
		if (System.getProperty("dx.settings") == null) {
			Path settings = Files.createTempFile("dx-settings", ".properties");
			settings.toFile().deleteOnExit();
			System.setProperty("dx.settings", settings.toString());
		}
		files = Files.createTempDirectory("dx-server-files");
		Settings.getInstance().setValue("customer_files", files.resolve("customerfiles").toString());
		Settings.getInstance().setValue("show_images", Files.createDirectories(files.resolve("showimg")).toString());
		// The gateway starts first so that sms_host can carry its port.
		Settings.getInstance().setValue("sms_host", "127.0.0.1:" + startSmsGateway());
		EBConnect.initialize();
		Properties velocity = new Properties();
		// NullLogChute turns Velocity's logging off.
		velocity.put("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
		Velocity.init(velocity);

		server = new Server();
		QueuedThreadPool threads = new QueuedThreadPool();
		// Daemon threads let the JVM exit after the tests without the server being stopped.
		threads.setDaemon(true);
		server.setThreadPool(threads);
		SocketConnector connector = new SocketConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		new Context(server, "/ebs", Context.SESSIONS).addServlet(new ServletHolder(new PageHandler()), "/*");
		new Context(server, "/pwd", Context.SESSIONS).addServlet(new ServletHolder(new EfestivalPasswordSender()), "/*");
		new Context(server, "/mcontrol", Context.SESSIONS).addServlet(new ServletHolder(new MControlServlet()), "/*");
		new Context(server, "/rmi", Context.SESSIONS).addServlet(new ServletHolder(new RemoteObjectServlet()), "/*");
		new Context(server, "/reports", Context.SESSIONS).addServlet(new ServletHolder(new ReportServlet()), "/*");
		new Context(server, "/acard", Context.SESSIONS).addServlet(new ServletHolder(new ServerAcreditCard()), "/*");
		new Context(server, "/whoami", Context.SESSIONS).addServlet(new ServletHolder(new ServerWhoAmI()), "/*");
		server.start();
		port = connector.getLocalPort();
	}

	/** The folder of the setting customer_files. */
	public static Path customerFiles() {
		return files.resolve("customerfiles");
	}

	public static String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	private static int startSmsGateway() throws Exception {
		com.sun.net.httpserver.HttpServer gateway = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/ebillett/send_sms.php", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			// The query is split by hand: each pair is cut at its first =, a pair without = gets
			// an empty value, and values are decoded as ISO-8859-1.
			for (String pair : URI.create(exchange.getRequestURI().toString()).getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.ISO_8859_1));
			}
			String reply;
			// The failing number gets an error text and is not recorded, so SMS holds accepted
			// messages only.
			if (SMS_FAILING_NUMBER.equals(query.get("tlf"))) {
				reply = "Ugyldig nummer";
			} else {
				SMS.add(query);
				// The answer is 1000 plus the count after adding, e.g. 1001 for the first accepted
				// message.
				reply = String.valueOf(1000 + SMS.size());
			}
			byte[] body = reply.getBytes(StandardCharsets.ISO_8859_1);
			// The length is sent up front because the whole body is already built.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		gateway.start();
		return gateway.getAddress().getPort();
	}
}
