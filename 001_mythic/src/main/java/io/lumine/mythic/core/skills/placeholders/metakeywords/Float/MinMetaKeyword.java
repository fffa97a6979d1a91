/*
 * Puts a floor under a float value by returning the larger of the handler's value and the AMOUNT
 * attribute, read through PolymorphicPlaceholder::getFloat.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Float;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name="min")
public class MinMetaKeyword extends AbstractMetaKeyword<Float, Float> {

    @MythicMetaKeywordAttribute(index=1) public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Float extract(MetaKeywords.ExtractionHandler<Float, Float> extractionHandler) {
        // Math.max turns AMOUNT into a floor: value 0.5 with AMOUNT 1.0 gives 1.0, while value 2.5
        // stays 2.5.
        return Math.max(extractionHandler.value(), extractionHandler.getObject(AMOUNT, PolymorphicPlaceholder::getFloat));
    }
}
