package com.dx.net;

import com.dx.common.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;

/**
 * Hands out objects of a remote interface whose calls run on the server: each call is sent as
 * serialized (interface, method name, parameter types, arguments) to http://host:port/rmi/, where
 * RemoteObjectServlet runs it. The reply is the result, or the exception, which is thrown here.
 * The server is read from the settings server_host and port on each call.
 */
public class RemoteHttpProxy implements InvocationHandler {
	private final Class<?> remoteInterface;

	private RemoteHttpProxy(Class<?> remoteInterface) {
		this.remoteInterface = remoteInterface;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> remoteInterface) {
		return (T) Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class<?>[] { remoteInterface }, new RemoteHttpProxy(remoteInterface));
	}

	public static String getHost() {
		return Settings.getInstance().getValue("server_host", "127.0.0.1");
	}

	public static int getPort() {
		return Settings.getInstance().getValueAsInteger("port", 8080);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			// equals, hashCode and toString are answered locally.
			if (method.getName().equals("equals")) {
				return proxy == args[0];
			}
			return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "RemoteHttpProxy[" + remoteInterface.getName() + "]";
		}
		Object[] reply;
		try {
			reply = call(method, args);
		} catch (IOException | ClassNotFoundException e) {
			throw thrown(method, new RemoteException(String.format("Kan ikke kalle %s på serveren %s:%d", method.getName(), getHost(), getPort()), e));
		}
		if (Boolean.TRUE.equals(reply[0])) {
			throw thrown(method, (Throwable) reply[1]);
		}
		return reply[1];
	}

	private Object[] call(Method method, Object[] args) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(buf);
		out.writeObject(remoteInterface.getName());
		out.writeObject(method.getName());
		out.writeObject(method.getParameterTypes());
		out.writeObject(args == null ? new Object[0] : args);
		out.close();
		HttpURLConnection connection = (HttpURLConnection) new URL(String.format("http://%s:%d/rmi/", getHost(), getPort())).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
			connection.setFixedLengthStreamingMode(buf.size());
			try (OutputStream os = connection.getOutputStream()) {
				buf.writeTo(os);
			}
			try (InputStream in = connection.getInputStream(); ObjectInputStream oin = new ObjectInputStream(in)) {
				return new Object[] { oin.readBoolean(), oin.readObject() };
			}
		} finally {
			connection.disconnect();
		}
	}

	/** The exception as the caller may receive it: as it is when the method allows it, else wrapped unchecked. */
	private static Throwable thrown(Method method, Throwable t) {
		if (t instanceof RuntimeException || t instanceof Error) {
			return t;
		}
		for (Class<?> declared : method.getExceptionTypes()) {
			if (declared.isInstance(t)) {
				return t;
			}
		}
		return new UndeclaredThrowableException(t, t.getMessage());
	}
}
