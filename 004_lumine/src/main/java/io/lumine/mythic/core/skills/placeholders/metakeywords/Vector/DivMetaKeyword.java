/*
 * Meta keyword "div" that divides the vector value by an amount vector parsed from text by
 * VectorSerializer.toVector.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Vector;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;
import io.lumine.mythic.core.skills.placeholders.serialization.serializers.VectorSerializer;

@MythicMetaKeyword(name = "div")
public class DivMetaKeyword extends AbstractMetaKeyword<AbstractVector, AbstractVector> {
    /**
     * The amount defaults to "1,1,1", a vector of ones written as comma-separated components, so
     * the default division leaves each component as it was.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT
            .toBuilder()
            .defaultValue("1,1,1")
            .build();

    @Override
    public AbstractVector extract(MetaKeywords.ExtractionHandler<AbstractVector, AbstractVector> handler) {
        // divide is applied to the result of clone() rather than to handler.value() itself; for
        // example 4,6,8 with amount 2,2,2 gives 2,3,4.
        return handler
                .value()
                .clone()
                .divide(VectorSerializer.toVector(handler.getString(AMOUNT)));
    }
}
