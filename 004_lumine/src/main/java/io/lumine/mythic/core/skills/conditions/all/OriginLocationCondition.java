/*
 * Tests whether the skill's origin is at configured x, y, z coordinates, either exactly or by
 * block. Coordinates come from one comma-separated location setting or from separate x, y and z
 * settings, each a placeholder resolved per cast.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

@MythicCondition(
        	author = "ExampleAuthor",
        	name = "originLocation",
        	aliases = {},
        	description = "Tests if the origin is a given location"
          )
public class OriginLocationCondition extends SkillCondition implements ISkillMetaCondition {

    protected PlaceholderString world;
    // Target coordinates, set in the constructor from one of the two setting forms.
    protected PlaceholderDouble x, y, z;
    
    // Defaults to false, which compares block coordinates.
    @MythicField(
    		name = "exact",
    		aliases = "e",
    		description = "Whether to match the biome exactly"
    	)
    private boolean exact;

    public OriginLocationCondition(String line, MythicLineConfig mlc) {
        super(line);
        
        this.exact = mlc.getBoolean(new String[]{"exact", "e"}, false);

        String coords = mlc.getString(new String[]{"location", "loc", "l", "c"}, null);
        // A value such as "10,64,-3" fills all three axes from the split; fewer than three parts
        // or a bad number lands in the catch.
        if (coords != null) {
            String[] split = coords.split(",");
            try {
            	this.x = PlaceholderDouble.of(split[0]);
                this.y = PlaceholderDouble.of(split[1]);
                this.z = PlaceholderDouble.of(split[2]);
            } catch (Exception ex) {
                // The constructor returns here, so any axis not yet assigned is left unset.
                MythicLogger.errorConditionConfig(this, mlc, "The 'location' attribute is required and must be in the format l=x,y,z.");
                return;
            }
        } else {
        	// Without a location value, each axis reads its own key and defaults to 0.
        	this.x = mlc.getPlaceholderDouble("x", "0");
        	this.y = mlc.getPlaceholderDouble("y", "0");
        	this.z = mlc.getPlaceholderDouble("z", "0");
        }
    }

	@Override
	public boolean check(SkillMetadata meta) {
        AbstractLocation location = meta.getOrigin();
        
        if (this.exact) {
        	// Exact mode compares full double coordinates, so an origin at x 10.5 matches only a
        	// setting of 10.5.
        	return location.getX() == x.get(meta) && location.getY() == y.get(meta) && location.getZ() == z.get(meta);
        } else {
	        // Block mode compares whole-block coordinates with the resolved doubles, so an origin
	        // at x 10.5 matches a setting of 10, and a fractional setting such as 10.5 never
	        // matches.
	        return location.getBlockX() == x.get(meta) && location.getBlockY() == y.get(meta) && location.getBlockZ() == z.get(meta);
        }
	}
}
