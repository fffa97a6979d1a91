/*
 * Placeholder keyword "amount" reads how many items the wrapped BukkitItemStack holds: extract
 * takes the stack from the handler and returns its getAmount value as an Integer.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Item;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "amount")
public class AmountMetaKeyword extends AbstractMetaKeyword<BukkitItemStack, Integer> {
    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<BukkitItemStack, Integer> handler) {
        return handler.value().getAmount();
    }
}
