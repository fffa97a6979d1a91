/*
 * Meta keyword "normalized" that returns the vector value scaled to length 1 while keeping its
 * direction.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Vector;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "normalized")
public class NormalizedMetaKeyword extends AbstractMetaKeyword<AbstractVector, AbstractVector> {
    @Override
    public AbstractVector extract(MetaKeywords.ExtractionHandler<AbstractVector, AbstractVector> handler) {
        // normalize runs on the clone() result; for 3,4,0 it gives 0.6,0.8,0.
        return handler.value().clone().normalize();
    }
}
