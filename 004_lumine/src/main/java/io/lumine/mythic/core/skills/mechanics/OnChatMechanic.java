/*
 * Attaches a temporary aura to a player that waits for chat input and casts a configured skill
 * with the typed text. The constructor reads the skill name and resolves it in a queued second
 * pass. castAtEntity rejects non-players and creates a Tracker, whose auraStart opens a
 * ChatPromptImpl for that player. Each message is handled with its own cloned metadata. A
 * successful cast spends a charge and accepts the prompt, while a failed one asks for another try.
 * Once the prompt's result completes, the tracker terminates.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPromptImpl;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Legacy mechanic - creates an aura that triggers when the target sends a chat message
 * <p>
 * Works by using chat prompts to capture the next chat message and then test if skill can be executed
 */
@MythicMechanic(author = "Kestrel", name = "onchat", aliases = {"chatprompt"}, description = "Applies an aura to the target that triggers a skill when they type a chat message", deprecated = true)
public class OnChatMechanic extends Aura implements ITargetedEntitySkill {

    @MythicField(name = "onChat", aliases = {"oc", "then"}, version = "4.14", description = "Skill to execute when a block is placed")
    protected Optional<Skill> onChatSkill = Optional.empty();
    protected String onChatSkillName;

    @MythicField(name = "conditions", aliases = {"cond", "c"}, defValue = "NONE", version = "5.1", description = "Conditions applied to the caster when triggered")
    protected List<SkillCondition> inputConditions = null;

    public OnChatMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        onChatSkillName = mlc.getString(new String[]{"onchatskill", "onchat", "oc", "then"});

        // Lookup is deferred, so onChatSkill stays empty until the queued pass runs, and stays
        // empty for good when no name was configured.
        getManager().queueSecondPass(() -> {
            if (onChatSkillName != null)
                onChatSkill = getManager().getSkill(file, this, onChatSkillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // auraStart casts the holder's Bukkit entity to Player, so any other target is turned away
        // here with INVALID_TARGET before a tracker is built.
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable {

        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);
            start();
        }

        @Override
        public void auraStart() {

            // Configure chat prompt
            Player player = (Player) entity.get().getBukkitEntity();
            ChatPromptImpl prompt = new ChatPromptImpl(player, input -> {

                // Setup skill meta
                SkillMetadata meta = skillMetadata.deepClone();
                // The message is stored as the string variable input on the clone only, so a
                // rejected attempt leaves nothing behind for the next message.
                meta.getVariables().putString("input", input);
                // The player who typed the message becomes the entity target of the cast.
                meta.setEntityTarget(entity.get());

                // If onChat skill fails to cast, try again otherwise consume one charge
                if (executeAuraSkill(onChatSkill, meta)) {
                    consumeCharge();
                    return ChatPrompt.Response.ACCEPTED;
                }
                return ChatPrompt.Response.TRY_AGAIN;
            });

            // Prompt will be closed on terminate
            registerAuraComponent(prompt);
            // Completion of the prompt's result ends the whole aura by calling terminate() in a
            // sync callback.
            prompt.get()
                    .thenAcceptSync(r -> terminate());

            // Execute user defined skill (if any)
            this.executeAuraSkill(onStartSkill, skillMetadata);
        }
    }
}
