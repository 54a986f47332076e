package dk.melvivan.getit.controller;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache whose entries carry a size given when they are put. While the sizes add up to more
 * than maxSize, the least recently used entries are dropped.
 */
public class SizedLruCache<K, V> {

    private final LinkedHashMap<K, V> values = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<K, Integer> sizes = new LinkedHashMap<>();
    private final int maxSize;
    private int size;

    public SizedLruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized V getValue(K key) {
        return values.get(key);
    }

    public synchronized void put(K key, V value, int size) {
        remove(key);
        values.put(key, value);
        sizes.put(key, size);
        this.size += size;
        Iterator<K> eldest = values.keySet().iterator();
        while (this.size > maxSize && eldest.hasNext()) {
            this.size -= sizes.remove(eldest.next());
            eldest.remove();
        }
    }

    public synchronized void remove(K key) {
        if (values.remove(key) != null) {
            size -= sizes.remove(key);
        }
    }
}
