/*
 * Probes by name for the ShopGUIPlus item provider class; if loading it throws anything, including
 * errors, the only effect is a log line about the unsupported version.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;

public class ShopGUIPlusSupport {
    public ShopGUIPlusSupport(MythicBukkit plugin) {
        try {
            Class.forName("net.brcdev.shopgui.provider.item.MythicMobsItemsItemProvider");
        } catch (Throwable ex) {
        	MythicLogger.log("Found ShopGUIPlus but version not supported");
        }
    }
}
