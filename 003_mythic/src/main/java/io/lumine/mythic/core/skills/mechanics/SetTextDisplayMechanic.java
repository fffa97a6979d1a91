/*
 * Sets or clears the text of a text display entity, or of a text projectile when the target is not
 * a text display. castAtEntity resolves the text with the target in the placeholder context. It
 * applies the text as a MiniMessage component on Paper or as a plain string elsewhere. Other
 * targets fall through to cast, which writes the text to the projectile tracker found in the skill
 * metadata.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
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
import io.lumine.mythic.core.skills.projectiles.bullet.ITextBulletTracker;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.TextDisplay;

@MythicMechanic(name = "setTextDisplay", aliases = "setText", description = "Sets text on a Text Display entity or TEXT projectile")
public class SetTextDisplayMechanic extends SkillMechanic implements ITargetedEntitySkill, INoTargetSkill {
	
	@MythicField(name = "text", aliases = "t", description = "The text to use. If not set, the mechanic will remove the text from the entity instead.", defValue = "")
	private final PlaceholderString text;

	public SetTextDisplayMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		
		this.text = mlc.getPlaceholderString(new String[] { "text", "t" }, null);
	}
	
	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if(target.getBukkitEntity() instanceof TextDisplay textDisplay) {
			PlaceholderContext context = PlaceholderContext.builder().meta(data).entity(target).build();
			String raw = text == null ? null : text.get(context);
			Runnable applyRunnable;
			if (ServerVersion.isPaper()) {
				// deserializeOrNull turns a null string into a null component, so a missing text
				// option clears the display on Paper as well.
				final Component component = MiniMessage.miniMessage().deserializeOrNull(raw);
				applyRunnable = () -> textDisplay.text(component);
			} else {
				applyRunnable = () -> textDisplay.setText(raw);
			}
			// On Folia the change runs at once only when the current thread owns the entity's
			// region. Otherwise it is queued on the entity's scheduler, and the cast returns
			// success before the change applies.
			if (ServerVersion.isFolia() && !FoliaHelper.isOwnedByCurrentRegion(textDisplay)) {
				Schedulers.of(textDisplay).run(applyRunnable);
			} else {
				applyRunnable.run();
			}
			
			return SkillResult.SUCCESS;
		}
		// A target that is not a text display is treated as an untargeted cast, so the result
		// depends on whether the metadata carries a text projectile.
		return this.cast(data);
	}
	
	@Override
	public SkillResult cast(SkillMetadata data) {
		ITextBulletTracker bullet = ITextBulletTracker.of(data);
		// Without a text projectile in the metadata, the cast fails with INVALID_TARGET.
		if (bullet == null)
			return SkillResult.INVALID_TARGET;

		// This context carries only the metadata, unlike castAtEntity, which also adds the target
		// entity.
		bullet.setBulletText(text == null ? null : text.get(PlaceholderContext.builder().meta(data).build()));
		return SkillResult.SUCCESS;
	}
}
