package com.dx.net;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's implementations of the remote interfaces: for interface X, one instance of XImpl in
 * the same package, made on first use. It exists only inside the server (RemoteObjectServlet makes
 * it), which is what isOnServer tells.
 */
public class RemoteObjectRepository {
	private static RemoteObjectRepository instance;
	private final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();

	public static synchronized RemoteObjectRepository getInstance() {
		if (instance == null) {
			instance = new RemoteObjectRepository();
		}
		return instance;
	}

	public static synchronized boolean isOnServer() {
		return instance != null;
	}

	public synchronized Object getObject(Class<?> remoteInterface) throws IllegalArgumentException {
		Object object = objects.get(remoteInterface);
		if (object == null) {
			try {
				Class<?> impl = Class.forName(remoteInterface.getName() + "Impl", true, remoteInterface.getClassLoader());
				if (!remoteInterface.isAssignableFrom(impl)) {
					throw new IllegalArgumentException(String.format("%s implementerer ikke %s", impl.getName(), remoteInterface.getName()));
				}
				object = impl.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(String.format("Finner ingen implementasjon av %s", remoteInterface.getName()), e);
			}
			objects.put(remoteInterface, object);
		}
		return object;
	}
}
