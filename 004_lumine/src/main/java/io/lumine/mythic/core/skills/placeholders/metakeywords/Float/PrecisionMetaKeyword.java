/*
 * Meta keyword named "precision" that rounds the float placeholder value to a number of decimal
 * places taken from its first attribute. Ties are rounded away from zero, and the result stays a
 * float.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Float;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.math.BigDecimal;
import java.math.RoundingMode;

@MythicMetaKeyword(
        name = "precision"
)
public class PrecisionMetaKeyword extends AbstractMetaKeyword<Float, Float> {
    /**
     * Binds the shared CommonAttributes.AMOUNT attribute at index 1, read as an int scale.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    @Override
    public Float extract(MetaKeywords.ExtractionHandler<Float, Float> context) {
        // The float is widened to double and converted exactly, so the BigDecimal holds its binary
        // value; 0.1f, for example, is slightly above 0.1. NaN or infinite values make this
        // constructor throw NumberFormatException.
        BigDecimal b = new BigDecimal(context.value());
        // With HALF_UP and scale 1, 1.25 becomes 1.3 and -1.25 becomes -1.3. A negative scale
        // rounds left of the point, so scale -1 turns 1234.5 into 1230.
        return b.setScale(context.getInt(AMOUNT), RoundingMode.HALF_UP).floatValue();
    }
}
