/*
 * Serves RemoteObjectServlet from an embedded Jetty server on a free local port and calls it
 * through a RemoteHttpProxy for the Echo interface. The tests check that overloaded and varargs
 * methods reach their own implementation, and that a checked exception thrown on the server is
 * thrown at the caller with its message. startServer writes the host and the real port into a
 * temporary settings file as server_host and port.
 */
package com.dx.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dx.common.Settings;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

class RemoteCallTest {
	private static Server server;

	/** A remote interface, served by EchoImpl beside it. */
	public interface Echo {
		/**
		 * This overload and the next differ only in parameter type, so a call must carry which one
		 * was meant: 7L must reach this one.
		 */
		String echo(long value);

		String echo(String value);

		/**
		 * The varargs form must also arrive with its arguments in the array, not as separate
		 * parameters.
		 */
		String echo(String format, Object... args);

		void fail(String message) throws IOException;
	}

	public static class EchoImpl implements Echo {
		public String echo(long value) {
			return "long " + value;
		}

		public String echo(String value) {
			return "string " + value;
		}

		public String echo(String format, Object... args) {
			return String.format(format, args);
		}

		public void fail(String message) throws IOException {
			throw new IOException(message);
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		File settings = File.createTempFile("dx-settings", ".properties");
		settings.deleteOnExit();
		System.setProperty("dx.settings", settings.getPath());
		server = new Server();
		SocketConnector connector = new SocketConnector();
		connector.setHost("127.0.0.1");
		// Port 0 picks a free port; getLocalPort after start gives the one actually bound.
		connector.setPort(0);
		server.addConnector(connector);
		// Every path under /rmi goes to the servlet, with sessions enabled on the context.
		Context rmi = new Context(server, "/rmi", Context.SESSIONS);
		rmi.addServlet(new ServletHolder(new RemoteObjectServlet()), "/*");
		server.start();
		Settings.getInstance().setValue("server_host", "127.0.0.1");
		Settings.getInstance().setValue("port", connector.getLocalPort());
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	void overloadsAndVarargsReachTheirOwnMethod() {
		Echo echo = RemoteHttpProxy.getInstance(Echo.class);
		assertEquals("long 7", echo.echo(7L));
		assertEquals("string 7", echo.echo("7"));
		// The arguments 7 and x go into the varargs array, and the format turns them into the text
		// 7 and x.
		assertEquals("7 and x", echo.echo("%d and %s", 7, "x"));
	}

	@Test
	void theImplementationsExceptionIsThrownAtTheCaller() {
		// The remote IOException must arrive as the same type, not wrapped, and keep its message.
		IOException e = assertThrows(IOException.class, () -> RemoteHttpProxy.getInstance(Echo.class).fail("Finner ikke filen"));
		assertEquals("Finner ikke filen", e.getMessage());
	}
}
