/*
 * Returns the absolute value of the input number and declares no attribute fields.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Double;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "abs")
public class AbsoluteMetaKeyword extends AbstractMetaKeyword<Double, Double> {
    @Override
    public Double extract(MetaKeywords.ExtractionHandler<Double, Double> handler) {
        // Math.abs turns -3.5 into 3.5, leaves NaN as NaN, and turns -0.0 into 0.0.
        return Math.abs(handler.value());
    }
}
