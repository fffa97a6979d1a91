/*
 * Holds constants for one server version: short strings that name fields and methods to be looked
 * up reflectively, and integer entity metadata indices grouped by entity kind.
 * VolatilePacketHandlerImpl passes PLAYER_CONNECTION to a Reflector to reach a player's
 * NetworkManager. The strings are used exactly as given, so a lookup only works while they match
 * the member names on the running server.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R7;

/**
 * Only static constants are declared here, so callers read the values directly and never create an
 * instance.
 */
public class VolatileFields {
    public static final String PLAYER_CONNECTION = "e";

    public static final String MOB_NAVIGATION = "cr";
    public static final String MOB_GOALSELECTOR = "cs";
    public static final String MOB_TARGETSELECTOR = "ct";
    public static final String MOB_REGISTER_AI_GOALS = "D";

    public static final String GOALSELECTOR_LOCKEDFLAGS = "b";
    public static final String GOALSELECTOR_AVAILABLEGOALS = "c";

    public static final String ENTITY_COUNTER = "c";
    public static final String ENTITY_DIMENSIONS = "bz";
    public static final String ENTITY_EYE_HEIGHT = "bA";

    public static final String DATA_SHARED_FLAGS_ID = "aA";

    public static final String ATTRIBUTEMAP_ATTRIBUTES = "a";

    public static class AttributeSupplier {
        public static final String GET_ATTRIBUTE_INSTANCE = "d";
    }

    /**
     * Indices are unique only within one entity kind: 8 is used by the interaction, display, area
     * effect cloud and living entity groups, so the right constant depends on which entity the
     * metadata is written for.
     */
    public static class EntityMetadataID {
        public static final int ENTITY_SHARED_DATA = 0;
        public static final int ENTITY_AIR = 1;
        public static final int ENTITY_CUSTOM_NAME = 2;
        public static final int ENTITY_CUSTOM_NAME_VISIBLE = 3;

        public static final int INTERACTION_WIDTH = 8;
        public static final int INTERACTION_HEIGHT = 9;
        public static final int INTERACTION_RESPONSE = 10;

        public static final int DISPLAY_INTERPOLATION_DELAY = 8;
        public static final int DISPLAY_TRANSFORM_DURATION = 9;
        public static final int DISPLAY_INTERPOLATION_DURATION = 10;
        public static final int DISPLAY_TRANSLATION = 11;
        public static final int DISPLAY_SCALE = 12;
        public static final int DISPLAY_ROTATION_LEFT = 13;
        public static final int DISPLAY_ROTATION_RIGHT = 14;
        public static final int DISPLAY_BILLBOARD = 15;
        public static final int DISPLAY_BRIGHTNESS = 16;
        public static final int DISPLAY_VIEW_RANGE = 17;
        public static final int DISPLAY_SHADOW_RADIUS = 18;
        public static final int DISPLAY_WIDTH = 20;
        public static final int DISPLAY_HEIGHT = 21;

        /**
         * Item display indices continue after the generic display ones, so an item display uses
         * both the display indices and 23 and 24.
         */
        public static final int ITEM_DISPLAY_ITEM = 23;
        public static final int ITEM_DISPLAY_TYPE = 24;

        public static final int AREA_EFFECT_CLOUD_RADIUS = 8;

        public static final int LIVING_ENTITY_HAND_DATA = 8;

        /**
         * Armor stand index 15 is the same number as DISPLAY_BILLBOARD, which is another case
         * where the meaning of an index comes from the entity type.
         */
        public static final int ARMOR_STAND_SHARED_DATA = 15;

        public static final int SLIME_SIZE = 16;
    }
}
