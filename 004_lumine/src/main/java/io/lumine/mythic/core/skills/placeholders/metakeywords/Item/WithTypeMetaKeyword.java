/*
 * Changes the material of the incoming BukkitItemStack to the Bukkit Material named by the TYPE
 * attribute, then returns that item.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import org.bukkit.Material;

@MythicMetaKeyword(
        name = "withType")
public class WithTypeMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {

    /**
     * Reuses the shared CommonAttributes.TYPE instance instead of building its own attribute.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute TYPE = CommonAttributes.TYPE;

    public WithTypeMetaKeyword() {
        super();
    }

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // The text is upper-cased before Material.valueOf because the enum constants are upper
        // case, e.g. "diamond_sword" becomes DIAMOND_SWORD; a name with no matching constant makes
        // valueOf throw IllegalArgumentException.
        handler.value().type(Material.valueOf(handler.getString(TYPE).toUpperCase()));
        return handler.value();

    }

}
