/*
 * Holds string names of members of the server's internal classes for this version, plus integer
 * indices of entity metadata slots. Name constants that share a letter, such as "c" and "d",
 * belong to different classes. Use each one only with the class that its name or group points to.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R3;

/**
 * VolatileFields - All the names of volatile fields and methods
 * will be stored here
 */
public class VolatileFields {

    public static final String PLAYER_CONNECTION = "c";

    public static class AttributeSupplier {
        public static final String GET_ATTRIBUTE_INSTANCE = "d";
    }

    // Default Entity
    public static final String MOB_NAVIGATION = "bN";
    
    // AI
    public static final String MOB_GOALSELECTOR = "bO";

    // AI
    public static final String MOB_TARGETSELECTOR = "bP";

    // AI - GoalSelector
    public static final String GOALSELECTOR_LOCKEDFLAGS = "c";

    // AI - GoalSelector
    public static final String GOALSELECTOR_AVAILABLEGOALS = "d";

    // Entity
    public static final String ENTITY_COUNTER = "d";

    public static final String ENTITY_DIMENSIONS = "bh";

    public static final String ENTITY_EYE_HEIGHT = "bi";

    public static final String DATA_SHARED_FLAGS_ID = "ao";

    /**
     * Indices are per entity kind and overlap: 8 stands for interaction width, display
     * interpolation delay, area effect cloud radius and living entity hand data. Pick the constant
     * that matches the entity being written.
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
		/**
		 * No constants exist for 16, 19 or 22, so an index cannot be derived from its neighbours
		 * by arithmetic.
		 */
		public static final int DISPLAY_VIEW_RANGE = 17;
		public static final int DISPLAY_SHADOW_RADIUS = 18;
		public static final int DISPLAY_WIDTH = 20;
		public static final int DISPLAY_HEIGHT = 21;

		/**
		 * Item display slots continue after the shared display ones.
		 */
		public static final int ITEM_DISPLAY_ITEM = 23;
		public static final int ITEM_DISPLAY_TYPE = 24;

        public static final int AREA_EFFECT_CLOUD_RADIUS = 8;

        public static final int LIVING_ENTITY_HAND_DATA = 8;

		public static final int ARMOR_STAND_SHARED_DATA = 15;

        public static final int SLIME_SIZE = 16;
	}

    public static final String ATTRIBUTEMAP_ATTRIBUTES = "b";

}
