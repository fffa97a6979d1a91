/*
 * Sends a named signal to the target, resolved per target, with "ping" as the default. For a
 * player target, a MythicPlayerSignalEvent is fired with that player's profile. For a Mythic mob,
 * signalMob is called with the caster as the sender. Any other entity yields INVALID_TARGET after
 * a debug log.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicPlayerSignalEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(
        author = "ExampleAuthor",
        name = "signal",
        aliases = {"sendSignal"},
        description = "Sends a signal to the target mob"
)
public class SignalMechanic extends SkillMechanic implements ITargetedEntitySkill {
    // Config keys are signal or s. Placeholders are resolved against each target when it is
    // signalled.
    private PlaceholderString signal;

    public SignalMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        this.signal = mlc.getPlaceholderString(new String[]{"signal", "s"}, "ping");
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Players are checked first, so a player is never looked up as an active mob.
        if(target.isPlayer()) {
            PlayerData profile = this.getPlugin().getPlayerManager().getProfile(target.asPlayer());
            // Resolved only after the target type is known, and separately in each branch that
            // uses it.
            String signal = this.signal.get(data, target);
            Events.call(new MythicPlayerSignalEvent(profile, signal));
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Sending signal {0} to player {1}", signal, target.getName());
            return SkillResult.SUCCESS;
        }

        // Only entities registered as active Mythic mobs can receive a signal this way.
        Optional<ActiveMob> maybeMob = this.getPlugin().getMobManager().getActiveMob(target.getUniqueId());
        if (maybeMob.isPresent()) {
            String signal = this.signal.get(data, target);
            ActiveMob activeMob = maybeMob.get();
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Sending signal {0} to mob {1} {2}", signal, activeMob.getType().getInternalName(), activeMob.getUniqueId());
            // The caster entity is passed along, so the receiving mob can see who sent the signal.
            activeMob.signalMob(data.getCaster().getEntity(), signal);
            return SkillResult.SUCCESS;
        }
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Failed to signal vanilla mob {0}", target.getName());
        return SkillResult.INVALID_TARGET;
    }
}
