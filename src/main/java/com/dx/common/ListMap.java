/*
 * Keeps two HashMaps in step: put adds a value to its key's list and records the reverse link,
 * remove drops a key together with the reverse links of its values, and clear empties both.
 */
package com.dx.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps each key to a list of values and each value back to its key.
 */
public class ListMap<K, V> {

	private final Map<K, List<V>> lists = new HashMap<K, List<V>>();
	private final Map<V, K> keys = new HashMap<V, K>();

	/** Makes the key known with an empty list. */
	public void put(K key) {
		if (!lists.containsKey(key)) {
			lists.put(key, new ArrayList<V>());
		}
	}

	public void put(K key, V value) {
		put(key);
		lists.get(key).add(value);
		keys.put(value, key);
	}

	public void put(K key, List<V> values) {
		for (V value : values) {
			put(key, value);
		}
		// The key becomes known even when the given list is empty.
		put(key);
	}

	/** The values of the key, or null when the key is unknown. */
	public List<V> get(Object key) {
		// Gives the internal list itself, so a value added through it is not recorded in the
		// reverse map.
		return lists.get(key);
	}

	public K getKey(V value) {
		return keys.get(value);
	}

	/** Every value of every key. */
	public Set<V> values() {
		// The LinkedHashSet drops a value listed under several keys and keeps each list's order,
		// while the order of the keys follows the HashMap.
		Set<V> values = new LinkedHashSet<V>();
		for (List<V> list : lists.values()) {
			values.addAll(list);
		}
		return values;
	}

	public void remove(K key) {
		List<V> values = lists.remove(key);
		if (values != null) {
			for (V value : values) {
				keys.remove(value);
			}
		}
	}

	public void clear() {
		lists.clear();
		keys.clear();
	}
}
