/*
 * A mutable holder, so code in an anonymous class can replace a value owned by its enclosing
 * method.
 */
package com.dx.common;

/**
 * Holds a value that an inner class or a called method may replace.
 */
public class Reference<T> {

	public T ref;

	public Reference(T ref) {
		this.ref = ref;
	}
}
