/*
 * Declares single and counted picks from a WeightedCollection; how weights, bias and count are
 * used is left to each implementation.
 */
package io.lumine.mythic.bukkit.utils.collections;

import java.util.Collection;

/**
 * Picks items out of a weighted collection.
 */
public interface ISelector<T extends AWeightedItem> {

	T get(WeightedCollection<T> items);

	T getBiased(WeightedCollection<T> items, double bias);

	Collection<T> getBiased(WeightedCollection<T> items, int count, double bias);

	Collection<T> get(WeightedCollection<T> items, int count);

	Collection<T> getNonRepeating(WeightedCollection<T> items, int count);
}
