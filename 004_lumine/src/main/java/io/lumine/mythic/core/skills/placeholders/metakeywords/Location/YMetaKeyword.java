/*
 * Returns the y coordinate of a location unchanged.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Location;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(
        name = "y")
public class YMetaKeyword extends AbstractMetaKeyword<AbstractLocation, Double> {

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<AbstractLocation, Double> handler) {
        // getY already yields a value that boxes straight to Double, so a height such as 64.5
        // passes through with no cast or rounding.
        return handler.value().getY();
    }
}
