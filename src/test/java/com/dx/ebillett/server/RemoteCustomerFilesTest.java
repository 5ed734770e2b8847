/*
 * Exercises the remote file store for one partner, through the running test server, on its folder
 * under the customer files directory. The tests write, read, copy, check and delete a file, and
 * also check the file on disk. They show that paths leading out of the partner's folder and
 * missing files are refused with fixed messages, and that a logo can be stored and then found.
 */
package com.dx.ebillett.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RemoteCustomerFiles through the server, on the folder of the setting customer_files. */
class RemoteCustomerFilesTest {
	/**
	 * A partner number far from real ones, which changes from run to run, so that each run starts
	 * with an empty folder.
	 */
	private static final long PID = 900000 + System.nanoTime() % 100000;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	@Test
	void aFileIsWrittenReadBackCopiedAndDeleted() throws Exception {
		RemoteCustomerFiles files = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
		byte[] logo = "JPEG-logo".getBytes(StandardCharsets.US_ASCII);
		// The path is taken relative to the partner's folder, so the file lands at
		// customer_files/PID/images/showlogo1.jpg, as read straight from disk below.
		files.writeFile(PID, "/images/showlogo1.jpg", logo);

		assertArrayEquals(logo, Files.readAllBytes(TestServer.customerFiles().resolve(PID + "/images/showlogo1.jpg")));
		assertArrayEquals(logo, files.readFile(PID, "/images/showlogo1.jpg"));
		// The target is a bare file name and lands next to the source, in images; it is read back
		// with no leading slash, so both forms of path are accepted.
		files.copyFile(PID, "/images/showlogo1.jpg", "showlogo2.jpg");
		assertArrayEquals(logo, files.readFile(PID, "images/showlogo2.jpg"));
		files.deleteFile(PID, "/images/showlogo1.jpg");
		assertFalse(files.exists(PID, "/images/showlogo1.jpg"));
		assertTrue(files.exists(PID, "/images/showlogo2.jpg"));
	}

	@Test
	void pathsOutsideThePartnersFolderAndMissingFilesAreRefused() {
		RemoteCustomerFiles files = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
		// Both a step into the neighbouring partner's folder and a climb above the root are
		// refused with the same message.
		assertEquals("Ugyldig filsti", assertThrows(IOException.class, () -> files.readFile(PID, "../" + (PID + 1) + "/images/x.jpg")).getMessage());
		assertEquals("Ugyldig filsti", assertThrows(IOException.class, () -> files.writeFile(PID, "../../x.jpg", new byte[1])).getMessage());
		// A missing file is reported with the path as given, followed by ": No such file".
		assertEquals("/images/none.jpg: No such file", assertThrows(IOException.class, () -> files.readFile(PID, "/images/none.jpg")).getMessage());
	}

	@Test
	void thePartnerLogoIsStoredAndFound() throws Exception {
		RemoteCustomerFiles files = RemoteHttpProxy.getInstance(RemoteCustomerFiles.class);
		// A fresh partner number has no logo until changeLogo stores one.
		assertFalse(files.hasLogo(PID));
		files.changeLogo(PID, new byte[] { 1, 2, 3 });
		assertTrue(files.hasLogo(PID));
	}
}
