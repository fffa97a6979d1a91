/*
 * Makes a target entity glow in a chosen color for a set of viewing players, either with no end
 * when the duration is zero or as a timed aura. The constructor fixes the aura name, audience and
 * color and limits the aura to one merged stack. castAtEntity resolves the viewers once and then
 * either applies the glow directly or hands them to a Tracker, whose auraStart turns the glow on,
 * merge updates the color and auraStop turns it off. From 1.18.2 on, the plugin's glow manager
 * does the work; older servers go through GlowAPI with Bukkit players.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.glow.GlowColor;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.inventivetalent.glow.GlowAPI;

@MythicMechanic(
	author = "Skillwright",
	name = "effect:glow",
	aliases = {"glow", "e:glow"},
	description = "Makes the target entity glow",
	deprecated = true
)
public class GlowEffect extends Aura implements ITargetedEntitySkill {

	protected SkillAudience audience;


	@MythicField(
		name = "color",
		aliases = "c",
		description = "The color to set",
		defValue = "WHITE"
	)
	protected GlowColor color;

	public GlowEffect(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		super(manager, file, line, mlc);

		// Overwrite Aura settings
		this.auraName = Optional.ofNullable(mlc.getPlaceholderString(new String[]{"auraname", "buffname", "debuffname"}, "#glowing"));
		// Without an audience setting, "nearby" is used.
		this.audience = mlc.getAudience("audience", "nearby");

		// Glow stuff
		String color = mlc.getString(new String[]{"color", "c"}, "WHITE");
		try {
			// Upper-casing lets "red" and "RED" match the same constant; an unknown name makes
			// valueOf throw, and that is reported as a config error.
			this.color = GlowColor.valueOf(color.toUpperCase());
		} catch (Exception | Error exception) {
			MythicLogger.errorMechanicConfig(this, mlc, "The 'color' attribute must be a valid ChatColor. see https://hub.spigotmc.org/javadocs/bukkit/org/bukkit/ChatColor.html");
		}

		// No stacking
		this.charges = PlaceholderInt.of("1");
		this.maxStacks = PlaceholderInt.of("1");
		// With a single stack and mergeAll set, a repeat cast on the same target is handed to
		// merge rather than adding a second glow.
		this.mergeAll = true;
	}

	@Override
	public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
		// The viewer set is resolved once per cast, and the Tracker keeps it so that starting and
		// stopping the glow reach the same players.
		final Collection<AbstractPlayer> audience = SkillAudience.getEffective(this.audience, data, target);
		// A zero-tick duration creates no Tracker, so this path turns the glow on and nothing here
		// ever turns it off.
		if (duration.get(data, target).getTicks() == 0) {
			if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
				getPlugin().getGlowManager().setColor(target, color, audience);
				getPlugin().getGlowManager().setGlowing(target, true, audience);
			} else {
				List<Player> players = audience.stream().map(BukkitAdapter::adapt).toList();
				// The GlowAPI color is looked up by the glow color's string form, so the two color
				// sets must share names.
				GlowAPI.setGlowing(BukkitAdapter.adapt(target), GlowAPI.Color.valueOf(color.toString()), players);
			}
		} else {
		    // The tracker starts itself in its constructor, so the new instance does not need to
		    // be kept.
		    new Tracker(target, data, color, audience);
		}
		return SkillResult.SUCCESS;
	}

	private class Tracker extends Aura.AuraTracker {

	    final Collection<AbstractPlayer> audience;
	    final GlowColor color;

		public Tracker(AbstractEntity entity, SkillMetadata data, GlowColor color, Collection<AbstractPlayer> audience) {
			super(entity, data);
			this.audience = audience;
			this.color = color;
			// Audience and color are assigned before start() so the tracker is fully set up when
			// it begins.
			start();
		}

		@Override
		public void auraStart() {
			super.auraStart();
			if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
				getPlugin().getGlowManager().setColor(entity.get(), color, audience);
				getPlugin().getGlowManager().setGlowing(entity.get(), true, audience);
			} else {
                List<Player> players = audience.stream().map(BukkitAdapter::adapt).toList();
                GlowAPI.setGlowing(BukkitAdapter.adapt(entity.get()), GlowAPI.Color.valueOf(color.toString()), players);
			}
		}

		@Override
		public void merge(AuraTracker tracker) {
			super.merge(tracker);
			if (tracker instanceof Tracker thisTracker) {
				// Only the color of the incoming tracker is applied, and it goes to this tracker's
				// audience.
				getPlugin().getGlowManager().setColor(entity.get(), thisTracker.color, audience);
			}
		}

		@Override
		public void auraStop() {
			super.auraStop();
			if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
				// Only the glowing flag is cleared; the color set at start is not reset.
				getPlugin().getGlowManager().setGlowing(entity.get(), false, audience);
			} else {
				List<Player> players = audience.stream().map(BukkitAdapter::adapt).toList();
				GlowAPI.setGlowing(BukkitAdapter.adapt(entity.get()), false, players);
			}
		}
	}

}
