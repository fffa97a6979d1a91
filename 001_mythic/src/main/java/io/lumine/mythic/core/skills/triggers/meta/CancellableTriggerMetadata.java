/*
 * Defines trigger metadata that can report whether its event was cancelled, along with static
 * helpers for skills. captureEvent stores a Cancellable event on the skill metadata under a fixed
 * key. isEventCancelled asks the trigger metadata first; if that does not implement this
 * interface, it falls back to the stored event, and returns false when neither exists.
 * resolveCancelled first checks parent cancellation, then the calling skill, and only then the
 * event.
 */
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public interface CancellableTriggerMetadata {
    /**
     * Key under which captureEvent stores the event and isEventCancelled reads it back.
     */
    String CANCELLABLE_EVENT_METADATA_KEY = "trigger-event-cancellable";

    boolean isCancelled();

    static void captureEvent(SkillMetadata meta, Event event) {
        // Events that are not Cancellable are not stored, so a later isEventCancelled on them
        // returns false unless the trigger metadata answers.
        if (event instanceof Cancellable) {
            Cancellable cancellable = (Cancellable) event;
            meta.setMetadata(CANCELLABLE_EVENT_METADATA_KEY, cancellable);
        }
    }

    static boolean isEventCancelled(SkillMetadata meta) {
        SkillTriggerMetadata triggerMetadata = meta.getTriggerMetadata();
        // The trigger metadata's own answer takes priority over any event stored under the key.
        if (triggerMetadata instanceof CancellableTriggerMetadata) {
            return ((CancellableTriggerMetadata) triggerMetadata).isCancelled();
        }
        return meta.getMetadata(Cancellable.class, CANCELLABLE_EVENT_METADATA_KEY)
                .map(Cancellable::isCancelled)
                .orElse(false);
    }

    static boolean resolveCancelled(SkillMetadata meta) {
        // Returns early, so a cancelled parent skips both the calling-skill check and the event
        // lookup.
        if (meta.isParentCancelled()) return true;
        IParentSkill callingEvent = meta.getCallingEvent();
        if (callingEvent != null && callingEvent.getCancelled()) return true;
        return isEventCancelled(meta);
    }
}
