package com.dx.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Server side of RemoteHttpProxy: reads (interface, method name, parameter types, arguments),
 * calls the method on the interface's implementation from RemoteObjectRepository and writes back
 * a flag (true when thrown) and the result or the exception. The request may hold only the
 * classes that the remote interfaces pass: the project's own and the JDK's values, collections
 * and formats.
 */
public class RemoteObjectServlet extends HttpServlet {
	private static final ObjectInputFilter REQUEST_CLASSES = ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;java.text.*;sun.util.calendar.ZoneInfo;com.dx.**;!*");

	public RemoteObjectServlet() {
		RemoteObjectRepository.getInstance();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean thrown = false;
		Object result;
		try {
			ObjectInputStream in = new ObjectInputStream(request.getInputStream());
			in.setObjectInputFilter(REQUEST_CLASSES);
			Class<?> remoteInterface = Class.forName((String) in.readObject());
			String name = (String) in.readObject();
			Class<?>[] types = (Class<?>[]) in.readObject();
			Object[] args = (Object[]) in.readObject();
			Method method = remoteInterface.getMethod(name, types);
			result = method.invoke(RemoteObjectRepository.getInstance().getObject(remoteInterface), args);
		} catch (InvocationTargetException e) {
			thrown = true;
			result = e.getCause();
		} catch (Exception e) {
			thrown = true;
			result = e;
		}
		response.setContentType("application/x-java-serialized-object");
		byte[] reply;
		try {
			reply = serialize(thrown, result);
		} catch (NotSerializableException e) {
			reply = serialize(true, new RemoteException(String.format("Svaret kan ikke sendes: %s", e.getMessage())));
		}
		response.getOutputStream().write(reply);
	}

	private static byte[] serialize(boolean thrown, Object result) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buf);
		out.writeBoolean(thrown);
		out.writeObject(result);
		out.close();
		return buf.toByteArray();
	}
}
