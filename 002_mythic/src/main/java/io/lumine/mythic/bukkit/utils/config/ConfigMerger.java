package io.lumine.mythic.bukkit.utils.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Fills in config keys that are present in the packaged default but missing
 * from the on-disk file, without rewriting values the user has already set.
 *
 * <p>Only <em>leaf</em> entries present in the packaged default but absent from
 * the on-disk file are added: existing values are never overwritten, keys not
 * in the default are left in place, and the file is only saved when something
 * was added. The jar-packaged default is only read.
 */
public final class ConfigMerger {

    private ConfigMerger() {
    }

    /**
     * Merges missing leaf defaults from the plugin's jar-packaged
     * {@code resourcePath} into {@code targetFile}, in place.
     *
     * @return {@code true} if any keys were added and the file rewritten
     */
    public static boolean mergeDefaults(Plugin plugin, String resourcePath, File targetFile) {
        // A missing target is not created here; the call just returns false.
        if (!targetFile.exists())
            return false;

        InputStream resource = plugin.getResource(resourcePath);
        if (resource == null)
            return false;

        try {
            YamlConfiguration defaults = YamlConfiguration
                    .loadConfiguration(new InputStreamReader(resource, StandardCharsets.UTF_8));
            YamlConfiguration existing = new YamlConfiguration();
            existing.load(targetFile);
            // Deep key set: it holds section paths such as "a" as well as leaves such as "a.b", so
            // a key present at any depth counts as already set.
            Set<String> existingKeys = existing.getKeys(true);

            boolean changed = false;
            for (String key : defaults.getKeys(true)) {
                // Only fill in absent leaves — never overwrite, never copy a section object.
                if (defaults.isConfigurationSection(key) || existingKeys.contains(key)
                        || hasLeafAncestor(existing, key)) {
                    continue;
                }
                // Setting a dotted path creates any missing parent sections in the target.
                existing.set(key, defaults.get(key));
                changed = true;
            }

            // Nothing added means the file on disk is not touched at all.
            if (!changed)
                return false;

            // Saved only after every key is applied, so an exception while merging leaves the
            // original file unchanged.
            atomicSave(existing, targetFile);
            return true;
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().warning("Failed to merge defaults from '" + resourcePath + "' into "
                    + targetFile.getName() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * {@code true} if any dotted ancestor of {@code key} exists in {@code existing}
     * as a non-section (leaf) value. A defaults key nested under such a leaf would
     * otherwise replace the user's value with a new section.
     */
    private static boolean hasLeafAncestor(YamlConfiguration existing, String key) {
        // For "a.b.c" this checks "a", then "a.b"; the full key itself is never tested, since the
        // loop stops at the last dot.
        for (int dot = key.indexOf('.'); dot > 0; dot = key.indexOf('.', dot + 1)) {
            String ancestor = key.substring(0, dot);
            if (existing.contains(ancestor) && !existing.isConfigurationSection(ancestor))
                return true;
        }
        return false;
    }

    /**
     * Writes to a sibling temp file and moves it over the target, trying
     * {@link StandardCopyOption#ATOMIC_MOVE} first and falling back to a plain
     * replace. The temp file is removed afterwards in any case.
     */
    private static void atomicSave(YamlConfiguration config, File targetFile) throws IOException {
        Path targetPath = targetFile.toPath();
        Path tempPath = targetPath.resolveSibling(targetFile.getName() + ".tmp");

        try {
            config.save(tempPath.toFile());
            try {
                // The move replaces the target in one step, so readers see either the old file or
                // the complete new one.
                Files.move(tempPath, targetPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFailed) {
                Files.move(tempPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temp path no longer exists, so this only removes
            // leftovers from a failed save or move.
            Files.deleteIfExists(tempPath);
        }
    }
}
