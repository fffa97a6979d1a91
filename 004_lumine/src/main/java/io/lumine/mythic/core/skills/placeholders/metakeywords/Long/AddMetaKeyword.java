/*
 * Adds the AMOUNT attribute, read as a long, to the incoming long value.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Long;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "add")
public class AddMetaKeyword extends AbstractMetaKeyword<Long, Long> {

    /**
     * AMOUNT is the shared attribute declared at index 1, and it is the only argument this keyword
     * takes.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Long extract(MetaKeywords.ExtractionHandler<Long, Long> handler) {
        // AMOUNT is converted with PolymorphicPlaceholder::getLong; 5 with AMOUNT 3 gives 8, and a
        // sum past Long.MAX_VALUE wraps to a negative number without error.
        return handler.value()+handler.getObject(AMOUNT, PolymorphicPlaceholder::getLong);
    }
}
