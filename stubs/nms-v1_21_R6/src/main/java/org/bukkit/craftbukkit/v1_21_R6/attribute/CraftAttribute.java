// Stand-in of the server's internals (v1_21_R6).
package org.bukkit.craftbukkit.v1_21_R6.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import org.bukkit.attribute.Attribute;

public class CraftAttribute {
    /**
     * Null here; CraftBukkit returns the attribute's registry holder.
     */
    public static Holder<AttributeBase> bukkitToMinecraftHolder(Attribute arg0) {
        return null;
    }
}
