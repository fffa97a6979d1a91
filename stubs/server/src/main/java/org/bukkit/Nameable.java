// Stand-in for the server API (org.bukkit.Nameable): something with an optional custom name.
package org.bukkit;

public interface Nameable {

    String getCustomName();

    void setCustomName(String name);
}
