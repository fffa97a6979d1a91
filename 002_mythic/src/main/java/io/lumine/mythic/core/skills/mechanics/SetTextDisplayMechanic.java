/*
 * Replaces or clears the text on a Text Display entity that a skill targets. The constructor reads
 * an optional text/t placeholder string once. Each cast resolves it against the skill metadata and
 * the target, then picks the Paper component setter or the plain string setter. Under Folia the
 * update runs on the entity's own scheduler, and everywhere else it runs inline.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.folia.FoliaHelper;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.TextDisplay;

@MythicMechanic(name = "setTextDisplay", aliases = { "setText" }, description = "Sets the text component of Text Display entity")
public class SetTextDisplayMechanic extends SkillMechanic implements ITargetedEntitySkill {

    @MythicField(name = "text",
            aliases = {"t"},
            description = "The text to use. If not set, the mechanic will remove the text from the entity instead.",
            defValue = "")
    private final PlaceholderString text;

    public SetTextDisplayMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // The default is null, not an empty string, so an omitted option reaches castAtEntity as
        // null raw text, which is passed straight to the setter.
        this.text = mlc.getPlaceholderString(new String[]{"text", "t"}, null);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (target.getBukkitEntity() instanceof TextDisplay) {
            final TextDisplay textDisplay = (TextDisplay) target.getBukkitEntity();
            final PlaceholderContext context = PlaceholderContext.builder().meta(data).entity(target).build();
            // The placeholder is resolved for each cast with this target in the context, so
            // different targets can receive different text.
            final String raw = this.text == null ? null : this.text.get(context);

            Runnable applyRunnable;
            if (ServerVersion.isPaper()) {
                // On Paper the raw string is parsed as MiniMessage markup, and deserializeOrNull
                // keeps a null input null instead of producing an empty component.
                final Component component = MiniMessage.miniMessage().deserializeOrNull(raw);
                applyRunnable = () -> textDisplay.text(component);
            } else {
                applyRunnable = () -> textDisplay.setText(raw);
            }

            // Folia requires entity changes to run on the region thread that owns the entity, so a
            // foreign-region entity gets the update queued on its scheduler.
            if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(textDisplay)) {
                Schedulers.of(textDisplay).run(applyRunnable);
            } else {
                applyRunnable.run();
            }

            return SkillResult.SUCCESS;
        }

        // Any entity that is not a TextDisplay is rejected without side effects.
        return SkillResult.INVALID_TARGET;
    }

}
