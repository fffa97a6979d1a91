/*
 * Blacks out a player's screen as an aura, re-sending the effect on each aura tick and closing it
 * when the aura stops. The constructor fixes the aura defaults, and each cast on a player builds a
 * tracker that starts itself. The tracker pairs the on-start, on-tick and on-end skills with the
 * credits-screen calls in a fixed order.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

@MythicMechanic(author = "ExampleDev", version = "4.8", name = "blackScreen", aliases = {"effect:blackScreen", "e:blackScreen"}, description = "Causes the player's screen to black out")
public class BlackScreenEffect extends Aura implements ITargetedEntitySkill {

    @MythicField(name = "duration", aliases = "d", version = "4.8", description = "How long the effect should last")
    private int duration;

    @MythicField(name = "cancel", aliases = "c", version = "4.8", description = "If true, will cancel any existing effects immediately")
    private boolean cancel;

    public BlackScreenEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);

        /* Defaults */
        this.threadSafetyLevel = ThreadSafetyLevel.SYNC_ONLY;
        // A fixed aura name with maxStacks 1 and refreshDuration set makes recasts on the same
        // player share one aura stack.
        this.auraName = Optional.of(PlaceholderString.of("#blackScreen"));
        this.maxStacks = PlaceholderInt.of("1");
        this.refreshDuration = true;
        this.interval = PlaceholderInt.of("10");
    }

    public class BlackScreenEffectTracker extends Aura.AuraTracker {

        public BlackScreenEffectTracker(AbstractEntity target, SkillMetadata data) {
            super(target, data);
            this.start();
        }

        @Override
        public void auraStart() {

            // The on-start skill runs before the screen is blacked out.
            executeAuraSkill(onStartSkill, this.skillMetadata);

            BlackScreenEffect.this.getPlugin().getVolatileCodeHandler().getEntityHandler().forcePlayCredits(this.entity.get().asPlayer(), 1.0F);
        }

        @Override
        public void auraTick() {

            // Sent again on every tick so the screen stays dark for the aura's whole lifetime; the
            // on-tick skill runs afterwards.
            BlackScreenEffect.this.getPlugin().getVolatileCodeHandler().getEntityHandler().forcePlayCredits(this.entity.get().asPlayer(), 1.0F);

            executeAuraSkill(onTickSkill, this.skillMetadata);
        }

        @Override
        public void auraStop() {

            // The window is closed first, and only then does the on-end skill run.
            BlackScreenEffect.this.getPlugin().getVolatileCodeHandler().getEntityHandler().forceCloseWindow(this.entity.get().asPlayer());

            executeAuraSkill(onEndSkill, this.skillMetadata);
        }
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        // Non-players get no tracker but the cast still reports SUCCESS.
        if (target.isPlayer()) {

            new BlackScreenEffectTracker(target, data);
        }

        return SkillResult.SUCCESS;
    }

}
