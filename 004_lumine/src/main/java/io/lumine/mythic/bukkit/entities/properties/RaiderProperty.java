/*
 * Copies three raid-related flags from a mob config and applies them to a spawned raider. Each
 * flag keeps its field default unless the config sets that key explicitly.
 */
package io.lumine.mythic.bukkit.entities.properties;

import io.lumine.mythic.api.config.MythicConfig;

import lombok.Getter;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Raider;

@Getter
public class RaiderProperty implements EntityPropertySet {
	
    /**
     * The defaults are: the raider can join raids, is not a patrol leader, and has no patrol spawn
     * point flag. All three are exposed through Lombok getters.
     */
    private boolean
            canJoinRaid = true,
            patrolLeader = false,
            patrolSpawnPoint = false;

    public RaiderProperty(MythicConfig mc) {
    	if (mc.isSet("Options.CanJoinRaid")) {
            this.canJoinRaid = mc.getBoolean("Options.CanJoinRaid", true);
        }
    	if (mc.isSet("Options.PatrolLeader")) {
            this.patrolLeader = mc.getBoolean("Options.PatrolLeader", false);
        }
    	if (mc.isSet("Options.PatrolSpawnPoint")) {
            this.patrolSpawnPoint= mc.getBoolean("Options.PatrolSpawnPoint", false);
        }
    }

    @Override
    public Entity applyProperties(Entity entity) {
        // The cast assumes the caller only passes Raider entities; any other entity throws a
        // ClassCastException here.
        Raider raider = (Raider) entity;
        raider.setCanJoinRaid(canJoinRaid);
        raider.setPatrolLeader(patrolLeader);
        // The patrol target is set on every apply to the block at the raider's location at the
        // moment of the call.
        raider.setPatrolTarget(entity.getLocation().getBlock());
        
        return raider;
    }

}
