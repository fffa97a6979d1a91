// Stand-in for the server API (org.bukkit.inventory.meta.components.UseCooldownComponent): the cooldown after use.
package org.bukkit.inventory.meta.components;

import org.bukkit.NamespacedKey;

public interface UseCooldownComponent {

    float getCooldownSeconds();

    void setCooldownSeconds(float cooldown);

    NamespacedKey getCooldownGroup();

    void setCooldownGroup(NamespacedKey group);
}
