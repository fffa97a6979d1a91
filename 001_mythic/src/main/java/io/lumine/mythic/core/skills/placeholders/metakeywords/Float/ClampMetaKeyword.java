/*
 * Clamps a float value into a range: the handler's value is raised to MIN and then lowered to MAX,
 * with both bounds read through PolymorphicPlaceholder::getFloat.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Float;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name="clamp")
public class ClampMetaKeyword extends AbstractMetaKeyword<Float, Float> {

    /**
     * The defaults are -Float.MAX_VALUE and Float.MAX_VALUE, the ends of the finite float range,
     * so an omitted bound leaves finite values as they are.
     */
    @MythicMetaKeywordAttribute public static final MetaKeywords.MetaKeywordsAttribute MIN = MetaKeywords.MetaKeywordsAttribute.builder().identifier("MIN").names(new String[]{"min"}).defaultValue(String.valueOf(-Float.MAX_VALUE)).build();
    @MythicMetaKeywordAttribute public static final MetaKeywords.MetaKeywordsAttribute MAX = MetaKeywords.MetaKeywordsAttribute.builder().identifier("MAX").names(new String[]{"max"}).defaultValue(String.valueOf(Float.MAX_VALUE)).build();

    @Override
    public Float extract(MetaKeywords.ExtractionHandler<Float, Float> extractionHandler) {
        // Because the outer Math.min applies MAX after MIN, MAX decides when the bounds cross. For
        // example, value 7 with MIN 9 and MAX 4 gives max(7, 9) = 9, then min(9, 4) = 4.
        return Math.min(Math.max(extractionHandler.value(), extractionHandler.getObject(MIN, PolymorphicPlaceholder::getFloat)), extractionHandler.getObject(MAX, PolymorphicPlaceholder::getFloat));
    }
}
