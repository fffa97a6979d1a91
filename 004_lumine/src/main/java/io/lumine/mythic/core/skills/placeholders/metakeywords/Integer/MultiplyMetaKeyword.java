/*
 * Meta keyword named "mul" that multiplies the integer placeholder value by an integer amount. The
 * amount is read from the keyword's first attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Integer;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "mul"
)
public class MultiplyMetaKeyword extends AbstractMetaKeyword<Integer, Integer> {
    /**
     * Binds the shared CommonAttributes.AMOUNT attribute at index 1 as the factor.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Integer, Integer> context) {
        // Int multiplication wraps on overflow, so 65536 times 65536 gives 0.
        return context.value() * context.getInt(AMOUNT);
    }
}
