/*
 * Cancellable Bukkit event pairing a skill with the metadata of its cast, flagged asynchronous
 * whenever it is built off the main server thread; Lombok's @Data supplies the getters and the
 * boolean setCancelled/isCancelled pair.
 */
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@Data
public class MythicSkillEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final SkillMetadata skillMetadata;
    private final Skill skill;
    private boolean cancelled;

    public MythicSkillEvent(SkillMetadata skillMetadata, Skill skill) {
        // The async flag is taken from the constructing thread, so it always matches the thread
        // that builds the event.
        super(!Bukkit.isPrimaryThread());
        this.skillMetadata = skillMetadata;
        this.skill = skill;
        this.cancelled = false;
    }

    /**
     * This no-argument form can only set cancellation, never clear it.
     */
    @Deprecated
    public void setCancelled() {
        this.cancelled = true;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
