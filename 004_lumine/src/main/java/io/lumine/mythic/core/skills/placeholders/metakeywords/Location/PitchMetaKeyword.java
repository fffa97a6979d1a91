/*
 * Reads the pitch of a location and returns it as a Double.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Location;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(
        name = "pitch")
public class PitchMetaKeyword extends AbstractMetaKeyword<AbstractLocation, Double> {

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<AbstractLocation, Double> handler) {
        // Without the cast to double, the value would not box to the Double return type, since
        // Java boxes only a double to Double.
        return (double) handler.value().getPitch();
    }
}
