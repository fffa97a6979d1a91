// Stand-in of the server's internals (v26_3).
package org.bukkit.craftbukkit.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class CraftAttribute {
    public static Holder<Attribute> bukkitToMinecraftHolder(org.bukkit.attribute.Attribute attribute) { return null; }
}
