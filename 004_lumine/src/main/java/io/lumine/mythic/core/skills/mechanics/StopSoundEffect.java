/*
 * Stops a named sound for a player target, optionally limited to one sound source. The sound name
 * is resolved per cast and turned into an Adventure key, while the source is fixed when the
 * mechanic loads.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.sound.SoundStop;

@MythicMechanic(
        author = "Marlow",
        name = "effect:stopsound",
        aliases = {
                "stopsound",
                "e:ss",
                "ss"
        },
        description = "Stops a sound from playing for the targeted entity"
)
public class StopSoundEffect extends SkillMechanic implements ITargetedEntitySkill {

	private PlaceholderString sound;
	private Sound.Source soundCategory;
	
	public StopSoundEffect(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
		// Can't do placeholders for the sound category
		sound = mlc.getPlaceholderString(new String[] {"sound", "s"}, "entity.zombie.attack_iron_door");
		String soundCategoryString = mlc.getString(new String[] {"soundcategory", "source", "sc", "category"}, null);
		if (soundCategoryString != null) {
			for (Sound.Source sc : Sound.Source.values()) {
				// Matches a source's name or its plural, ignoring case, so both "player" and
				// "players" select PLAYER.
				if (soundCategoryString.equalsIgnoreCase(sc.toString()) || soundCategoryString.equalsIgnoreCase(sc + "s")) {
					this.soundCategory = sc;
					break;
				}
			}
			// An unknown category is logged and left null, so casts then stop the sound on every
			// source.
			if (this.soundCategory == null)
				MythicLogger.errorMechanicConfig(this, mlc, "Invalid SoundCategory specified");
		}
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
		// A name without a namespace falls into the minecraft namespace, as the default sound
		// does.
		Key soundKey = Key.key(sound.get(data, target));
		SoundStop stop;
		
		if (this.soundCategory != null) {
			stop = SoundStop.namedOnSource(soundKey, soundCategory);
		} else {
			stop = SoundStop.named(soundKey);
		}
		target.getBukkitEntity().stopSound(stop);
		return SkillResult.SUCCESS;
	}
}
