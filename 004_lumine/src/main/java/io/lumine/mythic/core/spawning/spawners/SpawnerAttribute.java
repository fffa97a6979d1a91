/*
 * Maps text names of spawner settings to enum constants. Each constant holds its own lowercased
 * name plus its listed aliases, and get resolves any of them regardless of case or throws on
 * unknown names.
 */
package io.lumine.mythic.core.spawning.spawners;

import com.google.common.collect.Lists;

import java.util.Collection;

public enum SpawnerAttribute {

	GROUP("group", "spawnergroup"),
	
	RADIUS("radius", "r"),
	
	RADIUS_Y("radiusy", "ry"),
	
	COOLDOWN("cooldown", "cd"),
	
	WARMUP("warmup", "wu"),
	
	MAX_MOBS("maxmobs"),
	
	MOB_LEVEL("moblevel", "level", "moblvl"),
	
	MOBS_PER_SPAWN("mobsperspawn", "mps"),
	
	USE_TIMER("usetimer", "timer"),
	
	SHOW_FLAMES("showflames", "flames"),
	
	ACTIVATION_RANGE("activation", "activationrange", "ar"),
	
	SCALING_RANGE("scalingrange", "scalerange", "sr"),
	
	LEASH_RANGE("leash", "leashrange"),
	
	HEAL_ON_LEASH("healonleash", "leashheal"),
	
	RESET_THREAT_ON_LEASH("resetthreatonleash", "leashresetthreat"),
	
	MOB_TYPE("mobtype"),
	
	BREAKABLE("breakable"),
	
	CHECK_FOR_PLAYERS("checkforplayers"),
	
	YAW("yaw"),
	
	PITCH("pitch");
	
	private final Collection<String> aliases;
	
	SpawnerAttribute(String...aliases) {
		this.aliases = Lists.newArrayList();
		// The constant's own name, lowercased, is also an alias, so RADIUS_Y answers to both
		// radius_y and ry.
		this.aliases.add(this.toString().toLowerCase());
		for (String alias : aliases) {
			this.aliases.add(alias.toLowerCase());
		}
	}
	
  public static SpawnerAttribute get(String attribute) {
	  final String attrLowerCase = attribute.toLowerCase();
    // Constants are checked in declaration order and the first whose aliases contain the
    // lowercased input is returned; for example "RY" becomes "ry" and yields RADIUS_Y.
    for (SpawnerAttribute attr : values()) {
      if (attr.aliases.contains(attrLowerCase))
        return attr; 
    } 
    // No alias matched, so callers must catch this rather than expect null.
    throw new IllegalArgumentException("Attribute " + attribute + " does not exist!");
  }
	
}
