package io.lumine.mythic.core.utils;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.items.ItemExecutor;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.MobExecutor;
import io.lumine.mythic.core.mobs.MobType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Resolves template inheritance: each template is merged with its parents, depth first, and then
 * registered, so a parent is always complete before any child copies from it.
 */
public class TemplateUtil {
    public enum NodeState {
        IDLE, BUSY, FINISHED, FAILED
    }

    public interface Template {
        String id();

        String parentId();

        MythicConfig config();

        Pack pack();

        File file();
    }

    public record TemplateMob(File file, Pack pack, String id, MythicConfig config, String parentId) implements Template {
    }

    public record TemplateItem(File file, Pack pack, String id, MythicConfig config, String parentId) implements Template {
    }

    private static final ItemExecutor ITEM_EXECUTOR = MythicBukkit.inst().getItemManager();
    private static final MobExecutor MOB_EXECUTOR = MythicBukkit.inst().getMobManager();

    /**
     * @param templates List of templates to process
     * @param registry Map of object ids already registered
     */
    @SuppressWarnings("all")
    public static void handleTemplates(final List<? extends Template> templates, final Map<String, ?> registry) {
        final Map<String, NodeState> stateMap = new HashMap<>();

        // Create map of templates (potential parents) id -> object
        final Map<String, Template> templateMap = templates.stream().collect(Collectors.toMap(Template::id, t -> t, (a, b) -> a));

        // Process all templates
        for (final Template template : templates) {
            // Templates already FINISHED through an earlier child's recursion are skipped, so each
            // one is merged and registered only once.
            processTemplate(template, templateMap, stateMap, registry);
        }
    }

    /**
     * Process a single template
     */
    private static void processTemplate(final Template template, final Map<String, Template> templates, final Map<String, NodeState> state, final Map<String, ?> registry) {
        final NodeState mergeState = state.getOrDefault(template.id(), NodeState.IDLE);

        // If mob is in the BUSY state, then circular dependency
        if (mergeState == NodeState.BUSY) {
            // Reaching a BUSY id means this template is still on the current recursion path, so
            // its chain loops. It returns without merging, and the templates on the chain are then
            // marked FAILED, so none of them is registered.
            MythicLogger.error("Cyclic template dependency found between {0} and {1}", template.id(), template.parentId());
            return;
        }
        // If mob is in FINISHED state, then finished merging already
        if (mergeState == NodeState.FINISHED || mergeState == NodeState.FAILED) {
            // Returning here keeps the parent configs from being merged into this config a second
            // time.
            return;
        }

        // BUSY state because no circular dependency and not already finished
        state.put(template.id(), NodeState.BUSY);

        // Now do the merging
        if (template.parentId() != null) {
            final String[] parentIds = template.parentId().split(",");
            final List<String> parentIdList = Arrays.asList(parentIds);
            // Parents are merged last-listed first, so the first parent named in the list is
            // merged last.
            Collections.reverse(parentIdList); // Reverse list because ordering matters on templates
            for (String parentID : parentIdList) {
                parentID = parentID.trim();
                final Template parentTemplate = templates.get(parentID);

                // Verify parent is existent to merge
                if (parentTemplate == null && registry.get(parentID) == null) {
                    // A missing parent aborts the whole template, including any later parents. The
                    // template is never registered and is marked FAILED.
                    MythicLogger.error("Invalid template used as parent in {0}: {1}", template.id(), parentID);
                    state.put(template.id(), NodeState.FAILED);
                    return;
                }

                // Get parent to merge into mob
                if (parentTemplate != null) {
                    processTemplate(parentTemplate, templates, state, registry);
                    if (state.get(parentID) != NodeState.FINISHED) {
                        state.put(template.id(), NodeState.FAILED);
                        return;
                    }
                }
                MythicConfig parentConfig = null;
                if (parentTemplate != null) {
                    parentConfig = parentTemplate.config();
                } else {
                    final Object registryObj = registry.get(parentID);
                    if (registryObj instanceof MythicMob mob) {
                        parentConfig = mob.getConfig();
                    } else if (registryObj instanceof MythicItem item) {
                        parentConfig = item.getConfig();
                    } else if (registryObj instanceof TemplateMob templateMob) {
                        parentConfig = templateMob.config();
                    } else if (registryObj instanceof TemplateItem templateItem) {
                        parentConfig = templateItem.config();
                    }
                }
                // Illegal configs that cannot be parents, shouldn't be here
                if (parentConfig == null) continue;

                // Merge
                template.config().merge(parentConfig, template.config().getStringList("Exclude"));
                // TemplateParents records each parent id in merge order. For "A, B" it gets B then
                // A.
                final List<String> templateParents = template.config().getStringList("TemplateParents", new ArrayList<>());
                templateParents.add(parentID);
                template.config().set("TemplateParents", templateParents);
            }
        }

        // Register object
        registerTemplate(template, registry);

        // Finished merging with parents so set mob as finished
        state.put(template.id(), NodeState.FINISHED);
    }

    /**
     * The unchecked cast assumes mob templates are always handled with a registry holding
     * MythicMob values.
     */
    @SuppressWarnings("all") // For casting `registry` as `Map<String, MythicMob>`
    private static void registerTemplate(final Template template, final Map<String, ?> registry) {
        // Register mob
        if (template instanceof final TemplateMob mob) {
            final MythicMob mm = new MobType(MOB_EXECUTOR, mob.pack(), mob.file(), mob.id(), mob.config());
            ((Map<String, MythicMob>) registry).put(mob.id(), mm);

            // Register item
        } else if (template instanceof final TemplateItem item) {
            // Items go to the item manager rather than into registry, so registry lookups see only
            // mobs. Item parents must therefore resolve through the template map.
            ITEM_EXECUTOR.registerItem(item.id(), new MythicItem(item.pack(), item.file(), item.id(), item.config()));
            item.pack().addItem();
        }
    }
}
