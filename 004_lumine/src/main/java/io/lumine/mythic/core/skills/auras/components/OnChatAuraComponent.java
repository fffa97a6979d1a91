/*
 * Turns an aura into a chat prompt for a player holder. The player's chat input is stored as the
 * "input" variable, and a configured skill runs with the player as its entity target. The Factory
 * resolves the skill name in the manager's second pass, and create() builds one component per
 * tracker. auraStart registers the prompt with the tracker, and once the prompt's result completes
 * the tracker is terminated through thenAcceptSync.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPromptImpl;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.entity.Player;

public class OnChatAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onChatSkill;

    public OnChatAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onChatSkill) {
        this.tracker = tracker;
        this.onChatSkill = onChatSkill;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = this.tracker.getEntity();
        // Chat prompts need a player, so a missing or non-player holder registers nothing.
        if (maybeEntity.isEmpty() || !maybeEntity.get().isPlayer()) return;

        Player player = (Player) maybeEntity.get().getBukkitEntity();
        ChatPromptImpl prompt = new ChatPromptImpl(player, (input) -> {
            SkillMetadata meta = this.tracker.getSkillMetadata().deepClone();
            // Exposes the typed text to the skill under the variable name "input".
            meta.getVariables().putString("input", input);
            meta.setEntityTarget(maybeEntity.get());

            // Returns TRY_AGAIN rather than ACCEPTED when the skill does not run, and no charge is
            // spent in that case.
            if (!this.tracker.executeAuraSkill(this.onChatSkill, meta)) return ChatPrompt.Response.TRY_AGAIN;
            this.tracker.consumeCharge();
            return ChatPrompt.Response.ACCEPTED;
        });
        this.tracker.registerAuraComponent(prompt);
        // Completion of the prompt's result ends the whole aura, not just this component.
        prompt.get().thenAcceptSync((in) -> this.tracker.terminate());
    }

    @MythicAuraComponent(
            name = "onchat",
            aliases = {"chatprompt"},
            description = "Triggers a skill from chat input"
    )
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final String onChatSkillName;
        // Set by the second-pass lookup only when a skill name was configured.
        private Optional<Skill> onChatSkill = Optional.empty();

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            // Besides the usual onchat names, "then" is also accepted as an alias for the skill
            // name.
            this.onChatSkillName = mlc.getString(new String[]{"onchatskill", "onchat", "oc", "then"});

            mechanic.getManager().queueSecondPass(() -> {
                if (this.onChatSkillName != null) this.onChatSkill = this.mechanic.getManager().getSkill(this.mechanic.getFile(), mechanic, this.onChatSkillName);
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnChatAuraComponent(tracker, this.onChatSkill);
        }
    }
}
