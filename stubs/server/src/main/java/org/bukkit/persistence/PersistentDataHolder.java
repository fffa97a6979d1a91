// Stand-in for the server API (org.bukkit.persistence.PersistentDataHolder): something that carries a
// PersistentDataContainer.
package org.bukkit.persistence;

public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
