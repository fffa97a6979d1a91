package io.lumine.mythic.api.mobs;

/**
 * Lets a mob hear vibrations (sounds of the game) around it; ticked with the mob.
 */
public interface MobEars {

    void tick();
}
