/*
 * Caps an int value from above by returning the smaller of the handler's value and the AMOUNT
 * attribute, which is read with getInt.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Integer;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name="max")
public class MaxMetaKeyword extends AbstractMetaKeyword<Integer, Integer> {

    @MythicMetaKeywordAttribute(index=1) public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Integer, Integer> extractionHandler) {
        // Math.min makes AMOUNT the ceiling: value 12 with AMOUNT 5 gives 5, while value -3 stays
        // -3.
        return Math.min(extractionHandler.value(), extractionHandler.getInt(AMOUNT));
    }
}
