package io.lumine.mythic.bukkit.utils.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Items with weights, and the sum of those weights.
 */
public class WeightedCollection<T extends AWeightedItem> {

	private final List<T> items = new ArrayList<>();
	/**
	 * A running sum kept by add and never recomputed; it does not follow later setWeight calls on
	 * items.
	 */
	private double weight = 0;

	public void add(T item) {
		this.items.add(item);
		this.weight += item.getWeight();
	}

	public double getWeight() {
		return weight;
	}

	/**
	 * A read-only view of the items.
	 */
	public List<T> getView() {
		// The view follows later adds, but it cannot be used to change the list.
		return Collections.unmodifiableList(items);
	}

	/**
	 * A new mutable list of the items.
	 */
	public List<T> getCopy() {
		return new ArrayList<>(items);
	}
}
