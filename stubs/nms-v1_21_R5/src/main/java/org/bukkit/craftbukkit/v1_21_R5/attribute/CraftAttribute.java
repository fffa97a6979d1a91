// Stand-in of the server's internals (v1_21_R5).
package org.bukkit.craftbukkit.v1_21_R5.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeBase;

public class CraftAttribute {
    /**
     * This always gives null, while CraftBukkit returns the matching server attribute holder.
     */
    public static Holder<AttributeBase> bukkitToMinecraftHolder(org.bukkit.attribute.Attribute attribute) {
        return null;
    }
}
