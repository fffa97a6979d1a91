/*
 * Multiplies the incoming long value by the AMOUNT attribute, read as a long.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Long;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "mul")
public class MultiplyMetaKeyword extends AbstractMetaKeyword<Long, Long> {

    /**
     * AMOUNT is the shared attribute declared at index 1, and it is the single factor applied to
     * the value.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Long extract(MetaKeywords.ExtractionHandler<Long, Long> handler) {
        // 10 with AMOUNT 4 gives 40; a product beyond the long range wraps silently, because Java
        // does not check long multiplication for overflow.
        return handler.value()*handler.getObject(AMOUNT, PolymorphicPlaceholder::getLong);
    }
}
