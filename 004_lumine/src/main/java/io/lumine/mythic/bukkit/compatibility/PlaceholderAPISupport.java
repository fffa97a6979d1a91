/*
 * Serves PlaceholderAPI placeholders under the mythic identifier by storing handlers in a tree
 * keyed by underscore-separated name segments. At construction the tree is created, then every
 * annotated class in the core papi package is instantiated and registered under its annotated
 * name. onRequest walks the same tree with the requested identifier, collects segments that match
 * no child as arguments, and passes them to the handler at the node where the walk ends. The parse
 * methods hand text substitution to PlaceholderAPI itself.
 */
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.papi.PlaceholderManager;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderAPISupport extends PlaceholderManager<MythicBukkit> {
    private PlaceholderTree placeholders;

    public PlaceholderAPISupport(MythicBukkit plugin) {
        super(plugin);

        // The tree must exist before registerPlaceholders runs, since registration writes into it.
        this.placeholders = new PlaceholderTree();
        registerPlaceholders(plugin, "io.lumine.mythic.core.skills.placeholders.papi");
    }

    public void registerPlaceholders(LuminePlugin plugin, String packageName) {
        Collection<Class<?>> placeholderClasses = AnnotationUtil.getAnnotatedClasses(plugin, packageName, MythicPAPIPlaceholder.class);
        for (Class<?> clazz : placeholderClasses) {
            try {
                String name = clazz.getAnnotation(MythicPAPIPlaceholder.class).placeholder();
                // Annotated classes that are not PAPIPlaceholder subclasses are skipped without
                // any message.
                if (PAPIPlaceholder.class.isAssignableFrom(clazz)) {
                    // The constructor must take exactly the plugin's runtime class as its only
                    // parameter; a class without one throws NoSuchMethodException, which is
                    // logged, and the loop moves on to the next class.
                    Constructor<?> constructor = clazz.getConstructor(plugin.getClass());
                    register(name, (PAPIPlaceholder) constructor.newInstance(plugin));
                }
            } catch (Exception ex) {
            	MythicLogger.error("Failed to load placeholder {0}", clazz.getCanonicalName());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public String parse(String string) {
        return PlaceholderAPI.setPlaceholders((Player) null, string);
    }

    public String parse(String string, AbstractPlayer player) {
        return PlaceholderAPI.setPlaceholders((Player) player.getBukkitEntity(), string);
    }

    public String onRequest(OfflinePlayer player, String identifier) {
        String[] split = identifier.split("_");
        List<String> argsList = new ArrayList<>();
        PlaceholderTree ref = placeholders;

        // Example: with stat_value registered, stat_foo_value walks into stat, keeps foo as an
        // argument because stat has no foo child, then steps into value, so the value handler gets
        // args [foo]. Unmatched segments never move the cursor, so arguments can sit anywhere in
        // the identifier.
        for (int i = 0; i < split.length; i++) {
            if (ref.getSubPlaceholders().containsKey(split[i])) ref = ref.getSubPlaceholders().get(split[i]);
            else argsList.add(split[i]);
        }

        String[] args = argsList.toArray(new String[0]);
        // A path ending on a node with no placeholder is treated as unknown.
        if (ref.getPlaceholder() == null) return null;
        return ref.getPlaceholder().onPlaceholderRequest(player, args);
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return "mythic";
    }

    @NotNull
    @Override
    public String getVersion() {
        return "5.0.0";
    }

    /**
     * One node per name segment; placeholder is set only on nodes where a registered key ends, and
     * intermediate nodes keep null.
     */
    @Data
    private class PlaceholderTree {
        private PAPIPlaceholder placeholder;
        private Map<String, PlaceholderTree> subPlaceholders;

        public PlaceholderTree() {
            this.placeholder = null;
            this.subPlaceholders = new HashMap<>();
        }

    }

    /**
     * Registers the same handler under each key in turn.
     */
    public void register(String[] keys, PAPIPlaceholder transformer) {
        for (String key : keys) {
            register(key, transformer);
        }
    }

    public void register(String key, PAPIPlaceholder transformer) {
        String[] split = key.split("_");
        PlaceholderTree ref = placeholders;

        // The loop runs one step past the last segment so the final pass stores the handler on the
        // deepest node. Example: a_b creates or reuses child a, then a's child b, and sets b's
        // handler; registering a_b again overwrites it, and a_c shares the a node.
        for (int i = 0; i <= split.length; i++) {
            if (i == split.length) ref.setPlaceholder(transformer);
            else {
                if (!ref.getSubPlaceholders().containsKey(split[i]))
                    ref.getSubPlaceholders().put(split[i], new PlaceholderTree());
                ref = ref.getSubPlaceholders().get(split[i]);
            }
        }
    }

}
