/*
 * Computes the added and removed elements once, in the constructor, using contains on each list;
 * an element present in both lists, at any count, is in neither result.
 */
package com.dx.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The difference between an old and a new list, elements matched with equals.
 */
public class Change<T> {

	public final List<T> added = new ArrayList<T>();
	public final List<T> removed = new ArrayList<T>();

	public Change(List<T> before, List<T> after) {
		for (T t : after) {
			if (!before.contains(t)) {
				added.add(t);
			}
		}
		for (T t : before) {
			if (!after.contains(t)) {
				removed.add(t);
			}
		}
	}
}
