/*
 * Subtracts the AMOUNT attribute, read as a long, from the incoming long value.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Long;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "sub")
public class SubtractMetaKeyword extends AbstractMetaKeyword<Long, Long> {

    /**
     * AMOUNT is the shared attribute declared at index 1, and it is the only argument this keyword
     * takes.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Long extract(MetaKeywords.ExtractionHandler<Long, Long> handler) {
        // 5 with AMOUNT 8 gives -3; a result below Long.MIN_VALUE wraps around to a large positive
        // number, and no error is raised.
        return handler.value()-handler.getObject(AMOUNT, PolymorphicPlaceholder::getLong);
    }
}
