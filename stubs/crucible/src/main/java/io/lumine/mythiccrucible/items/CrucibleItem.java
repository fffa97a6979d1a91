// Stand-in for MythicCrucible's API: the item type that the MythicCrucible plugin implements and hands to
// Mythic through CrucibleSupport. Its members name Mythic's own types, so it is compiled with the plugin
// (plugin/pom.xml adds this folder as a source root) and kept out of the plugin jar.
package io.lumine.mythiccrucible.items;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.skills.stats.StatModifierType;

import java.util.Map;

public interface CrucibleItem {

    Map<String, Map<StatModifierType, PlaceholderDouble>> getStats();

    MythicConfig getConfig();

    MythicItem getMythicItem();
}
