/*
 * Raises a living player target's food level and saturation by configured amounts, clamping them
 * according to the overfeed flag. The constructor reads amount, saturation and overfeed from the
 * line config. castAtEntity resolves the amount placeholders for each target, adds them to the
 * player's current values and writes both back.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

@MythicMechanic(
        author = "Quillfen",
        name = "feed",
        description = "Feeds the target entity"
)
public class FeedSkill extends SkillMechanic implements ITargetedEntitySkill {


    @MythicField(
            name = "amount",
            aliases = {"a"},
            description = "The amount of hunger restore",
            defValue = "1"
    )
    protected PlaceholderInt amount;

    @MythicField(
            name = "saturation",
            aliases = {"s"},
            description = "The amount of saturation to restore",
            defValue = "0"
    )
    protected PlaceholderFloat saturation;

    @MythicField(
            name = "overFeed",
            aliases = {"of", "o"},
            description = "Whether or note to overfeed",
            defValue = "false"
    )
    protected boolean overfeed;


    public FeedSkill(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Placeholders stay unresolved here so each cast can evaluate them against its own
        // metadata and target.
        this.amount = mlc.getPlaceholderInteger(new String[]{"amount","a"},1);
        this.saturation = mlc.getPlaceholderFloat(new String[]{"saturation","s"},0f);
        this.overfeed = mlc.getBoolean(new String[]{"overfeed","of","o"}, false);
    }


    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity abstractEntity) {
        // Dead entities and non-players are rejected before asPlayer is called, so nothing is
        // changed on them.
        if (abstractEntity.isDead() || !abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;

        final AbstractPlayer player = abstractEntity.asPlayer();
        final int currentFood = player.getFoodLevel();
        // Resolved amounts are added without a lower bound, so a negative value lowers food or
        // saturation.
        int food = currentFood + amount.get(data, abstractEntity);
        float saturation = player.getFoodSaturation() + this.saturation.get(data, abstractEntity);

        // For example, food 18 plus amount 5 gives 23. With overfeed, food is set to 23 and
        // saturation is capped at 23. Without it, food is set to 20 and saturation is capped at
        // 20.
        if (food >= 20) {
            if (overfeed) {
                player.setFoodLevel(food);
                if (saturation > food) saturation = food;
            } else {
                player.setFoodLevel(20);
                if (saturation > 20) saturation = 20;
            }
        } else {
            player.setFoodLevel(food);
            // Below 20, saturation is capped at the new food level unless overfeed is set. For
            // example, food 10 with summed saturation 15 gives saturation 10.
            if (!overfeed && saturation > food) saturation = food;
        }
        player.setFoodSaturation(saturation);

        return SkillResult.SUCCESS;
    }
}
