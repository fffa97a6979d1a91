/*
 * Renames the incoming BukkitItemStack with the NAME attribute's text and returns that same item
 * as the result.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "withName")
public class WithNameMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {

    /**
     * Built with identifier NAME, default value "name" and the single name "name".
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute NAME = MetaKeywords.MetaKeywordsAttribute.builder().identifier("NAME").defaultValue("name").names(new String[]{"name"}).build();

    public WithNameMetaKeyword() {
        super();
    }

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // setName works on the handler's item in place and no copy is made, so the returned object
        // is the one that now carries the new name.
        handler.value().setName(handler.getString(NAME));
        return handler.value();

    }

}
