/*
 * Cancellable Bukkit event that carries a parent skill, a trigger and the trigger and skill
 * metadata; the constructor also decides whether the event is asynchronous. @Data adds the
 * getters, equals, hashCode and toString, while the Cancellable methods are written out over the
 * canceled field.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import lombok.Data;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Data
public class MythicTriggerEvent extends Event implements Cancellable {
    private final IParentSkill parent;
    private final SkillTrigger trigger;
    private final SkillTriggerMetadata triggerMetadata;
    private final SkillMetadata skillMetadata;

    /**
     * One static handler list shared by every instance, returned by both handler methods as Bukkit
     * requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private boolean canceled = false;

    public MythicTriggerEvent(IParentSkill parent, SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillMetadata skillMetadata, boolean sync) {
        // Bukkit's Event constructor takes an async flag, so sync true creates a synchronous event
        // and sync false an asynchronous one.
        super(!sync);
        this.parent = parent;
        this.trigger = trigger;
        this.triggerMetadata = triggerMetadata;
        this.skillMetadata = skillMetadata;
    }

    @Override
    public void setCancelled(boolean bool) {
        this.canceled = bool;
    }

    @Override
    public boolean isCancelled() {
        return this.canceled;
    }

    @Override
    public HandlerList getHandlers() {
        return MythicTriggerEvent.handlers;
    }

    public static HandlerList getHandlerList() {
        return MythicTriggerEvent.handlers;
    }
}
