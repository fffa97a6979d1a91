// Stand-in for the server API (org.bukkit.Effect): the world effects (sounds and visuals) by id.
package org.bukkit;

public enum Effect {
    CLICK2(1000),
    CLICK1(1001),
    BOW_FIRE(1002),
    DOOR_TOGGLE(1006),
    EXTINGUISH(1009),
    RECORD_PLAY(1010),
    GHAST_SHRIEK(1015),
    GHAST_SHOOT(1016),
    BLAZE_SHOOT(1018),
    ZOMBIE_CHEW_WOODEN_DOOR(1019),
    ZOMBIE_CHEW_IRON_DOOR(1020),
    ZOMBIE_DESTROY_DOOR(1021),
    SMOKE(2000),
    STEP_SOUND(2001),
    POTION_BREAK(2002),
    ENDER_SIGNAL(2003),
    MOBSPAWNER_FLAMES(2004),
    VILLAGER_PLANT_GROW(2005),
    DRAGON_BREATH(2006),
    INSTANT_POTION_BREAK(2007),
    END_GATEWAY_SPAWN(3000),
    ENDERDRAGON_GROWL(3001);

    private final int id;

    Effect(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
