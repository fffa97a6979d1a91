package io.lumine.mythic.bukkit.utils.terminable.composite;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;

/**
 * A terminable made of other terminables: binding adds to it, and closing it closes them all.
 */
public interface CompositeTerminable extends Terminable, TerminableConsumer {

	static CompositeTerminable create() {
		// The registry returned keeps its terminables and closes them together.
		return TerminableRegistry.create();
	}
}
