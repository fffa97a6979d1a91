/*
 * Meta keyword "length" that returns the length of the vector value as a Double.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Vector;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "length")
public class LengthMetaKeyword extends AbstractMetaKeyword<AbstractVector, Double> {
    @Override
    public Double extract(MetaKeywords.ExtractionHandler<AbstractVector, Double> handler) {
        // For a vector 3,4,0 this gives 5.0, the square root of 9 plus 16.
        return handler.value().length();
    }
}
