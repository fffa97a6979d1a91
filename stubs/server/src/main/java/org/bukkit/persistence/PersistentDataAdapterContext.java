// Stand-in for the server API (org.bukkit.persistence.PersistentDataAdapterContext): makes new, empty
// containers for complex data types.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {

    PersistentDataContainer newPersistentDataContainer();
}
