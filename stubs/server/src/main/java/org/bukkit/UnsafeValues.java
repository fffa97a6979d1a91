// Stand-in for the server API (org.bukkit.UnsafeValues): the server's own conversions, here only the
// byte form of item stacks.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface UnsafeValues {

    byte[] serializeItem(ItemStack item);

    ItemStack deserializeItem(byte[] data);
}
