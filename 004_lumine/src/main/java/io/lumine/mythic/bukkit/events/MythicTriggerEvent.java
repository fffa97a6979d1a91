/*
 * Bukkit event raised for a skill trigger, bundling the parent skill, the trigger, its trigger
 * metadata and the skill metadata. Unlike the sibling events, the caller sets the thread mode
 * directly through the sync argument. Cancellation is a plain boolean that listeners set and read,
 * without the class implementing Cancellable.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import lombok.Data;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Represents a skill trigger event
 * <p/>
 * This class allows for sync triggering
 */
@Data
public class MythicTriggerEvent extends Event {
    private final IParentSkill parent;
    private final SkillTrigger trigger;
    private final SkillTriggerMetadata triggerMetadata;
    private final SkillMetadata skillMetadata;
    private final static HandlerList handlers = new HandlerList();
    private boolean canceled = false;

    public MythicTriggerEvent(IParentSkill parent, SkillTrigger trigger, SkillTriggerMetadata triggerMetadata, SkillMetadata skillMetadata, boolean sync) {
        // Event's constructor takes an async flag, so the argument is inverted: sync true yields a
        // synchronous event.
        super(!sync);
        this.parent = parent;
        this.trigger = trigger;
        this.triggerMetadata = triggerMetadata;
        this.skillMetadata = skillMetadata;
    }

    public void setCancelled(boolean bool) {
        this.canceled = bool;
    }

    public boolean isCancelled() {
        return this.canceled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
