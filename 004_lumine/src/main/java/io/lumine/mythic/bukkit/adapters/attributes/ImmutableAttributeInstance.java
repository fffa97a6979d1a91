/*
 * Marker subtype of Bukkit's AttributeInstance that adds no members.
 */
package io.lumine.mythic.bukkit.adapters.attributes;

import org.bukkit.attribute.AttributeInstance;

public interface ImmutableAttributeInstance extends AttributeInstance {
}
