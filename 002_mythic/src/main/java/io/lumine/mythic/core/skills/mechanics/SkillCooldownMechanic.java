/*
 * Puts a named skill on cooldown for the targeted entity. The skill name is read at construction
 * and resolved in a deferred second pass. At cast time the duration placeholder is evaluated for
 * the target and applied to that entity's caster record. If the skill was never resolved or is not
 * an AbstractSkill, the cast returns INVALID_CONFIG.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.numbers.Duration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(
    author = "Korvanthe",
    name = "setSkillCooldown",
    aliases = {"skillCooldown", "setskillcd", "skillcd"},
    description = "Sets the cooldown on the given skill for the target")
public class SkillCooldownMechanic extends SkillMechanic implements ITargetedEntitySkill {

  // Stays empty when no skill key is given or the lookup finds nothing.
  private Optional<Skill> skill = Optional.empty();
  private PlaceholderDuration cooldown;
  
  public SkillCooldownMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
    super(manager, file, line, mlc);

    final String skillName = mlc.getString(new String[]{"skill", "s"}, null);
    // Parsed with seconds as the default unit, so the default "0" gives a zero-length cooldown.
    this.cooldown = mlc.getPlaceholderDuration(new String[]{"seconds", "sec", "time", "t"}, DurationUnit.SECONDS, "0");

    // Deferred so that the referenced skill can be defined after this line loads.
    getManager().queueSecondPass(() -> {
      if (skillName != null) {
        skill = getManager().getSkill(file, this, skillName);
      }
    });
  }

  @Override
  public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
    // Only an AbstractSkill exposes setCooldown here; any other Skill falls through to
    // INVALID_CONFIG.
    if (!this.skill.isEmpty() && this.skill.get() instanceof AbstractSkill abstractSkill) {
      final Duration cd = this.cooldown.get(data, target);
      // The cooldown is stored against the target's caster, not the caster running this mechanic,
      // so targeting another entity sets that entity's cooldown.
      final SkillCaster caster = this.getPlugin().getSkillManager().getCaster(target);
      abstractSkill.setCooldown(caster, cd);
      return SkillResult.SUCCESS;
    }
    return SkillResult.INVALID_CONFIG;
  }
  
}
