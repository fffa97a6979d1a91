// Stand-in for the server API (an item stack's data components): kept in the item's meta, the kinds that
// the meta already has (damage, max damage, repair cost, glint, stack size, unbreakable) read and written
// through it.
package io.lumine.stub.server;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;

public final class StubDataComponents {

    private static final Object PRESENT = Boolean.TRUE;

    private StubDataComponents() {
    }

    private static String key(DataComponentType type) {
        return "data:" + type.getKey().asString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(ItemStack stack, DataComponentType type) {
        if (!stack.hasItemMeta()) {
            return null;
        }
        StubItemMeta meta = (StubItemMeta) stack.getItemMeta();
        if (type == DataComponentTypes.DAMAGE) {
            return meta.hasDamage() ? (T) Integer.valueOf(meta.getDamage()) : null;
        } else if (type == DataComponentTypes.MAX_DAMAGE) {
            return meta.hasMaxDamage() ? (T) Integer.valueOf(meta.getMaxDamage()) : null;
        } else if (type == DataComponentTypes.REPAIR_COST) {
            return meta.hasRepairCost() ? (T) Integer.valueOf(meta.getRepairCost()) : null;
        } else if (type == DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE) {
            return (T) meta.getEnchantmentGlintOverride();
        } else if (type == DataComponentTypes.MAX_STACK_SIZE) {
            return meta.hasMaxStackSize() ? (T) Integer.valueOf(meta.getMaxStackSize()) : null;
        } else if (type == DataComponentTypes.UNBREAKABLE) {
            return meta.isUnbreakable() ? (T) PRESENT : null;
        }
        return (T) meta.extra.get(key(type));
    }

    public static boolean has(ItemStack stack, DataComponentType type) {
        return get(stack, type) != null;
    }

    public static void set(ItemStack stack, DataComponentType type, Object value) {
        ItemMeta itemMeta = stack.getItemMeta();
        if (itemMeta == null) {
            return;
        }
        StubItemMeta meta = (StubItemMeta) itemMeta;
        if (type == DataComponentTypes.DAMAGE) {
            meta.setDamage(value == null ? 0 : (Integer) value);
        } else if (type == DataComponentTypes.MAX_DAMAGE) {
            meta.setMaxDamage((Integer) value);
        } else if (type == DataComponentTypes.REPAIR_COST) {
            meta.setRepairCost(value == null ? 0 : (Integer) value);
        } else if (type == DataComponentTypes.ENCHANTMENT_GLINT_OVERRIDE) {
            meta.setEnchantmentGlintOverride((Boolean) value);
        } else if (type == DataComponentTypes.MAX_STACK_SIZE) {
            meta.setMaxStackSize((Integer) value);
        } else if (type == DataComponentTypes.UNBREAKABLE) {
            meta.setUnbreakable(value != null);
        } else if (value == null) {
            meta.extra.remove(key(type));
        } else {
            meta.extra.put(key(type), value);
        }
        stack.setItemMeta(meta);
    }

    public static void setPresent(ItemStack stack, DataComponentType type) {
        set(stack, type, PRESENT);
    }
}
