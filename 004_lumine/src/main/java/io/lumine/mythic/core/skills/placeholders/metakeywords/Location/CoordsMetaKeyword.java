/*
 * Turns a location into a string list of its x, y and z by joining them with commas and passing
 * the joined string to ListVariable.fromString.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Location;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.variables.types.ListVariable;

import java.util.List;

@MythicMetaKeyword(
        name = "coords")
public class CoordsMetaKeyword extends AbstractMetaKeyword<AbstractLocation, List<String>> {

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<AbstractLocation, List<String>> handler) {
        // For x 1.5, y 64.0 and z -3.0, the string built is "1.5,64.0,-3.0"; how that string is
        // split into entries is up to fromString.
        return ListVariable.fromString(handler.value().getX() + "," + handler.value().getY() + "," + handler.value().getZ());
    }
}
