/*
 * Runs a configured skill when a player holding the aura sends input that meets a set of required
 * keys. The Factory reads the skill name and eight boolean requirements from the line config and
 * resolves the skill in a queued second pass; create copies all of them into each component. On
 * auraStart the component subscribes to input events for the holder and checks each event against
 * the requirements. It then stores the key states as 0/1 skill variables and consumes a charge
 * when the skill reports a successful run.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.Input;
import org.bukkit.event.player.PlayerInputEvent;

public class OnPlayerInputAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onInputSkill;
    /**
     * A require flag set to true rejects input where that key is not held, and a flag set to false
     * ignores the key, so with every flag false the skill fires on each input event.
     */
    private final boolean requireForward;
    private final boolean requireBackward;
    private final boolean requireLeft;
    private final boolean requireRight;
    /**
     * Satisfied by any one of forward, backward, left or right, whereas the single-direction flags
     * must all hold together.
     */
    private final boolean requireAnyMovement;
    private final boolean requireJump;
    private final boolean requireSneak;
    private final boolean requireSprint;

    /**
     * requireAnyMovement comes last in the parameter list, after jump, sneak and sprint, which
     * differs from the field order; the Factory's create call follows this parameter order.
     */
    public OnPlayerInputAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onInputSkill,
                                      boolean requireForward, boolean requireBackward, boolean requireLeft,
                                      boolean requireRight, boolean requireJump, boolean requireSneak, boolean requireSprint,
                                      boolean requireAnyMovement) {
        this.tracker = tracker;
        this.onInputSkill = onInputSkill;
        this.requireForward = requireForward;
        this.requireBackward = requireBackward;
        this.requireLeft = requireLeft;
        this.requireRight = requireRight;
        this.requireAnyMovement = requireAnyMovement;
        this.requireJump = requireJump;
        this.requireSneak = requireSneak;
        this.requireSprint = requireSprint;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // Holders that are not players are skipped, because only players produce input events.
        if (maybeEntity.isEmpty() || !maybeEntity.get().isPlayer()) return;
        tracker.registerAuraComponent(
                Events.subscribe(PlayerInputEvent.class)
                        .filter(event -> event.getPlayer().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                        .handler(event -> {
                            Input input = event.getInput();
                            boolean forward = input.isForward();
                            boolean backward = input.isBackward();
                            boolean left = input.isLeft();
                            boolean right = input.isRight();
                            boolean jumping = input.isJump();
                            boolean sneaking = input.isSneak();
                            boolean sprinting = input.isSprint();

                            //check the input requirements
                            if (requireForward && !forward) return;
                            if (requireBackward && !backward) return;
                            if (requireLeft && !left) return;
                            if (requireRight && !right) return;
                            // Example: with requireAnyMovement and requireSneak set, sneaking
                            // while holding left passes, but sneaking while standing still returns
                            // here.
                            if (requireAnyMovement && !forward && !backward && !left && !right) return;
                            if (requireJump && !jumping) return;
                            if (requireSneak && !sneaking) return;
                            if (requireSprint && !sprinting) return;

                            // The metadata is cloned per event, so the trigger and input variables
                            // stay local to this run.
                            SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                            meta.setTrigger(BukkitAdapter.adapt(event.getPlayer()));
                            // Each key state goes to the skill as an integer variable, 1 when held
                            // and 0 otherwise; walking forward alone gives input-forward=1 and
                            // input-jump=0.
                            meta.getVariables().putInt("input-forward", forward ? 1 : 0);
                            meta.getVariables().putInt("input-backward", backward ? 1 : 0);
                            meta.getVariables().putInt("input-left", left ? 1 : 0);
                            meta.getVariables().putInt("input-right", right ? 1 : 0);
                            meta.getVariables().putInt("input-jump", jumping ? 1 : 0);
                            meta.getVariables().putInt("input-sneak", sneaking ? 1 : 0);
                            meta.getVariables().putInt("input-sprint", sprinting ? 1 : 0);

                            if (tracker.executeAuraSkill(onInputSkill, meta)) {
                                tracker.consumeCharge();
                            }
                        }));
    }

    @MythicAuraComponent(name = "oninput", aliases = {"playerinput"}, description = "Triggers a skill on player input")
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final String onInputSkillName;
        // Empty until the second-pass lookup, and never filled when no skill name was configured.
        private Optional<Skill> onInputSkill = Optional.empty();
        private final boolean requireForward;
        private final boolean requireBackward;
        private final boolean requireLeft;
        private final boolean requireRight;
        private final boolean requireAnyMovement;
        private final boolean requireJump;
        private final boolean requireSneak;
        private final boolean requireSprint;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            // "oi" is also one of the interact component's skill keys.
            onInputSkillName = mlc.getString(new String[]{"oninputskill", "oninput", "oi"});
            //read the input requirements
            requireForward = mlc.getBoolean(new String[]{"forward"}, false);
            // Every requirement defaults to false, so a bare oninput line fires on every input
            // from the holder.
            requireBackward = mlc.getBoolean(new String[]{"backward"}, false);
            requireLeft = mlc.getBoolean(new String[]{"left"}, false);
            requireRight = mlc.getBoolean(new String[]{"right"}, false);
            // Only movement, jump, sneak and sprint accept "require"-prefixed names; forward,
            // backward, left and right are read from their bare keys only.
            requireAnyMovement = mlc.getBoolean(new String[]{"requireanymovement", "anymovement", "move"}, false);
            requireJump = mlc.getBoolean(new String[]{"requirejump", "jump"}, false);
            requireSneak = mlc.getBoolean(new String[]{"requiresneak", "sneak"}, false);
            requireSprint = mlc.getBoolean(new String[]{"requiresprint", "sprint"}, false);
            // Resolution waits for the second pass, so components created before it receive the
            // empty Optional.
            mechanic.getManager().queueSecondPass(() -> {
                if (onInputSkillName != null) {
                    onInputSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, onInputSkillName);
                }
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnPlayerInputAuraComponent(tracker, onInputSkill,
                    requireForward, requireBackward, requireLeft, requireRight,
                    requireJump, requireSneak, requireSprint, requireAnyMovement);
        }
    }
}
