/*
 * Picks items from a `WeightedCollection` at random, each with a chance proportional to its
 * weight: a random point within the collection's weight is drawn, and the item whose span contains
 * it is found by walking the items in order and subtracting each weight. Biased picks reshape the
 * random number before this walk. Multi-pick forms repeat the single pick, except
 * `getNonRepeating`, which removes each pick from a copy so no item comes back.
 */
package io.lumine.mythic.bukkit.utils.collections;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class WeightedSelector<T extends AWeightedItem> implements ISelector<T> {
	private Random random = new Random();

	public WeightedSelector() {
		this(new Random());
	}

	public WeightedSelector(long seed) {
		this(new Random(seed));
	}
	
	public WeightedSelector(Random random) {
		this.random = random;
	}

	@Override
	public T get(WeightedCollection<T> items) {
		// Example: for weights 1 and 3 the collection's weight is 4; a draw of 0.5 gives 2; since
		// 2 > 1, it drops to 1, and 1 <= 3 picks the second item.
		double weight = random.nextDouble() * items.getWeight();
		final List<T> itemsView = items.getView();
		
		if (itemsView.isEmpty()) return null;
		
		for (final T item : itemsView) {
			if (weight <= item.getWeight())
				return item;
			weight -= item.getWeight();
		}
		
		// Reached only when rounding leaves the point past the last span; the first item is then
		// returned.
		return itemsView.get(0);
	}
	
	@Override
    public T getBiased(WeightedCollection<T> items, double bias) {
		if (items.getView().isEmpty()) return null;
		
        double r = random.nextDouble();
        if (bias == 1) {
            // doing nothing
        } else if (bias <= 0) {
            // A bias of zero or less skips the draw and always returns the first item.
            return items.getView().get(0);
        } else {
            // A bias of 2 takes the square root, so a draw of 0.25 becomes 0.5, pushing picks
            // toward later items; a bias of 0.5 squares it, giving 0.0625 and favouring earlier
            // items.
            r = Math.pow(r, 1D / bias);
        }
        
        double weight = r * items.getWeight();

        for (T item : items.getView()) {
            if (weight <= item.getWeight()) {
                return item;
            }
            weight -= item.getWeight();
        }
        
        return items.getView().get(0);
    }
	
	@Override
	public Collection<T> getBiased(WeightedCollection<T> items, int count, double bias) {
		// A bias of 1 leaves the draw unchanged, so the plain multi-pick is used.
		if (bias == 1D) return get(items, count);

		List<T> itemList = Lists.newLinkedList();
		for (int i = 0; i < count; i++) {
			T item = getBiased(items, bias);
			// Null picks, which only happen when the collection is empty, are dropped, so the
			// result can be shorter than `count`.
			if (item != null) {
				itemList.add(item);
			}
		}
		
		return itemList;
	}

	@Override
	public Collection<T> get(WeightedCollection<T> items, int count) {
		List<T> itemList = Lists.newLinkedList();
		for (int i = 0; i < count; i++) {
			T item = get(items);
			if (item != null) {
				itemList.add(item);
			}
		}
		return itemList;
	}

	@Override
	public Collection<T> getNonRepeating(WeightedCollection<T> items, int count) {
		List<T> itemList = Lists.newLinkedList();
		List<T> itemsCopy = items.getCopy();
		// Lowering this by each picked weight keeps later draws inside the total of the items
		// still left in the copy.
		double maxWeight = items.getWeight();
		outer: for (int i = 0; i < count; i++) {
			// Stops early once every item has been taken, so the result never holds more items
			// than the collection.
			if (itemsCopy.isEmpty()) break;

			double weight = random.nextDouble() * maxWeight;
			for (Iterator<T> it = itemsCopy.iterator(); it.hasNext();) {
				T next = it.next();
				if (weight <= next.getWeight()) {
					itemList.add(next);
					maxWeight -= next.getWeight();
					it.remove();
					continue outer;
				}
				weight -= next.getWeight();
			}
		}
		return itemList;
	}

}
