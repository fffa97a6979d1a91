/*
 * Looks up item definitions in the NeigeItems item manager through reflection. The constructor
 * reads the manager's static INSTANCE field and resolves hasItem and getItemStack once, failing
 * with a RuntimeException if any is missing. The two public methods invoke these on that instance
 * and turn blank ids, unexpected result types and thrown errors into false or null.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.core.logging.MythicLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public class NeigeItemsSupport {

    private final Object itemManagerInstance;
    private final Method hasItemMethod;
    private final Method getItemStackMethod;

    public NeigeItemsSupport() {
        try {
            Class<?> itemManagerClass = Class.forName("pers.neige.neigeitems.manager.ItemManager");
            Field instanceField = itemManagerClass.getField("INSTANCE");
            this.itemManagerInstance = instanceField.get(null);
            this.hasItemMethod = itemManagerClass.getMethod("hasItem", String.class);
            this.getItemStackMethod = itemManagerClass.getMethod("getItemStack", String.class, OfflinePlayer.class);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("无法初始化 NeigeItems 兼容层，请检查 NeigeItems 版本", ex);
        }
    }

    public boolean hasItem(String id) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        try {
            Object result = this.hasItemMethod.invoke(this.itemManagerInstance, id);
            // A non-Boolean result, including null, counts as the item being absent.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ex) {
            MythicLogger.handleMinorError(ex);
            return false;
        }
    }

    public ItemStack getItemStack(String id, OfflinePlayer player) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        try {
            Object result = this.getItemStackMethod.invoke(this.itemManagerInstance, id, player);
            // The player is passed through unchecked. Any result that is not an ItemStack becomes
            // null, so callers should treat null as no item.
            return result instanceof ItemStack ? (ItemStack) result : null;
        } catch (Throwable ex) {
            MythicLogger.handleMinorError(ex);
            return null;
        }
    }
}
