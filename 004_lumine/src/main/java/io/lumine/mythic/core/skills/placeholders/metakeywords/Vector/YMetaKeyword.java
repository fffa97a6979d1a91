/*
 * Meta keyword "y" that returns the Y component of the vector value as a Double.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Vector;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "y")
public class YMetaKeyword extends AbstractMetaKeyword<AbstractVector, Double> {
    @Override
    public Double extract(MetaKeywords.ExtractionHandler<AbstractVector, Double> handler) {
        // A vector 1,2,3 gives 2.0 here, with no rounding or conversion.
        return handler.value().getY();
    }
}
