/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons;

/** Immutable pair of two values. */
public final class Pair<K, V> {

    private final K key;
    private final V value;

    private Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Pair<K, V> of(K key, V value) {
        return new Pair<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
