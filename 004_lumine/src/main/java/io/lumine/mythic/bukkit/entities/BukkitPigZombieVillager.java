package io.lumine.mythic.bukkit.entities;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.entities.SpawnReason;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;

import java.util.function.Consumer;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PigZombie;

@Getter
public class BukkitPigZombieVillager extends BukkitEntityType {
	
	private boolean angry = false;
	
	@Override
	public EntityType getBukkitType() {
		return EntityType.ZOMBIFIED_PIGLIN;
	}
	
	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public void instantiate(MythicConfig mc) {
		angry = mc.getBoolean("Options.Angry", false);
	}
	
	@Override
	public Entity spawn(Location location, SpawnReason reason, Consumer<Entity> prespawnFunc) {
		final EntityType type;
		// Newer servers name this entity ZOMBIFIED_PIGLIN and older ones PIG_ZOMBIE, so the name
		// is resolved at runtime.
		if (ServerVersion.isAfter(MinecraftVersions.v1_15)) {
			type = EntityType.valueOf("ZOMBIFIED_PIGLIN");
		} else {
			type = EntityType.valueOf("PIG_ZOMBIE");
		}
			
		PigZombie e = (PigZombie) spawnEntity(location, type, reason, prespawnFunc);
		e.setBaby(false);
		// The villager flag is set at spawn, not in applyOptions, on servers that still support it,
		// and compare relies on it there to identify this type.
		if (!ServerVersion.isAfter(MinecraftVersions.v1_15)) {
			e.setVillager(true);
		}
		return e;
	}

	@Override
	public Entity applyOptions(Entity entity) {
		PigZombie e = (PigZombie) entity;
		e.setAngry(angry);
		return e;
	}
	
	@Override
	public boolean compare(Entity e) {
		return isInstanceOf(e);
	}
	
	public static boolean isInstanceOf(Entity e) {
		if (e instanceof PigZombie) {
			// Any zombified piglin with the villager flag matches, whether adult or baby; newer
			// servers have no such flag, so any zombified piglin matches there.
			return ServerVersion.isAfter(MinecraftVersions.v1_15) || ((PigZombie) e).isVillager();
		}
		return false;
	}
}
