package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.logging.MythicLogger;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.Disguise;
import me.libraryaddict.disguise.utilities.parser.DisguiseParser;

import org.bukkit.entity.Entity;

/**
 * Bridge to LibsDisguises: turns disguise strings into disguises and renames the disguise an
 * entity wears. Created by the CompatibilityManager only when LibsDisguises is enabled.
 */
public class LibsDisguisesSupport {

    public boolean enabled = true;

    /**
     * Parses a full LibsDisguises disguise string ("zombie setBaby true", "player Notch", ...);
     * null when it cannot be parsed.
     */
    public Disguise getParsedDisguise(String disguise) {
        // Null and blank strings return null without calling the parser and without logging.
        if (disguise == null || disguise.isBlank()) return null;
        try {
            return DisguiseParser.parseDisguise(disguise);
        } catch (Exception ex) {
            MythicLogger.errorCompatibility("LibsDisguises", "Invalid disguise '" + disguise + "': " + ex.getMessage());
            return null;
        }
    }

    /**
     * A disguise from a disguise string; the same parser as getParsedDisguise.
     */
    public Disguise getDisguise(String disguise) {
        return getParsedDisguise(disguise);
    }

    /**
     * Puts the name on the disguise the entity wears; an undisguised entity is left alone.
     */
    public void setDisguiseName(AbstractEntity entity, String name) {
        if (entity == null) return;
        Entity bukkitEntity = entity.getBukkitEntity();
        if (bukkitEntity == null || !DisguiseAPI.isDisguised(bukkitEntity)) return;

        Disguise disguise = DisguiseAPI.getDisguise(bukkitEntity);
        // A disguise without a watcher cannot carry a name, so it is left untouched.
        if (disguise == null || disguise.getWatcher() == null) return;
        disguise.getWatcher().setCustomName(name);
        // The name is shown only when it is non-empty. A null or empty name also hides the name.
        disguise.getWatcher().setCustomNameVisible(name != null && !name.isEmpty());
    }
}
