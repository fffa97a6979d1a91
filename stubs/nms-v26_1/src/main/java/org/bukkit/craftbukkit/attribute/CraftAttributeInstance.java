// Stand-in of the server's internals (v26_1).
package org.bukkit.craftbukkit.attribute;

import java.util.Collection;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;

public class CraftAttributeInstance {
    public CraftAttributeInstance(AttributeInstance arg0, Attribute arg1) {
    }
    /**
     * Null here; the server returns a collection.
     */
    public Collection<AttributeModifier> getModifiers() {
        return null;
    }
    public AttributeModifier getModifier(NamespacedKey arg0) {
        return null;
    }
}
