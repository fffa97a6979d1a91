package io.lumine.mythic.api.mobs;

/**
 * Holds the mobs that act as NPCs.
 */
public interface NPCManager {

}
