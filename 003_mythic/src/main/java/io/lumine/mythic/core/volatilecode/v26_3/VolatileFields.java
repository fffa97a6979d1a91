/*
 * Collects constant names of server fields and methods as strings, along with integer entity
 * metadata indices grouped by entity kind. Nothing in this file reads the constants; they only
 * provide one place for names and indices that other code can refer to. The string values are
 * exact member names, so they must keep the same spelling and case as the members they name, such
 * as the upper-case constant names ENTITY_COUNTER and DATA_SHARED_FLAGS_ID.
 */
package io.lumine.mythic.core.volatilecode.v26_3;

public class VolatileFields {
	public static final String PLAYER_CONNECTION = "connection";
	public static final String MOB_NAVIGATION = "navigation";
	public static final String MOB_GOALSELECTOR = "goalSelector";
	public static final String MOB_TARGETSELECTOR = "targetSelector";
	public static final String MOB_REGISTER_AI_GOALS = "registerGoals";
	
	public static final String ABSTRACTSKELETON_BOW_GOAL = "bowGoal";
    public static final String ABSTRACTSKELETON_MELEE_GOAL = "meleeGoal";
    
    /**
     * The goal selector entries name its locked-flags and available-goals members.
     */
    public static final String GOALSELECTOR_LOCKEDFLAGS = "lockedFlags";
    public static final String GOALSELECTOR_AVAILABLEGOALS = "availableGoals";
    
    public static final String ENTITY_COUNTER = "ENTITY_COUNTER";
    public static final String ENTITY_DIMENSIONS = "dimensions";
    public static final String ENTITY_EYE_HEIGHT = "eyeHeight";
    
    public static final String DATA_SHARED_FLAGS_ID = "DATA_SHARED_FLAGS_ID";
    
    public static final String ATTRIBUTEMAP_ATTRIBUTES = "attributes";

    /**
     * The cooldown entries name item cooldown storage, the tick counter and each cooldown
     * instance's start and end times.
     */
    public static final String ITEMCOOLDOWNS_COOLDOWNS = "cooldowns";
    public static final String ITEMCOOLDOWNS_TICKCOUNT = "tickCount";

    public static final String COOLDOWNINSTANCE_STARTTIME = "startTime";
    public static final String COOLDOWNINSTANCE_ENDTIME = "endTime";

    
	/**
	 * Holds method names rather than field names.
	 */
	public static class AttributeSupplier {
    	public static final String GET_ATTRIBUTE_INSTANCE = "getAttributeInstance";
    }
	
	/**
	 * Indices are only unique within one entity kind. Index 8 is interaction width, display
	 * interpolation delay, area effect cloud radius and living entity hand data, so the index must
	 * be matched with the entity type it belongs to.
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
        /**
         * Display indices skip 19, so width and height are 20 and 21.
         */
        public static final int DISPLAY_WIDTH = 20;
        public static final int DISPLAY_HEIGHT = 21;
        
        /**
         * Item display entries continue the display numbering at 23 and 24.
         */
        public static final int ITEM_DISPLAY_ITEM = 23;
        public static final int ITEM_DISPLAY_TYPE = 24;
        
        public static final int AREA_EFFECT_CLOUD_RADIUS = 8;
        public static final int LIVING_ENTITY_HAND_DATA = 8;
        public static final int ARMOR_STAND_SHARED_DATA = 15;
        public static final int SLIME_SIZE = 16;
	}
}
