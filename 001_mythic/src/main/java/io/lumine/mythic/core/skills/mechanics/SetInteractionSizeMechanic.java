/*
 * Resizes the hitbox of interaction entities, either a targeted entity or, when cast without a
 * target, the caster itself if it is an interaction. Both entry points funnel into setSize, which
 * resolves height and width against the interaction and then applies both on that entity's region
 * thread. Any other entity returns INVALID_TARGET. SUCCESS means the resize was scheduled, not
 * that it has already run.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Interaction;

@MythicMechanic(name = "setInteractionSize", aliases = "interactionSize", description = "Sets the interaction hitbox size")
public class SetInteractionSizeMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill {

    @MythicField(name = "height", aliases = "h", description = "Sets the interaction height")
    private final PlaceholderFloat height;
    @MythicField(name = "width", aliases = "w", description = "Sets the interaction width")
    private final PlaceholderFloat width;

    public SetInteractionSizeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Height and width each default to 1 when their keys are absent, so a bare mechanic line
        // gives a 1 by 1 hitbox.
        this.height = mlc.getPlaceholderFloat(new String[]{"height", "h"}, 1, new String[0]);
        this.width = mlc.getPlaceholderFloat(new String[]{"width", "w"}, 1, new String[0]);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.getBukkitEntity() instanceof Interaction interaction) {
            setSize(interaction, data);
            return SkillResult.SUCCESS;
        }
        return SkillResult.INVALID_TARGET;
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // The no-target path inspects the caster's own entity, so an interaction entity that casts
        // this skill without a targeter resizes itself.
        if (data.getCaster().getEntity().getBukkitEntity() instanceof Interaction interaction) {
            setSize(interaction, data);
            return SkillResult.SUCCESS;
        }
        return SkillResult.INVALID_TARGET;
    }

    /**
     * The placeholders are resolved with the interaction as the target, not the original skill
     * target, which only matters on the no-target path where the two differ.
     */
    protected void setSize(Interaction interaction, SkillMetadata data) {
        // Resolve placeholders now, against the interaction entity
        float h = this.height.get(data, BukkitAdapter.adapt(interaction));
        float w = this.width.get(data, BukkitAdapter.adapt(interaction));

        // Apply on the entity's region thread
        Schedulers.runOnRegion(interaction, () -> {
            // Height and width are applied in one scheduled task so both change together, using
            // the float values captured before scheduling.
            interaction.setInteractionHeight(h);
            interaction.setInteractionWidth(w);
        });
    }
}
