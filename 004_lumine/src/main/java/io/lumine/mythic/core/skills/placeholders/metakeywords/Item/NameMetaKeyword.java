package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

/**
 * Placeholder keyword "name": yields the display name from the item meta, or an empty string when
 * the item has no meta.
 */
@MythicMetaKeyword(name = "name")
public class NameMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, String> {
    @Override
    public String extract(MetaKeywords.ExtractionHandler<BukkitItemStack, String> handler) {
        if (handler.value().getItemMeta() == null) {
            return "";
        }
        return handler.value().getItemMeta().getDisplayName();
    }
}
