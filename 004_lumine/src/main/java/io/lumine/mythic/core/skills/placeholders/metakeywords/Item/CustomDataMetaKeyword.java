/*
 * Reads a string stored in an item's persistent data for the keyword "getCustomData", also
 * reachable as "customData". The NAMESPACE attribute (position 1) and the VALUE attribute
 * (position 2) together form the NamespacedKey that is looked up. An item without meta yields the
 * literal "UNDEFINED".
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;
import io.lumine.mythic.core.skills.variables.VariableUnstableUtils;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

@MythicMetaKeyword(name = "getCustomData", aliases = "customData")
public class CustomDataMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, String> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute NAMESPACE = CommonAttributes.NAMESPACE;

    @MythicMetaKeywordAttribute(index = 2)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    @Override
    public String extract(MetaKeywords.ExtractionHandler<BukkitItemStack, String> handler) {
        ItemMeta meta = (handler.value()).getItemMeta();
        // Without meta there is no container to read, so the "UNDEFINED" marker is returned
        // instead.
        if (meta == null)
            return "UNDEFINED";
        PersistentDataContainer container = VariableUnstableUtils.getContainer(meta);
        // The lookup returns null when nothing is stored under the key, so callers can receive
        // null as well as "UNDEFINED".
        return container.get(new NamespacedKey(handler.getString(NAMESPACE), handler.getString(VALUE)), PersistentDataType.STRING);
    }
}
