/*
 * Writes the text of a text display entity from a placeholder string resolved on each cast. On
 * Paper the resolved string is parsed as MiniMessage into an Adventure component and set through
 * text(); elsewhere the plain string goes to setText. With no text option the field stays null and
 * null is passed in both branches. Targets that are not text displays get INVALID_TARGET.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;

@MythicMechanic(
        name = "setTextDisplay",
        aliases = {
                "setText"
        },
        description = "Sets the text component of Text Display entity"
)
public class SetTextDisplayMechanic extends SkillMechanic
		implements ITargetedEntitySkill {
	
	// Null when neither text nor t is given, because the constructor's default is null.
	@MythicField(
		name = "text",
		aliases = {"t" },
		description = "The text to use. If not set, the mechanic will remove the text from the entity instead.",
		defValue = ""
	)
	private final PlaceholderString text;

    public SetTextDisplayMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        
        // Parse text object from config
        this.text = mlc.getPlaceholderString(new String[] {"text", "t"}, null);
    }

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		final Entity entity = target.getBukkitEntity();
		if (!(entity instanceof TextDisplay)) {
			return SkillResult.INVALID_TARGET;
		}

		final TextDisplay textDisplay = (TextDisplay) entity;
		// set text
		if (ServerVersion.isPaper()) {
			// MiniMessage tags in the resolved string become formatting here, and
			// deserializeOrNull returns null for null input, so a missing text option clears the
			// component instead of throwing.
			Component text = MiniMessage.miniMessage().deserializeOrNull(this.text == null ? null : this.text.get(data, target));
			textDisplay.text(text);
		} else {
			// The placeholder result is passed as is, without MiniMessage parsing, so tags are not
			// turned into formatting on this path.
			textDisplay.setText(this.text == null ? null : this.text.get(data, target));
		}
		return SkillResult.SUCCESS;
	}
}
