/*
 * Sends one-line text commands to a partner's remote service over a plain TCP socket.
 * callDxFunction looks up the partner's host and port in the ixpartner table, writes the request
 * line and, when asked, reads one reply line parsed into properties. regulate and getStatus build
 * their requests on it and turn the sold, reserved and available counts into a DXRemoteValues.
 */
package com.dx.ebillett;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.net.RemoteHttpProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class DXRemoteImpl implements DXRemote
{
	public DXRemoteValues regulate(long pid, int arrnr, int newAvailable) throws Exception
	{
		Properties props = callDxFunction(pid, (String.format("f22&arrnr=%d&nytt_ant_ledig=%d", arrnr, newAvailable)), true);
		
		// Integer.valueOf throws NumberFormatException if the reply lacks any of these three keys.
		return new DXRemoteValues(Integer.valueOf(props.getProperty("solgt")), Integer.valueOf(props.getProperty("reservert")), Integer.valueOf(props.getProperty("ledig")));
	}
	public DXRemoteValues getStatus(long pid, int arrnr) throws Exception
	{
		Properties props = callDxFunction(pid, String.format("f21&arrnr=%d&", arrnr), true);
		
		return new DXRemoteValues(Integer.valueOf(props.getProperty("solgt")), Integer.valueOf(props.getProperty("reservert")), Integer.valueOf(props.getProperty("ledig")));
	}
	public Properties callDxFunction(long pid, String request, boolean readResult) throws Exception
	{
		return callDxFunction(pid, request, readResult, 0);
	}
	public Properties callDxFunction(long pid, String request, boolean readResult, int timeout) throws Exception
	{
		List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class, "select ip_adresse, port from ixpartner where partner_id = ?", new Object[]{pid});
		if (objects == null || objects.size() == 0) throw new Exception("Finner ikke partner");
		String host = (String)objects.get(0).getValue("ip_adresse");
		Object strPort = objects.get(0).getValue("port");
		// A null or empty port column falls back to 89; any other value, string or numeric, is
		// parsed from its text form.
		if (strPort == null || strPort.equals("")) strPort = "89";
		int port = Integer.valueOf(strPort.toString());
		Socket socket = new Socket(host, port);
		try {
			// The timeout is given in seconds, so 10 becomes a 10000 ms read timeout; 0 or less
			// leaves it unset.
			if (timeout > 0) {
				socket.setSoTimeout(timeout * 1000);
			}
			PrintStream out = new PrintStream(socket.getOutputStream());
			out.println(request);
			// Calls that expect no reply return null here, and the finally block still closes the
			// socket.
			if (!readResult) return null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line = reader.readLine();
			Properties props = Util.parseParamString(line);
			String status = props.getProperty("status");
			// A reply with no status key is accepted; any status other than "ok" becomes the
			// exception message.
			if (status != null && !status.equals("ok")) throw new Exception(status);
			return props;
		} finally {
			socket.close();
		}
	}
	public static void main(String[] args) throws Exception
	{	
		DXRemote gammaRemote = RemoteHttpProxy.getInstance(DXRemote.class);
		Properties props = gammaRemote.callDxFunction(71, "fhl", true, 10);
		Enumeration<Object> keys = props.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			System.out.println(String.format("%s: %s", key.toString(), props.get(key)));
		}
	}
}
