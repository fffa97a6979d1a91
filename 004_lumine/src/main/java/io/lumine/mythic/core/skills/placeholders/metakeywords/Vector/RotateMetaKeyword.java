/*
 * Meta keyword "rotate" that turns the vector value about an axis vector by an angle, both read
 * from attributes, and returns the turned result.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Vector;

import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;
import io.lumine.mythic.core.skills.placeholders.serialization.serializers.VectorSerializer;

@MythicMetaKeyword(name = "rotate")
public class RotateMetaKeyword extends AbstractMetaKeyword<AbstractVector, AbstractVector> {
    /**
     * Attribute 1 is the axis, built here rather than taken from CommonAttributes, parsed by
     * VectorSerializer.toVector and defaulting to "0,0,0".
     */
    @MythicMetaKeywordAttribute(index = 1)
    public final static MetaKeywords.MetaKeywordsAttribute AXIS = MetaKeywords.MetaKeywordsAttribute.builder()
            .identifier("AXIS")
            .names(new String[] { "axis" })
            .defaultValue("0,0,0")
            .build();

    /**
     * Attribute 2 is the angle, read as a double through PolymorphicPlaceholder::getDouble and
     * defaulting to "0".
     */
    @MythicMetaKeywordAttribute(index = 2)
    public final static MetaKeywords.MetaKeywordsAttribute ANGLE = MetaKeywords.MetaKeywordsAttribute.builder()
            .identifier("ANGLE")
            .names(new String[] { "angle" })
            .defaultValue("0")
            .build();

    @Override
    public AbstractVector extract(MetaKeywords.ExtractionHandler<AbstractVector, AbstractVector> handler) {
        // The rotation is applied to the clone() result; the angle's unit and the handling of a
        // zero-length axis are left to rotateAroundAxis.
        return handler.value().clone().rotateAroundAxis(VectorSerializer.toVector(handler.getString(AXIS)), handler.getObject(ANGLE,PolymorphicPlaceholder::getDouble));
    }
}
