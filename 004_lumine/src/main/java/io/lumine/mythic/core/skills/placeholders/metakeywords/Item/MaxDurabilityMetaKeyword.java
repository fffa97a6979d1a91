/*
 * Placeholder keyword "maxDurability" returns the maximum durability that the wrapped
 * BukkitItemStack reports through getMaxDurability; it reads no attributes and does not change the
 * item.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "maxDurability")
public class MaxDurabilityMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, Integer> {
    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<BukkitItemStack, Integer> handler) {
        return handler.value().getMaxDurability();
    }
}
