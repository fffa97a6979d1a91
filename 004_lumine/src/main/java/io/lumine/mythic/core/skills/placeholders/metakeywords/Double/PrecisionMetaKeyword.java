/*
 * Rounds the input value half-up to the number of decimal places given by the AMOUNT attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.math.BigDecimal;
import java.math.RoundingMode;

@MythicMetaKeyword(name = "precision")
public class PrecisionMetaKeyword extends AbstractMetaKeyword<Double, Double> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<Double, Double> handler) {
        // The exact binary value of the double is kept, so 2.675 rounds to 2.67 at two places, and
        // NaN or infinite input makes this constructor throw.
        BigDecimal bigDecimal = new BigDecimal(handler.value());
        // With an AMOUNT of 2, 3.14159 gives 3.14; a negative AMOUNT rounds to the left of the
        // decimal point.
        return bigDecimal.setScale(handler.getInt(AMOUNT), RoundingMode.HALF_UP).doubleValue();
    }
}
