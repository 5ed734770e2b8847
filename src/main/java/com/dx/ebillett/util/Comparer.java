package com.dx.ebillett.util;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for comparing two lists. This class accepts two lists, and finds out what items has been added,
 * removed and changed.
 *
 * @param <T> the type of the compared items
 */
public class Comparer <T extends Comparerable> {

	/**
	 * A list of all changed items.
	 */
	public ArrayList<T> changed = new ArrayList<T>();

	/**
	 * A list of all added items
	 */
	public ArrayList<T> added = new ArrayList<T>();

	/**
	 * A list of all removed items
	 */
	public ArrayList<T> removed = new ArrayList<T>();

	/**
	 * Create Comparer and do all the comparing.
	 * @param origList the original list
	 * @param newList the new list
	 */
	public Comparer(List<T> origList, List<T> newList) {
		// added and removed match items by equals, and removeAll drops every equal occurrence.
		added.addAll(newList);
		added.removeAll(origList);

		removed.addAll(origList);
		removed.removeAll(newList);

		// changed holds the newList version of each item found in both lists that isChanged
		// reports as different. With orig [1:a, 2:b] and new [2:c, 3:d], added is [3:d], removed
		// [1:a] and changed [2:c].
		for (int i = 0; i < origList.size(); i++ ) {
			T t = origList.get(i);
			// indexOf takes the first equal item if newList holds duplicates.
			int index = newList.indexOf(t);
			if (index >= 0) {
				T toCompare = newList.get(index);
				if (t.isChanged(toCompare)) {
					changed.add(toCompare);
				}
			}
		}
	}

	/**
	 * Equal by id only; isChanged compares s.
	 */
	private static class Test implements Comparerable {
		private int id;
		private String s;

		public Test(int id, String s) {
			this.id = id;
			this.s = s;
		}

		public boolean isChanged(Comparerable comparerable) {
			return !((Test) comparerable).s.equals(s);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Test test = (Test) o;

			if (id != test.id) return false;

			return true;
		}

		@Override
		public int hashCode() {
			return id;
		}

		@Override
		public String toString() {
			return s;
		}
	}
}
