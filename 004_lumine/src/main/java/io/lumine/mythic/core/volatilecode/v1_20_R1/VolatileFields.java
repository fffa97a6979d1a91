/*
 * Central table of server field names looked up by reflection, and of entity metadata indexes used
 * when building entity data. The packet handler passes PLAYER_CONNECTION to its Reflector to reach
 * a player's network connection.
 */
package io.lumine.mythic.core.volatilecode.v1_20_R1;

public class VolatileFields {
   // Networking
   public static final String PLAYER_CONNECTION = "h";

   // Entities
   public static final String MOB_NAVIGATION = "bS";
   public static final String MOB_GOALSELECTOR = "bT";
   public static final String MOB_TARGETSELECTOR = "bU";
   public static final String GOALSELECTOR_LOCKEDFLAGS = "b";
   public static final String GOALSELECTOR_AVAILABLEGOALS = "c";
   public static final String ENTITY_COUNTER = "d";
   public static final String ENTITY_DIMENSIONS = "bb";
   public static final String ENTITY_EYE_HEIGHT = "bc";
   public static final String DATA_SHARED_FLAGS_ID = "am";

   /**
    * Shares its string with GOALSELECTOR_LOCKEDFLAGS; a reflected field name only has to be unique
    * within the class it is looked up on, so the two don't clash.
    */
   public static final String ATTRIBUTEMAP_ATTRIBUTES = "b";

   /**
    * Slot indexes into an entity's synchronized data list. Each index only has meaning within the
    * layout of the entity type named in its prefix, which is why several groups reuse the same
    * numbers.
    */
   public static class EntityMetadataID {
      public static final int ENTITY_SHARED_DATA = 0;
      public static final int ENTITY_AIR = 1;
      public static final int ENTITY_CUSTOM_NAME = 2;
      public static final int ENTITY_CUSTOM_NAME_VISIBLE = 3;
      // End Entity
      // Start Interaction
      public static final int INTERACTION_WIDTH = 8;
      public static final int INTERACTION_HEIGHT = 9;
      public static final int INTERACTION_RESPONSE = 10;
      // End Interaction
      // Start Display
      public static final int DISPLAY_INTERPOLATION_DELAY = 8;
      public static final int DISPLAY_TRANSFORM_DURATION = 9;
      public static final int DISPLAY_TRANSLATION = 10;
      public static final int DISPLAY_SCALE = 11;
      public static final int DISPLAY_ROTATION_LEFT = 12;
      public static final int DISPLAY_ROTATION_RIGHT = 13;
      public static final int DISPLAY_BILLBOARD = 14;
      public static final int DISPLAY_VIEW_RANGE = 16;
      public static final int DISPLAY_SHADOW_RADIUS = 17;
      public static final int DISPLAY_WIDTH = 19;
      public static final int DISPLAY_HEIGHT = 20;
      // End Display
      // Start ItemDisplay
      public static final int ITEM_DISPLAY_ITEM = 22;
      public static final int ITEM_DISPLAY_TYPE = 23;
      // End ItemDisplay
      // Start AreaEffectCloud
      public static final int AREA_EFFECT_CLOUD_RADIUS = 8;
      // End AreaEffectCloud
      // Start LivingEntity
      public static final int LIVING_ENTITY_HAND_DATA = 8;
      // End LivingEntity
      // Start ArmorStand
      public static final int ARMOR_STAND_SHARED_DATA = 15;
      // End ArmorStand
      // Start Slime
      public static final int SLIME_SIZE = 16;
      // End Slime
   }
}
