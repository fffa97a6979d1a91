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

	public record TemplateMob(File file, Pack pack, String id, MythicConfig config, String parentId)
			implements Template {
	}

	public record TemplateItem(File file, Pack pack, String id, MythicConfig config, String parentId)
			implements Template {
	}

	private static final ItemExecutor ITEM_EXECUTOR = MythicBukkit.inst().getItemManager();
	private static final MobExecutor MOB_EXECUTOR = MythicBukkit.inst().getMobManager();

	/**
	 * On duplicate ids only the first template is kept in the lookup map. Every template in the
	 * list is still processed, though, so a later duplicate is merged and registered too.
	 */
	public static void handleTemplates(List<? extends Template> templates, Map<String, ?> registry) {
		Map<String, NodeState> stateMap = new HashMap<>();
		Map<String, Template> templateMap = templates.stream()
				.collect(Collectors.toMap(Template::id, t -> t, (v1, v2) -> v1));
		templates.forEach(template -> TemplateUtil.processTemplate(template, templateMap, stateMap, registry));
	}

	/**
	 * Consumes valid templates, processes the template parameters, then registers it
	 * 
	 * @param template
	 *            The template being processed
	 * @param templates
	 *            The full map of all templates to be processed
	 * @param state
	 *            The current processing state map of all templates
	 * @param registry
	 *            The map used for registering the template
	 */
	private static void processTemplate(Template template, Map<String, Template> templates,
			Map<String, NodeState> state, Map<String, ?> registry) {

		// This is a depth-first walk. BUSY means the template is already on the current parent
		// chain, so reaching it again is a cycle. FINISHED templates are skipped so that each one
		// merges its parents only once.
		NodeState mergeState = state.getOrDefault(template.id(), NodeState.IDLE);
		if (mergeState == NodeState.BUSY) {
			// On a cycle this call stops early and the templates on the chain are then marked
			// FAILED, so none of them is registered.
			MythicLogger.error("Cyclic template dependency found between {0} and {1}", template.id(), template.parentId());
			return;
		}
		if (mergeState == NodeState.FINISHED || mergeState == NodeState.FAILED) {
			return;
		}

		// Mark currently processing template as busy
		state.put(template.id(), NodeState.BUSY);

		if (template.parentId() != null) {
			String[] parentIds = template.parentId().split(",");
			List<String> parentIdList = Arrays.asList(parentIds);
			// Parents are merged in reverse order of listing. For "A,B", B is merged first and A
			// last.
			Collections.reverse(parentIdList);

			for (String parentID : parentIdList) {
				// Validate parentID trimming whitespace
				parentID = parentID.trim();
				Template parentTemplate = templates.get(parentID);
				// A parent must exist either as a pending template or in the registry. A single
				// bad parent aborts the whole template, leaving it FAILED and unregistered.
				if (parentTemplate == null && registry.get(parentID) == null) {
					MythicLogger.error("Invalid template used as parent in {0}: {1}", template.id(), parentID);
					state.put(template.id(), NodeState.FAILED);
					return;
				}
				// Handle case where parent is still in template stage
				if (parentTemplate != null) {
					// The parent's own parents are resolved first, so the config merged below
					// already carries what the parent inherited.
					processTemplate(parentTemplate, templates, state, registry);
					if (state.get(parentID) != NodeState.FINISHED) {
						state.put(template.id(), NodeState.FAILED);
						return;
					}
				}

				// Marshall out the parent mergable config
				MythicConfig parentConfig = null;
				if (parentTemplate != null) {
					parentConfig = parentTemplate.config();
				} else {
					Object registryObj = registry.get(parentID);
					if (registryObj instanceof MythicMob mob) {
						parentConfig = mob.getConfig();
					} else if (registryObj instanceof MythicItem item) {
						parentConfig = item.getConfig();
					} else if (registryObj instanceof TemplateMob tmpl) {
						parentConfig = tmpl.config();
					} else if (registryObj instanceof TemplateItem tmpl) {
						parentConfig = tmpl.config();
					}
				}
				// If config is null somehow, don't attempt to merge it
				if (parentConfig == null) {
					// A registry entry of another type supplies no config, and that parent is
					// silently skipped.
					continue;
				}

				// The exclusion list is re-read for every parent, so "Hidden" is added again each
				// time. It is never inherited from a parent.
				List<String> excludedFields = template.config().getStringList("Exclude");
				// Always exclude hidden templates
				excludedFields.add("Hidden");

				// Merge the template config with the parent config
				template.config().merge(parentConfig, excludedFields);

				// All templates are marked with templateparents
				List<String> templateParents = template.config().getStringList("TemplateParents", new ArrayList<>());
				// Each merged parent id is appended in merge order. With parents "A,B" this gives
				// [B, A].
				templateParents.add(parentID);
				template.config().set("TemplateParents", templateParents);
			}
		} // -- parents

		// A template is registered only after all of its parents have merged successfully.
		registerTemplate(template, registry);

		// Mark currently processed template as complete
		state.put(template.id(), NodeState.FINISHED);

	}

	/**
	 * Other Template implementations are ignored. Mobs go into the passed registry, while items go
	 * through the item manager instead.
	 */
	private static void registerTemplate(Template template, Map<String, ?> registry) {
		if (template instanceof TemplateMob mob) {
			MythicMob mm = new MobType(MOB_EXECUTOR, mob.pack(), mob.file(), mob.id(), mob.config());
			((Map<String, MythicMob>) registry).put(mob.id(), mm);
		} else if (template instanceof TemplateItem item) {
			ITEM_EXECUTOR.registerItem(item.id(), new MythicItem(item.pack(), item.file(), item.id(), item.config()));
			item.pack().addItem();
		}
	}
}
