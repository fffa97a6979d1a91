package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder keyword "lore": yields the item's lore lines as a list, taken from the item meta
 * or an empty list when the item has no meta.
 */
@MythicMetaKeyword(name = "lore")
public class LoreMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, List<String>> {
    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<BukkitItemStack, List<String>> handler) {
        if (handler.value().getItemMeta() == null) {
            return new ArrayList<>();
        }
        return handler.value().getItemMeta().getLore();
    }
}
