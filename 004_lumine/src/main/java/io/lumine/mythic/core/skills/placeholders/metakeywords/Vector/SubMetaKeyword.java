/*
 * Meta keyword "sub" that returns the vector value minus an amount vector parsed from text by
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

@MythicMetaKeyword(name = "sub")
public class SubMetaKeyword extends AbstractMetaKeyword<AbstractVector, AbstractVector> {
    /**
     * The amount defaults to "0,0,0", the zero vector written as comma-separated components, so
     * the default subtracts nothing from the value.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT
            .toBuilder()
            .defaultValue("0,0,0")
            .build();

    @Override
    public AbstractVector extract(MetaKeywords.ExtractionHandler<AbstractVector, AbstractVector> handler) {
        // subtract is applied to the result of clone() rather than to handler.value() itself; for
        // example 5,5,5 with amount 1,2,3 gives 4,3,2.
        return handler
                .value()
                .clone()
                .subtract(VectorSerializer.toVector(handler.getString(AMOUNT)));
    }
}
