package io.lumine.mythic.bukkit.utils.collections;

/**
 * An item that can be picked by weight from a {@link WeightedCollection}.
 */
public abstract class AWeightedItem {

	protected double weight;

	public AWeightedItem(double weight) {
		this.weight = weight;
	}

	public double getWeight() {
		return weight;
	}

	/**
	 * The collection adds an item's weight once, when the item is added, so changing it afterwards
	 * leaves that collection's total stale.
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}
}
