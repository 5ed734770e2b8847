/*
 * Server-side calls on a partner's files. Every call takes the partner id, and the file calls also
 * take a path in that partner's folder; failures surface as IOException. copyFile takes a second
 * name, changeLogo and hasLogo deal with the partner logo, and getShowLogoURL gives an address
 * string for a show.
 */
package com.dx.ebillett.server;

import java.io.IOException;

/**
 * A partner's files in the server's customer-file store (show logos, ticket advertisement,
 * accreditation layouts) and its partner logo. Paths are relative to the partner's folder.
 */
public interface RemoteCustomerFiles {
	void writeFile(long partnerID, String path, byte[] content) throws IOException;

	byte[] readFile(long partnerID, String path) throws IOException;

	boolean exists(long partnerID, String path) throws IOException;

	void deleteFile(long partnerID, String path) throws IOException;

	void copyFile(long partnerID, String path, String newName) throws IOException;

	void changeLogo(long partnerID, byte[] content) throws IOException;

	boolean hasLogo(long partnerID) throws IOException;

	String getShowLogoURL(long partnerID, long showID) throws IOException;
}
