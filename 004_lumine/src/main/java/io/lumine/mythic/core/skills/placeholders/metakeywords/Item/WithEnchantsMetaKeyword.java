/*
 * Placeholder keyword "withEnchants" replaces all enchantments on an item with the ones given in
 * the ENCHANTS attribute. The attribute text is parsed into a map from name to level and converted
 * to Enchantment keys and int levels. The existing enchantments are then removed before the new
 * ones are applied.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;
import io.lumine.mythic.core.skills.variables.types.MapVariable;

import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.enchantments.Enchantment;

@MythicMetaKeyword(name = "withEnchants")
public class WithEnchantsMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute ENCHANTS = CommonAttributes.ENCHANTMENT;

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        Map<String, String> newEnchants = MapVariable.fromString(handler.getString(ENCHANTS));
        // Names go through Enchantment.getByName and levels through Integer.parseInt. A level that
        // is not an integer throws NumberFormatException here, before the item is modified.
        Map<Enchantment, Integer> actualMap = newEnchants.entrySet().stream().filter(e -> (e.getKey() != null && e.getValue() != null)).collect(Collectors.toMap(e -> Enchantment.getByName(e.getKey()), e -> Integer.parseInt(e.getValue())));
        // Existing enchantments are cleared first, so the item ends up with only the parsed set
        // rather than a merge with its old enchantments.
        handler.value().editMeta(meta -> meta.getEnchants().keySet().forEach(enchs -> meta.removeEnchant(enchs)));
        // Each parsed pair is applied to the handler's item, for example an entry with level "2"
        // is applied with 2.
        actualMap.forEach((e, l) -> handler.value().enchant(e, l.intValue()));
        return handler.value();
    }
}
