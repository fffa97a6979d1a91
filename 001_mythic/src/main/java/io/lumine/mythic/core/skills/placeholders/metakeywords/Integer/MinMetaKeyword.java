/*
 * Puts a floor under an int value by returning the larger of the handler's value and the AMOUNT
 * attribute, which is read with getInt.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Integer;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name="min")
public class MinMetaKeyword extends AbstractMetaKeyword<Integer, Integer> {

    @MythicMetaKeywordAttribute(index=1) public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Integer, Integer> extractionHandler) {
        // Math.max makes AMOUNT the floor: value -3 with AMOUNT 0 gives 0, while value 12 stays
        // 12.
        return Math.max(extractionHandler.value(), extractionHandler.getInt(AMOUNT));
    }
}
