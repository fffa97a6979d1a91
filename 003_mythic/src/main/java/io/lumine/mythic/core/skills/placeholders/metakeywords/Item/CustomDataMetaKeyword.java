/*
 * Resolves the getCustomData keyword (alias customData) for an item by reading a string stored
 * under a namespace and a key, which come from attribute indices 1 and 2. It looks first in the
 * item meta's persistent data container, then in a compound of the item's custom data named after
 * the namespace. It returns "UNDEFINED" when the item has no meta, and null when neither source
 * holds the value.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;
import io.lumine.mythic.core.skills.variables.VariableUnstableUtils;
import io.lumine.mythic.core.utils.jnbt.CompoundTag;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

@MythicMetaKeyword(
        name = "getCustomData",
        aliases = { "customData" }
)
public class CustomDataMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, String> {

    // The index gives the argument position: the namespace is at index 1, and VALUE at index 2 is
    // used as the key inside that namespace.
    @MythicMetaKeywordAttribute(
            index = 1
    )
    public static final MetaKeywords.MetaKeywordsAttribute NAMESPACE = CommonAttributes.NAMESPACE;
    @MythicMetaKeywordAttribute(
            index = 2
    )
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    @Override
    public String extract(MetaKeywords.ExtractionHandler<BukkitItemStack, String> handler) {
        ItemMeta meta = handler.value().getItemMeta();
        if (meta == null) {
            return "UNDEFINED";
        }
        String namespace = handler.getString(NAMESPACE);
        String key = handler.getString(VALUE);
        PersistentDataContainer container = VariableUnstableUtils.getContainer(meta);
        String value = null;
        try {
            value = container.get(new NamespacedKey(namespace, key), PersistentDataType.STRING);
        } catch (IllegalArgumentException ignored) {
            // Not a valid namespaced key; only the custom data compound can hold this value.
        }
        // An absent key and a rejected key both leave value null, so either case falls through to
        // the compound lookup.
        if (value != null) {
            return value;
        }
        // Example: namespace "foo" and key "bar" first try container key foo:bar, then the string
        // "bar" inside custom data compound "foo"; a missing compound yields null rather than an
        // exception.
        CompoundTag nested = handler.value().getCustomData().getCompound(namespace);
        return nested == null ? null : nested.getString(key);
    }
}
