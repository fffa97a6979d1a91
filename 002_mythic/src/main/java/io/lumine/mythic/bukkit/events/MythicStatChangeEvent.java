/*
 * Bukkit event that reports a stat's value changing on a caster, carrying the caster, an optional
 * stat registry, the stat and its old and new values. Lombok's @Data generates accessors, equals,
 * hashCode and toString for these final fields, and one static handler list answers both handler
 * lookups Bukkit makes.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Data
public class MythicStatChangeEvent extends Event {
	private final SkillCaster caster;
	private final StatRegistry statRegistry;
	private final StatType stat;
	private final double oldValue, newValue;

	public MythicStatChangeEvent(SkillCaster caster, StatType stat, double oldValue, double newValue) {
		// The cast to StatRegistry makes this call pick the five-argument constructor, so the
		// registry is left null.
		this(caster, (StatRegistry) null, stat, oldValue, newValue);
	}

	public MythicStatChangeEvent(SkillCaster caster, StatRegistry statRegistry, StatType stat, double oldValue, double newValue) {
		// The async flag follows the thread that builds the event, which keeps it matching the
		// thread Bukkit later checks when the event is fired.
		super(!Bukkit.isPrimaryThread());
		this.caster = caster;
		this.statRegistry = statRegistry;
		this.stat = stat;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Entity getEntity() {
		// The caster's entity is converted through BukkitAdapter on every call; nothing is stored.
		return BukkitAdapter.adapt(caster.getEntity());
	}

	private static final HandlerList handlers = new HandlerList();

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
