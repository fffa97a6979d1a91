/*
 * Returns the name of the world that a location belongs to.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Location;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(
        name = "world")
public class WorldMetaKeyword extends AbstractMetaKeyword<AbstractLocation, String> {

    @Override
    public String extract(MetaKeywords.ExtractionHandler<AbstractLocation, String> handler) {
        // Takes the name from the location's world object; if getWorld returned null, this line
        // would throw NullPointerException.
        return handler.value().getWorld().getName();
    }
}
