/*
 * Meta keyword named "div" that divides the integer placeholder value by an integer amount. The
 * amount is read from the keyword's first attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Integer;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(
        name = "div"
)
public class DivideMetaKeyword extends AbstractMetaKeyword<Integer, Integer> {
    /**
     * Binds the shared CommonAttributes.AMOUNT attribute at index 1 as the divisor.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Integer, Integer> context) {
        // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. An amount
        // of 0 throws ArithmeticException.
        return context.value() / context.getInt(AMOUNT);
    }
}
