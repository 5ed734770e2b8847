/*
 * Each thread lazily gets its own HashMap from class to object, so one thread's put is never seen
 * by another. get gives null for a class this thread has not put.
 */
package com.dx.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept per thread by their class, e.g. the AccessToken of the user a server thread works for.
 */
public class ThreadLocalMap {

	private static final ThreadLocal<Map<Class<?>, Object>> MAP = new ThreadLocal<Map<Class<?>, Object>>() {
		@Override
		protected Map<Class<?>, Object> initialValue() {
			return new HashMap<Class<?>, Object>();
		}
	};

	public static <T> T get(Class<T> type) {
		return type.cast(MAP.get().get(type));
	}

	public static <T> void put(Class<T> type, T value) {
		// Entries stay until they are replaced or the thread ends, so a pooled thread keeps them
		// between tasks.
		MAP.get().put(type, value);
	}
}
