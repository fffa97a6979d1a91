/*
 * Mechanic that gives a named skill extra charges for the target entity. The constructor reads the
 * amount placeholder, the restore order and the overflow flag. It queues the skill-name lookup on
 * the executor's second pass, which fills the skill field. Each cast resolves the amount for this
 * target and calls addCharges on the skill for the target's caster.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.skills.AbstractSkill;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.cooldowns.ChargeRestoreOrder;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(
        author = "Jordan Vale",
        name = "addSkillCharges",
        aliases = {"skillCharges", "addskillcharge"},
        description = "Adds charges to the given skill for the target"
)
public class AddSkillChargesMechanic extends SkillMechanic implements ITargetedEntitySkill {

    // Stays empty until the second-pass lookup runs, and remains empty if no skill name was given
    // or the lookup returns nothing.
    private Optional<Skill> skill = Optional.empty();
    private final PlaceholderInt amount;
    private final ChargeRestoreOrder order;
    private final boolean overflow;

    public AddSkillChargesMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        String skillName = mlc.getString(new String[]{"skill", "s"}, null);
        amount = mlc.getPlaceholderInteger(new String[]{"amount", "a"}, 1);
        order = mlc.getEnum(new String[]{"order", "o"}, ChargeRestoreOrder.class, ChargeRestoreOrder.LATEST);
        overflow = mlc.getBoolean(new String[]{"overflow", "of"}, false);


        // The name is resolved later, in the executor's second pass, not during construction.
        getManager().queueSecondPass( () -> {
            if (skillName != null)
                skill = getManager().getSkill(file, this, skillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Fails as a config error when the skill is missing or is not an AbstractSkill, the type
        // that exposes addCharges.
        if (skill.isEmpty() || !(skill.get() instanceof AbstractSkill trackedSkill)) {
            return SkillResult.INVALID_CONFIG;
        }
        int grantAmount = amount.get(data,target);
        // Zero or negative amounts still return SUCCESS but change nothing.
        if (grantAmount <= 0) {
            return SkillResult.SUCCESS;
        }
        // Charges go to the caster object for the target entity, not to the skill's own caster.
        SkillCaster caster = this.getPlugin().getSkillManager().getCaster(target);
        trackedSkill.addCharges(caster, grantAmount, order, overflow);

        return SkillResult.SUCCESS;
    }
}
