/*
 * Loads the connected partner's accreditation layout file from the remote customer file service
 * and keeps its bytes in memory as a zip archive. getInputStream reads one entry from those bytes
 * by exact name and returns it as an in-memory stream, or null when no entry matches. findLayout
 * caches a single instance and replaces it when the connected partner id changes.
 */
package com.dx.efestival.accreditation;

import com.dx.common.IOUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.server.RemoteCustomerFiles;
import com.dx.net.RemoteHttpProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AccreditationLayout {
	private static final String ACCREDITATION_LAYOUT = "/accreditation.lof";
	private static AccreditationLayout instance;
	private byte[] content;
	private long partnerId;

	public AccreditationLayout() throws IOException {
		RemoteCustomerFiles customerFiles = RemoteHttpProxy
				.getInstance(RemoteCustomerFiles.class);
		long pid = Connection.getInstance().getPartner().getPartnerID();
		partnerId = pid;
		// Throws an IOException when the partner has no layout file, so no instance is built
		// without content.
		if (customerFiles.exists(pid, ACCREDITATION_LAYOUT)) {			
			content = customerFiles.readFile(pid, ACCREDITATION_LAYOUT);			
		} else {
			throw new IOException("Kan ikke finne layout");
		}
	}
	
	public InputStream getInputStream(String file) throws IOException {
		// Each call opens a fresh zip stream over the same bytes, so calls do not affect each
		// other.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
		ZipInputStream zin = new ZipInputStream(inputStream);
		for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin
		.getNextEntry()) {
			if (entry.getName().equals(file)) {				
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				IOUtil.copy(zin, output);
				zin.closeEntry();
				return new ByteArrayInputStream(output.toByteArray());
			}			
		}		
		return null;
	}
	
	/**
	 * Created on first use and then reused while the same partner is connected. If creation
	 * throws, nothing is cached, so the next
	 * call tries again.
	 */
	public static AccreditationLayout findLayout() throws IOException {
		if (instance == null
				|| instance.partnerId != Connection.getInstance().getPartner().getPartnerID()) {
			instance = new AccreditationLayout();
		}
		return instance;
	}
}
