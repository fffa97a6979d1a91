/*
 * Collects constants only. The strings are short member names, grouped by constant name under the
 * class each belongs to. EntityMetadataID holds integer entity metadata indices.
 */
package io.lumine.mythic.core.volatilecode.v1_21_R3;

public class VolatileFields {
	
	public static class AttributeSupplier {
		public static final String GET_ATTRIBUTE_INSTANCE = "d";
	}
	
	public final static String PLAYER_CONNECTION = "e";

	public final static String MOB_NAVIGATION = "bR";
	public final static String MOB_GOALSELECTOR = "bS";
	public final static String MOB_TARGETSELECTOR = "bT";
	public final static String MOB_REGISTER_AI_GOALS = "E";
	/**
	 * Several names repeat across constants ("b", "c"), so a value only identifies a member
	 * together with the class it is used on.
	 */
	public final static String GOALSELECTOR_LOCKEDFLAGS = "b";
	public final static String GOALSELECTOR_AVAILABLEGOALS = "c";
	
	public final static String ENTITY_COUNTER = "c";
	public final static String ENTITY_DIMENSIONS = "bb";
	public final static String ENTITY_EYE_HEIGHT = "bc";
	public static final String DATA_SHARED_FLAGS_ID = "am";

	public static final String ATTRIBUTEMAP_ATTRIBUTES = "b";
	
	/**
	 * Indices restart per entity kind: 8 stands for interaction width, display interpolation
	 * delay, area effect cloud radius and living entity hand data, so an index is only meaningful
	 * with the entity type it is written to.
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
		 * The display indices skip 16, 19 and 22, so they are not a contiguous run.
		 */
		public static final int DISPLAY_VIEW_RANGE = 17;
		public static final int DISPLAY_SHADOW_RADIUS = 18;
		public static final int DISPLAY_WIDTH = 20;
		public static final int DISPLAY_HEIGHT = 21;
		
		/**
		 * Item display indices continue after the display ones at 23 and 24.
		 */
		public static final int ITEM_DISPLAY_ITEM = 23;
		public static final int ITEM_DISPLAY_TYPE = 24;
		
		public static final int AREA_EFFECT_CLOUD_RADIUS = 8;
		public static final int LIVING_ENTITY_HAND_DATA = 8;
		public static final int ARMOR_STAND_SHARED_DATA = 15;
		public static final int SLIME_SIZE = 16;

	}

}
