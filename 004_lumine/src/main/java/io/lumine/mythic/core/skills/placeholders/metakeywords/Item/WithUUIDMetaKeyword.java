/*
 * Assigns the UUID parsed from the UUID attribute's text to the incoming BukkitItemStack and
 * returns the result of that setter.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "withUUID")
public class WithUUIDMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, BukkitItemStack> {

    /**
     * This field's name shadows java.util.UUID, which is why the type is written fully qualified
     * below.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute UUID = MetaKeywords.MetaKeywordsAttribute.builder().identifier("UUID").defaultValue("0").names(new String[]{"uuid"}).build();

    public WithUUIDMetaKeyword() {
        super();
    }

    @Override
    public BukkitItemStack extract(MetaKeywords.ExtractionHandler<BukkitItemStack, BukkitItemStack> handler) {
        // UUID.fromString expects five hyphen-separated hex groups, e.g.
        // "00000000-0000-0000-0000-000000000001"; text it cannot parse makes it throw
        // IllegalArgumentException.
        return handler.value().UUID(java.util.UUID.fromString(handler.getString(UUID)));
    }

}
