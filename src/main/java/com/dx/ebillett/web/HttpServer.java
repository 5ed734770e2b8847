/*
 * Starts the embedded Jetty web server that hosts the application's servlets. main first prepares
 * process-wide state: encoding properties, Setup, settings, customer files, application values,
 * EBConnect and Velocity. It then registers one servlet per context path and starts the server. A
 * background thread watches for a stop file and ends the process, and copyMissing and
 * configureLogging are helpers that main calls before the server starts.
 */
package com.dx.ebillett.web;

import com.dx.common.Settings;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.efestival.server.EfestivalPasswordSender;
import com.dx.efestival.server.ServerAcreditCard;
import com.dx.net.EBConnect;
import com.dx.net.RemoteObjectServlet;
import com.dx.reporting.ReportServlet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.velocity.app.Velocity;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.NCSARequestLog;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.handler.RequestLogHandler;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public class HttpServer {

	public static void main(String[] args) throws Exception {
		// These are set before any other setup code runs, so code that reads them later in this
		// process sees ISO-8859-1.
		System.setProperty("sun.jnu.encoding", "ISO-8859-1");
		System.setProperty("mail.mime.charset", "ISO-8859-1");
		Setup.initialize();
		Setup.getInstance();
		Settings.getInstance().setValue("cached", false);
		// The demonstration partner's customer files (stubs/customerfiles, when the server runs in the
		// suite's folder) go where the setting customer_files points; files already there are kept.
		copyMissing(Paths.get("stubs/customerfiles"), Paths.get(Settings.getInstance().getValue("customer_files", "/mnt/pay-ebillett-customerfiles")));
		Server server = new Server(Settings.getInstance().getValueAsInteger("port", 8080));
		
		configureLogging(server);
		
		EbillettApplicationValues ev = new EbillettApplicationValues("http_server", "");
		ev.setInstance(ev);
		
		EBConnect.initialize();
		LoadingPage.setSilent(true);

		// Shut down when a file named "stopp" appears in the working directory
		new Thread(new Runnable() {
			public void run() {
				File stopFile = new File("stopp");
				// The check runs every 5 seconds. The file is deleted before exit so that the next
				// start does not stop at once, and interrupts are ignored so polling continues.
				while (true) {
					if (stopFile.exists()) {
						stopFile.delete();
						System.exit(0);
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();


		Properties props = new Properties();
		props.put("runtime.log.logsystem.class",
				"org.apache.velocity.runtime.log.AvalonLogChute");
		// The static Velocity engine is initialised once, before any servlet is registered or the
		// server starts.
		Velocity.init( props );
		Context ctx = new Context(server, "/ebs", Context.SESSIONS);
		ctx.addServlet(new ServletHolder(new PageHandler()), "/*");
		Context smsCtx = new Context(server, "/pwd", Context.SESSIONS);
		smsCtx.addServlet(new ServletHolder(new EfestivalPasswordSender()), "/*");
		Context mcontrolCtx = new Context(server, "/mcontrol", Context.SESSIONS);
		mcontrolCtx.addServlet(new ServletHolder(new MControlServlet()), "/*");
		Context rmiContext = new Context(server, "/rmi", Context.SESSIONS);
		rmiContext.addServlet(new ServletHolder(new RemoteObjectServlet()), "/*");
		Context reportContext = new Context(server, "/reports", Context.SESSIONS);
		reportContext.addServlet(new ServletHolder(new ReportServlet()), "/*");
		Context accContext = new Context(server, "/acard", Context.SESSIONS);
		accContext.addServlet(new ServletHolder(new ServerAcreditCard()), "/*");
		Context whoamiContext = new Context(server, "/whoami", Context.SESSIONS);
		whoamiContext.addServlet(new ServletHolder(new ServerWhoAmI()), "/*");
		// start returns once the server is running, and its threads keep the process alive after
		// main ends.
		server.start();
	}
	
	private static void copyMissing(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			return;
		}
		// Files.walk lists a directory before its contents, so folders are created before their
		// files; the root maps to the destination itself, which is created if missing.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// The relative path is resolved as a string so the source and target may be on
				// different file systems; e.g. stubs/customerfiles/a/b.txt maps to a/b.txt under
				// the customer_files folder.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else if (!Files.exists(target)) {
					Files.copy(file, target);
				}
			}
		}
	}

	private static void configureLogging(Server server) {
		HandlerCollection handlers = new HandlerCollection();
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		RequestLogHandler requestLogHandler = new RequestLogHandler();
		
		server.addHandler(requestLogHandler);

        handlers.setHandlers(new Handler[] { contexts, new DefaultHandler() });
        
        // The yyyy_mm_dd part is replaced by the date, giving one file per day. Files older than
        // 90 days are removed, and lines are appended to an existing file in the non-extended
        // format with GMT times.
        NCSARequestLog requestLog = new NCSARequestLog("./log/jetty-yyyy_mm_dd.request.log");

        requestLog.setRetainDays(90);
        requestLog.setAppend(true);
        requestLog.setExtended(false);
        requestLog.setLogTimeZone("GMT");
        requestLogHandler.setRequestLog(requestLog);
	}

}
