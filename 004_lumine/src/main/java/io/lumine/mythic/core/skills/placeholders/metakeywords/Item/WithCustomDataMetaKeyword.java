/*
 * Placeholder keyword "withCustomData" writes a string into an item's persistent data and returns
 * the same item. The attributes at positions 1, 2 and 3 give the namespace, the key and the value.
 * The first two build a NamespacedKey, and the third is stored under that key inside an editMeta
 * callback.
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
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

@MythicMetaKeyword(name = "withCustomData")
public class WithCustomDataMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute NAMESPACE = CommonAttributes.NAMESPACE;

    @MythicMetaKeywordAttribute(index = 2)
    public static final MetaKeywords.MetaKeywordsAttribute KEY = CommonAttributes.KEY;

    @MythicMetaKeywordAttribute(index = 3)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        handler.value().editMeta(meta -> {
            PersistentDataContainer container = VariableUnstableUtils.getContainer(meta);
            // For example, namespace "pack", key "tag" and value "x" store "x" under pack:tag. An
            // invalid namespace or key makes the NamespacedKey constructor throw
            // IllegalArgumentException.
            NamespacedKey key = new NamespacedKey(handler.getString(NAMESPACE), handler.getString(KEY));
            // set replaces any value already stored under the same key.
            container.set(key, PersistentDataType.STRING, handler.getString(VALUE));
        });
        // The handler's own item is returned after the edit, so later keywords in a chain see the
        // new data.
        return handler.value();
    }
}
