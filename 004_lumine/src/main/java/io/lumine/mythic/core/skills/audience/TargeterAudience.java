/*
 * Builds an audience from a configured targeter rather than a fixed rule. The constructor looks
 * the targeter up by its search string and keeps it only if it is an entity selector or a custom
 * targeter. Each call to get resolves the targeter to an entity selector and runs it on a deep
 * clone of the skill metadata. It then applies the selector's filter and keeps only the player
 * entities. The warned flag limits the "not supported" log to one message per instance.
 */
package io.lumine.mythic.core.skills.audience;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.targeters.CustomTargeter;
import io.lumine.mythic.core.skills.targeters.IEntitySelector;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;

public class TargeterAudience extends SkillAudience {

    private SkillTargeter targeter;
    /**
     * One flag is shared by both failure branches in resolveTargeter. A custom targeter resolving
     * to a non-selector logs once and then skips the generic message below.
     */
    private boolean warned = false;

    public TargeterAudience(MythicLineConfig mlc, String search) {
        super(mlc);

        SkillTargeter targeter = this.getPlugin().getSkillManager().getTargeter(search);

        if (!(targeter instanceof IEntitySelector) && !(targeter instanceof CustomTargeter)) {
            MythicLogger.errorGenericConfig(mlc, "Audience targeter is not supported: " + targeter.getClass().getSimpleName());
        } else {
            this.targeter = targeter;
        }
    }

    @Override
    public Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target) {
        IEntitySelector targeter = resolveTargeter();
        // With no usable selector, every call returns an empty set without touching the metadata.
        if (targeter == null) return new HashSet<>();

        Collection<AbstractPlayer> ret = Lists.newArrayList();

        // The targets are set and filtered on the clone, so the caller's metadata keeps its
        // original targets. The selector still reads the original data to find entities.
        SkillMetadata audienceData = data.deepClone();

        try {
            audienceData.setEntityTargets(targeter.getEntities(data));

            // The logged count is taken before filtering, so it can exceed the number of players
            // returned.
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_INFO, ": TargeterAudience found {0} targets", audienceData.getEntityTargets().size());
            targeter.filter(audienceData, true);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from selection or filtering empties the targets, so the
            // loop below adds no players.
            audienceData.setEntityTargets(Sets.newHashSet());
            MythicLogger.handleMinorError(ex);
        }

        for (AbstractEntity t : audienceData.getEntityTargets()) {
            if (t.isPlayer()) {
                ret.add(t.asPlayer());
            }
        }
        return ret;
    }

    private IEntitySelector resolveTargeter() {
        // unsupported targeters were already reported by the constructor
        if (this.targeter == null) return null;
        if (this.targeter instanceof IEntitySelector selector) {
            return selector;
        }
        if (this.targeter instanceof CustomTargeter custom) {
            // A custom targeter is resolved again on every call. An empty result falls through to
            // the generic warning, which names the custom targeter's own class.
            Optional<SkillTargeter> resolved = custom.getTargeter();
            if (resolved.isPresent()) {
                if (resolved.get() instanceof IEntitySelector selector1) {
                    return selector1;
                }
                if (!this.warned) {
                    this.warned = true;
                    MythicLogger.errorGenericConfig("Audience targeter is not supported: " + resolved.get().getClass().getSimpleName());
                }
            }
        }
        if (!this.warned) {
            this.warned = true;
            MythicLogger.errorGenericConfig("Audience targeter is not supported: " + this.targeter.getClass().getSimpleName());
        }
        return null;
    }
}
