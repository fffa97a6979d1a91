package io.lumine.mythic.core.skills.stats;

/**
 * Marks a stat that changes the trigger it runs on (damage, healing, ...) in processTrigger.
 */
public interface TriggerModifyingStat {

}
