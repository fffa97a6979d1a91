/*
 * Collects constants used to address server internals. The strings name fields and methods of
 * player, mob AI, goal selector, entity, attribute and item-cooldown classes. The integers are
 * indices of synced entity data entries, grouped by owning class. The trailing comments give the
 * matching internal member names.
 */
package io.lumine.mythic.core.volatilecode.v26_2;

@SuppressWarnings("unused")
public class VolatileFields {
	
	// Player
	public static final String PLAYER_CONNECTION = "connection"; // connection (Mojang)
	
	// Mob AI
	public static final String MOB_NAVIGATION = "navigation"; // navigation
	public static final String MOB_GOALSELECTOR = "goalSelector"; // goalSelector
	public static final String MOB_TARGETSELECTOR = "targetSelector"; // targetSelector
	
	/**
	 * Names a method, unlike the field names around it.
	 */
	public static final String MOB_REGISTER_AI_GOALS = "registerGoals"; // registerGoals
		
	// Skeleton (and variants) AI Goals
	public static final String ABSTRACTSKELETON_BOW_GOAL = "bowGoal"; // bowGoal
	public static final String ABSTRACTSKELETON_MELEE_GOAL = "meleeGoal"; // meleeGoal
	
	// GoalSelector
	public static final String GOALSELECTOR_LOCKEDFLAGS = "lockedFlags"; // lockedFlags
	public static final String GOALSELECTOR_AVAILABLEGOALS = "availableGoals"; // availableGoals
	
	// Entity
	public static final String ENTITY_COUNTER = "ENTITY_COUNTER"; // ENTITY_COUNTER
	public static final String ENTITY_DIMENSIONS = "dimensions"; // dimensions
	public static final String ENTITY_EYE_HEIGHT = "eyeHeight"; // eyeHeight
	
	public static final String DATA_SHARED_FLAGS_ID = "DATA_SHARED_FLAGS_ID"; // DATA_SHARED_FLAGS_ID
	
	// AttributeMap
	public static final String ATTRIBUTEMAP_ATTRIBUTES = "attributes"; // attributes (Map<Attribute, AttributeInstance>)

	// ItemCooldowns
	public static final String ITEMCOOLDOWNS_COOLDOWNS = "cooldowns";
	public static final String ITEMCOOLDOWNS_TICKCOUNT = "tickCount";

	// ItemCooldown.Instance
	public static final String COOLDOWNINSTANCE_STARTTIME = "startTime";
	public static final String COOLDOWNINSTANCE_ENDTIME = "endTime";

	/**
	 * Each index is a position within one entity type's data list, so the same number can mean
	 * different entries on different types. For example, 8 is width on an interaction,
	 * interpolation delay on a display, radius on an area effect cloud and hand data on a living
	 * entity.
	 */
	public static class EntityMetadataID {
		
		/**
		 * Indices 0 to 3 come from the base entity data, and the trailing comments name each
		 * accessor.
		 */
		public static final int ENTITY_SHARED_DATA = 0; // DATA_SHARED_FLAGS_ID
		public static final int ENTITY_AIR = 1; // DATA_AIR_SUPPLY_ID
		public static final int ENTITY_CUSTOM_NAME = 2; // DATA_CUSTOM_NAME
		public static final int ENTITY_CUSTOM_NAME_VISIBLE = 3; // DATA_CUSTOM_NAME_VISIBLE
		public static final int INTERACTION_WIDTH = 8; // DATA_WIDTH
		public static final int INTERACTION_HEIGHT = 9; // DATA_HEIGHT
		public static final int INTERACTION_RESPONSE = 10; // DATA_RESPONSE
		public static final int DISPLAY_INTERPOLATION_DELAY = 8; // DATA_START_INTERPOLATION_ID
		public static final int DISPLAY_TRANSFORM_DURATION = 9; // DATA_INTERPOLATION_DURATION_ID
		/**
		 * Carries no trailing accessor name, unlike its neighbours.
		 */
		public static final int DISPLAY_INTERPOLATION_DURATION = 10;
		public static final int DISPLAY_TRANSLATION = 11; // DATA_TRANSLATION_ID
		public static final int DISPLAY_SCALE = 12; // DATA_SCALE_ID
		public static final int DISPLAY_ROTATION_LEFT = 13; // DATA_LEFT_ROTATION_ID
		public static final int DISPLAY_ROTATION_RIGHT = 14; // DATA_RIGHT_ROTATION_ID
		public static final int DISPLAY_BILLBOARD = 15; // DATA_BILLBOARD_RENDER_CONSTRAINTS_ID
		public static final int DISPLAY_BRIGHTNESS = 16; // DATA_BRIGHTNESS_OVERRIDE_ID
		public static final int DISPLAY_VIEW_RANGE = 17; // DATA_VIEW_RANGE_ID
		public static final int DISPLAY_SHADOW_RADIUS = 18; // DATA_SHADOW_RADIUS_ID
		/**
		 * Display indices skip 19 and 22, so the display entries here do not form a contiguous
		 * range.
		 */
		public static final int DISPLAY_WIDTH = 20; // DATA_WIDTH_ID
		public static final int DISPLAY_HEIGHT = 21; // DATA_HEIGHT_ID
		public static final int ITEM_DISPLAY_ITEM = 23; // DATA_ITEM_STACK_ID
		public static final int ITEM_DISPLAY_TYPE = 24; // DATA_ITEM_DISPLAY_ID
		public static final int AREA_EFFECT_CLOUD_RADIUS = 8; // DATA_RADIUS_ID
		public static final int LIVING_ENTITY_HAND_DATA = 8;
		public static final int ARMOR_STAND_SHARED_DATA = 15; // DATA_CLIENT_FLAGS
		public static final int SLIME_SIZE = 16; // DATA_ID_SIZE

	}
	
	/**
	 * Kept apart from the outer constants; holds a method name for the attribute supplier rather
	 * than a field name.
	 */
	public static class AttributeSupplier {
	
		public static final String GET_ATTRIBUTE_INSTANCE = "getAttributeInstance"; // getAttributeInstance

	}
}
