/*
 * Clamps a double value into a range: the handler's value is first raised to MIN, then lowered to
 * MAX, and both bounds are read through PolymorphicPlaceholder::getDouble.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name="clamp")
public class ClampMetaKeyword extends AbstractMetaKeyword<Double, Double> {

    /**
     * The defaults are the most negative and most positive finite doubles, so when a bound is left
     * out, any finite value passes that side unchanged.
     */
    @MythicMetaKeywordAttribute public static final MetaKeywords.MetaKeywordsAttribute MIN = MetaKeywords.MetaKeywordsAttribute.builder().identifier("MIN").names(new String[]{"min"}).defaultValue(String.valueOf(-Double.MAX_VALUE)).build();
    @MythicMetaKeywordAttribute public static final MetaKeywords.MetaKeywordsAttribute MAX = MetaKeywords.MetaKeywordsAttribute.builder().identifier("MAX").names(new String[]{"max"}).defaultValue(String.valueOf(Double.MAX_VALUE)).build();

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<Double, Double> extractionHandler) {
        // MAX is applied last, so it wins when MIN exceeds MAX. For example, value 15 with MIN 0
        // and MAX 10 gives max(15, 0) = 15, then min(15, 10) = 10.
        return Math.min(Math.max(extractionHandler.value(), extractionHandler.getObject(MIN, PolymorphicPlaceholder::getDouble)), extractionHandler.getObject(MAX, PolymorphicPlaceholder::getDouble));
    }
}
