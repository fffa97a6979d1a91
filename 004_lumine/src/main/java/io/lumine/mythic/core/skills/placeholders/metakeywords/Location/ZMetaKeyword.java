/*
 * Returns the z coordinate of a location unchanged.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Location;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(
        name = "z")
public class ZMetaKeyword extends AbstractMetaKeyword<AbstractLocation, Double> {

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<AbstractLocation, Double> handler) {
        // getZ already yields a value that boxes to Double, so a value such as -3.25 is returned
        // exactly as the location holds it.
        return handler.value().getZ();
    }
}
