/*
 * Bukkit event reporting that a caster's stat moved from an old value to a new one, marked async
 * when built off the main thread. The caster is kept in its abstract form, and getEntity converts
 * it to a Bukkit entity on demand.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.skills.stats.StatType;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Data
public class MythicStatChangeEvent extends Event {

    private final SkillCaster caster;
    private final StatType stat;
    private final double oldValue;
    private final double newValue;

    private static final HandlerList handlers = new HandlerList();

    public MythicStatChangeEvent(SkillCaster caster, StatType stat, double oldValue, double newValue) {
        super(!Bukkit.isPrimaryThread());
        this.caster = caster;
        this.stat = stat;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Adapts the caster's entity through BukkitAdapter on every call instead of storing a Bukkit
     * entity.
     */
    public Entity getEntity() {
        return BukkitAdapter.adapt(caster.getEntity());
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
