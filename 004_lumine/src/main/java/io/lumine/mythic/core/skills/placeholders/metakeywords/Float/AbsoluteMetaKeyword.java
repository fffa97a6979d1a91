/*
 * Meta keyword named "abs" that replaces a float placeholder value with its absolute value,
 * keeping the result a float.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Float;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(
        name = "abs"
)
public class AbsoluteMetaKeyword extends AbstractMetaKeyword<Float, Float> {
    @Override
    public Float extract(MetaKeywords.ExtractionHandler<Float, Float> context) {
        // Math.abs only clears the sign, so -3.5 becomes 3.5, while NaN stays NaN.
        return Math.abs(context.value());
    }
}
