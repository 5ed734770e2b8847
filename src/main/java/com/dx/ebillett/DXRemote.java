/*
 * regulate and getStatus take a partner id and arrnr and return seat counts. callDxFunction sends
 * a raw request, optionally with a timeout, and answers with Properties.
 */
package com.dx.ebillett;

import java.util.Properties;

/**
 * The server's line to a partner's own DX box office (the host and port of its ixpartner row).
 * Clients reach it through RemoteHttpProxy; DXRemoteImpl runs it.
 */
public interface DXRemote {
	DXRemoteValues regulate(long pid, int arrnr, int newAvailable) throws Exception;

	DXRemoteValues getStatus(long pid, int arrnr) throws Exception;

	Properties callDxFunction(long pid, String request, boolean readResult) throws Exception;

	Properties callDxFunction(long pid, String request, boolean readResult, int timeout) throws Exception;
}
