/*
 * Resizes the hitbox of an Interaction entity: the target entity when cast with a target, or the
 * caster itself when cast without one. Both entry points unwrap to the Bukkit entity and return
 * INVALID_TARGET for anything that is not an Interaction. Otherwise they share setSize, which
 * resolves height and width on each cast.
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
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;

@MythicMechanic(
        name = "setInteractionSize",
        aliases = {"interactionSize"},
        description = "Sets the interaction hitbox size"
)
public class SetInteractionSizeMechanic extends SkillMechanic implements INoTargetSkill, ITargetedEntitySkill {

    // Height and width each default to 1 when their keys are absent. The @MythicField aliases
    // match the keys the constructor reads.
    @MythicField(
            name = "height",
            aliases = {"h"},
            description = "Sets the interaction height"
    )
    private final PlaceholderFloat height;
    @MythicField(
            name = "width",
            aliases = {"w"},
            description = "Sets the interaction width"
    )
    private final PlaceholderFloat width;

    public SetInteractionSizeMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        this.height = mlc.getPlaceholderFloat(new String[]{"height", "h"}, 1f);
        this.width = mlc.getPlaceholderFloat(new String[]{"width", "w"}, 1f);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        Entity entity = target.getBukkitEntity();
        if (!(entity instanceof Interaction interaction)) {
            return SkillResult.INVALID_TARGET;
        }
        this.setSize(interaction, data);
        return SkillResult.SUCCESS;
    }

    // Used when the mechanic runs without a target, so the caster's own entity must be the
    // Interaction.
    @Override
    public SkillResult cast(SkillMetadata data) {
        Entity entity = data.getCaster().getEntity().getBukkitEntity();
        if (!(entity instanceof Interaction interaction)) {
            return SkillResult.INVALID_TARGET;
        }
        this.setSize(interaction, data);
        return SkillResult.SUCCESS;
    }

    // Each placeholder is resolved with the Interaction, re-wrapped through BukkitAdapter, as the
    // target entity. Target-relative placeholders therefore refer to the hitbox itself, even when
    // reached from cast(). Height is set before width, and each is resolved independently.
    protected void setSize(Interaction interaction, SkillMetadata data) {
        interaction.setInteractionHeight(this.height.get(data, BukkitAdapter.adapt(interaction)));
        interaction.setInteractionWidth(this.width.get(data, BukkitAdapter.adapt(interaction)));
    }
}
