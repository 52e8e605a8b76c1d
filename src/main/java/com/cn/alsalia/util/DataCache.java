package com.cn.alsalia.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe cache that drops the least recently used entry beyond its capacity.
 */
public class DataCache<K, V> {
	private final Map<K, V> map;

	public DataCache(final int capacity) {
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized V objectForKey(K key) {
		return map.get(key);
	}

	/** A null value removes the entry. */
	public synchronized void putObjectForKey(K key, V value) {
		if (value == null)
			map.remove(key);
		else
			map.put(key, value);
	}

	public synchronized void clear() {
		map.clear();
	}
}
