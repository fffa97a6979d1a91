// Stand-in of the server's internals (v1_20_R3).
package org.bukkit.craftbukkit.v1_20_R3.attribute;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class CraftAttribute {
    /**
     * Always null here; the server maps the Bukkit attribute to its own.
     */
    public static Attribute bukkitToMinecraft(org.bukkit.attribute.Attribute attribute) {
        return null;
    }
}
