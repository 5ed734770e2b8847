/*
 * Wraps the given values so that two keys built from equal values in the same order compare and
 * hash alike, e.g. new Key("a", 1) equals another new Key("a", 1).
 */
package com.dx.common;

import java.util.Arrays;

/**
 * A map key made of several values; equal when all values are equal.
 */
public class Key {

	private final Object[] values;

	public Key(Object... values) {
		this.values = values;
	}

	@Override
	public boolean equals(Object o) {
		// Arrays.equals is not deep, so nested arrays among the values compare by identity.
		return o instanceof Key && Arrays.equals(values, ((Key) o).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
