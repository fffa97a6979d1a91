package io.lumine.mythic.bukkit.metrics;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Usage metrics, switched on by the configuration's AllowMetrics. This build sends nothing
 * anywhere: it only gathers the figures a metrics service would be given, for anyone who asks.
 */
public class bStats {

    private final MythicBukkit plugin;

    public bStats(MythicBukkit plugin) {
        this.plugin = plugin;
        // Only logs. Nothing is scheduled or sent.
        MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Metrics enabled (collected locally, not sent).");
    }

    /**
     * The current figures: version, premium, and how many mobs, items and skills are loaded.
     */
    public Map<String, Object> collect() {
        // LinkedHashMap keeps the keys in insertion order, so the figures always come out in this
        // order.
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", plugin.getVersion());
        data.put("premium", MythicBukkit.isVolatile());
        // Each count is the size at the moment of the call.
        data.put("mobs", plugin.getMobManager().getMobTypes().size());
        data.put("items", plugin.getItemManager().getItems().size());
        data.put("skills", plugin.getSkillManager().getSkillNames().size());
        return data;
    }
}
