/*
 * Immutable holder of a key and a value, made only through the static of factory; neither part is
 * checked for null.
 */
package io.lumine.mythic.bukkit.utils.metadata;

/**
 * Two values held together.
 */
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
		return this.key;
	}

	public V getValue() {
		return this.value;
	}
}
