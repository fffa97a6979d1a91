/*
 * Holds string member names and integer entity-metadata indices as constants, grouped by comments
 * that name the class each belongs to. The nested AttributeSupplier and EntityMetadataID classes
 * only namespace their constants.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R4;

public class VolatileFields {
	//ServerPlayer
	public static final String PLAYER_CONNECTION = "e";
	//Mob
	public static final String MOB_NAVIGATION = "bE";
	public static final String MOB_GOALSELECTOR = "bF";
	public static final String MOB_TARGETSELECTOR = "bG";
	public static final String MOB_REGISTER_AI_GOALS = "E";
	//GoalSelector
	public static final String GOALSELECTOR_LOCKEDFLAGS = "b";
	public static final String GOALSELECTOR_AVAILABLEGOALS = "c";
	//Entity
	public static final String ENTITY_COUNTER = "c";
	public static final String ENTITY_DIMENSIONS = "be";
	public static final String ENTITY_EYE_HEIGHT = "bf";
	
	public static final String DATA_SHARED_FLAGS_ID = "am";
	
	//AttributeMap
	public static final String ATTRIBUTEMAP_ATTRIBUTES = "a";
	
	//AttributeSupplier
	public static class AttributeSupplier {
		public static final String GET_ATTRIBUTE_INSTANCE = "d";
	}
	
	/**
	 * Indices are per entity kind: 8 is reused by the interaction, display, area-effect-cloud and
	 * living-entity groups, and the ENTITY values 0 to 3 sit below every other group's indices.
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
		 * Display indices jump from 15 to 17 and from 18 to 20, so 16 and 19 have no constant
		 * here.
		 */
		public static final int DISPLAY_VIEW_RANGE = 17;
		public static final int DISPLAY_SHADOW_RADIUS = 18;
		public static final int DISPLAY_WIDTH = 20;
		public static final int DISPLAY_HEIGHT = 21;
		
		/**
		 * Item-display indices start at 23, after the last display index, 21.
		 */
		public static final int ITEM_DISPLAY_ITEM = 23;
		public static final int ITEM_DISPLAY_TYPE = 24;
		
		public static final int AREA_EFFECT_CLOUD_RADIUS = 8;
		
		public static final int LIVING_ENTITY_HAND_DATA = 8;
		
		public static final int ARMOR_STAND_SHARED_DATA = 15;
		
		public static final int SLIME_SIZE = 16;
	}
}
