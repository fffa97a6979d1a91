/*
 * Reads a lodestone-tracker setting from config into nullable fields, then passes itself to the
 * item stack adapter when applied. The constructor reports legacy World/X/Y/Z keys, parses one
 * Location string of the form x,y,z,world, and reads an optional Tracked flag. apply only
 * delegates to applyLodestoneTrackerComponent along with the drop metadata.
 */
package io.lumine.mythic.api.adapters.items.components;

import io.lumine.mythic.api.adapters.AbstractItemComponent;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.core.items.MythicItem;
import io.lumine.mythic.core.logging.MythicLogger;

import lombok.Data;

@Data
public class AbstractItemLodestoneTrackerComponent implements AbstractItemComponent {
    public static final String SECTION_KEY = "LodestoneTracker";
    public static final String SECTION_OPTIONS_KEY = "Options.LodestoneTracker";
    public static final String KEY_LOCATION = "Location";
    public static final String KEY_TRACKED = "Tracked";
    /**
     * The world and coordinates stay null unless the whole Location string parses, so a partly
     * valid string sets none of them.
     */
    private String world;
    private Double x;
    private Double y;
    private Double z;
    private Boolean tracked;

    public AbstractItemLodestoneTrackerComponent(MythicItem item, MythicConfig c) {
        // Legacy keys only produce an error, and their values are never read; parsing still goes
        // on with Location.
        if (c.isSet("World") || c.isSet("X") || c.isSet("Y") || c.isSet("Z")) {
            MythicLogger.errorItemConfig(item, c, "LodestoneTracker legacy World/X/Y/Z keys are not supported. Use Location: x,y,z,world");
        }

        String locationInput = c.getString(KEY_LOCATION, null);
        if (locationInput != null) {
            if (locationInput.isBlank()) {
                MythicLogger.errorItemConfig(item, c, "LodestoneTracker.Location must use format x,y,z,world");
            } else {
                // The limit of 4 keeps any further commas inside the world part, so "1, 64.5, -3,
                // my,world" gives world "my,world". Fewer than three commas fails the length
                // check.
                String[] split = locationInput.split(",", 4);
                if (split.length != 4) {
                    MythicLogger.errorItemConfig(item, c, "LodestoneTracker.Location must use format x,y,z,world");
                } else {
                    try {
                        double parsedX = Double.parseDouble(split[0].trim());
                        double parsedY = Double.parseDouble(split[1].trim());
                        double parsedZ = Double.parseDouble(split[2].trim());
                        String parsedWorld = split[3].trim();
                        // A trailing comma, as in "1,2,3,", still yields four parts, but the blank
                        // world is rejected here.
                        if (parsedWorld.isEmpty()) {
                            MythicLogger.errorItemConfig(item, c, "LodestoneTracker.Location world cannot be empty");
                        } else {
                            this.x = parsedX;
                            this.y = parsedY;
                            this.z = parsedZ;
                            this.world = parsedWorld;
                        }
                    } catch (NumberFormatException ex) {
                        MythicLogger.errorItemConfig(item, c, "LodestoneTracker.Location has invalid coordinates: " + locationInput);
                    }
                }
            }
        }

        // tracked stays null, not false, when the key is absent.
        if (c.isSet(KEY_TRACKED)) {
            this.tracked = c.getBoolean(KEY_TRACKED);
        }
    }

    @Override
    public void apply(MythicItem item, DropMetadata dropMetadata, AbstractItemStack itemStack) {
        itemStack.applyLodestoneTrackerComponent(dropMetadata, this);
    }
}
