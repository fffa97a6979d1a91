/*
 * Adds players' UUIDs to execution audiences: the running skill's audience, the audiences of mobs
 * picked by a targeter, or both. Both cast methods choose players the same way: from the audience
 * resolver if one is configured, otherwise the caster or the target when that entity is a player.
 * addToAudience turns the players into UUIDs and merges them into the execution audience state
 * unless ignoreSkillAudience is set. It then applies the merged audience to the active mob from
 * resolveActiveMob and, when a mobs targeter is set, merges the same UUIDs into each targeted
 * active mob's own audience.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ExecutionAudienceState;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicFieldKeys;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@MythicMechanic(
    author = "Orrin",
    name = "addToAudience",
    aliases = {"addaudience", "audienceadd"},
    description = "Adds players to the execution audience"
)
public class AddToAudienceMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill {

    @MythicField(name = "audience", aliases = "a", description = "The audience resolver to use for selecting players to add")
    private final SkillAudience audienceResolver;

    @MythicField(name = "mobs", aliases = "m", description = "Targeter expression to resolve mobs to apply the audience change to")
    private final SkillTargeter mobTargeter;

    @MythicField(name = "ignoreSkillAudience", aliases = "isa", description = "If true, skip modifying the skill's execution audience and only apply to the specified mobs", defValue = "false")
    private final boolean ignoreSkillAudience;

    public AddToAudienceMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.target_creative = true;

        // Null when no audience option is given, which sends both cast methods to their
        // caster-or-target fallback.
        audienceResolver = mlc.getAudience(MythicFieldKeys.keys(this.getClass(),"audienceResolver"), null);

        // Only attempt to parse a targeter if the value starts with an @
        String mobsStr = mlc.getString(MythicFieldKeys.keys(this.getClass(),"mobTargeter"), null);
        mobTargeter = ((mobsStr != null && mobsStr.startsWith("@")) ? this.parseSkillTargeter(mobsStr) : null);

        this.ignoreSkillAudience = mlc.getBoolean(MythicFieldKeys.keys(this.getClass(),"ignoreSkillAudience"), false);
        // This only logs the config error and the mechanic still loads. With this setting every
        // cast skips the skill audience and has no mobs to update, so it records nothing.
        if (ignoreSkillAudience && mobTargeter == null) {
            MythicLogger.errorMechanicConfig(this, mlc, "ignoreSkillAudience=true with no 'mobs' targeter leaves nothing for this mechanic to act on.");
        }
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (audienceResolver != null) {
            // In the no-target form, the resolver is evaluated relative to the caster's entity.
            addToAudience(data, audienceResolver.get(data, data.getCaster().getEntity()));
        } else {
            // Default to caster if no resolver specified
            AbstractEntity caster = data.getCaster().getEntity();
            if (caster.isPlayer()) {
                // A caster that is not a player adds nobody.
                addToAudience(data, Set.of(caster.asPlayer()));
            }
        }
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (audienceResolver != null) {
            // Here the resolver is evaluated relative to each target, so one option can select
            // different players per target.
            addToAudience(data, audienceResolver.get(data, target));
        } else {
            if (target.isPlayer()) {
                addToAudience(data, Set.of(target.asPlayer()));
            }
        }
        return SkillResult.SUCCESS;
    }

    private void addToAudience(SkillMetadata data, Collection<AbstractPlayer> players) {
        // A null or empty selection returns before any audience change and before the debug log.
        if (players == null || players.isEmpty()) return;

        ArrayList<UUID> uuids = new ArrayList<>(players.size());
        for (AbstractPlayer player : players) {
            uuids.add(player.getUniqueId());
        }
        if (!ignoreSkillAudience) {
            ExecutionAudienceState state = data.getExecutionAudienceState();
            // After the merge, state.get() gives the combined audience. It is passed as null to
            // applyMobAudience when that Optional is empty.
            state.addAll(uuids);

            ActiveMob am = resolveActiveMob(data);
            // The merged audience is applied only when resolveActiveMob finds an active mob for
            // this skill.
            if (am != null) {
                getPlugin().getMobManager().applyMobAudience(am, state.get().orElse(null));
            }
        }

        if (mobTargeter != null) {
            // Targets are evaluated on a deep clone so that resolving the mobs targeter does not
            // replace the entity targets held in data.
            SkillMetadata targetData = data.deepClone();
            this.evaluateTargets(targetData, mobTargeter);

            Collection<AbstractEntity> entities = targetData.getEntityTargets();
            if (entities != null) {
                for (AbstractEntity entity : entities) {
                    // Entities without an active mob entry are skipped.
                    getPlugin().getMobManager().getActiveMob(entity.getUniqueId()).ifPresent(activeMob -> {
                        // Update the mob's audience to include the players
                        // Copy the mob's existing audience, or start a new one if it has none
                        Set<UUID> mobAudience = activeMob.getExecutionAudience();
                        if (mobAudience == null) mobAudience = new HashSet<>();
                        else mobAudience = new HashSet<>(mobAudience);
                        mobAudience.addAll(uuids);

                        getPlugin().getMobManager().applyMobAudience(activeMob, mobAudience);
                    });
                }
            }
        }

        // The count is every player passed in, including players already in an audience, and the
        // message is logged even when no mob was updated.
        MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Added {0} players to execution audience", uuids.size());
    }
}
