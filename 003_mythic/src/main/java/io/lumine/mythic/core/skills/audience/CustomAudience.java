/*
 * Wraps an audience that is looked up by name at runtime instead of being built in. The first
 * resolve on the main server thread fires a MythicAudienceLoadEvent carrying the name and line
 * config, and keeps whatever audience a listener sets on that event. get hands the work to that
 * audience, or falls back to the target when it is a player. The fields are volatile so that
 * results written on the main thread are seen by other threads.
 */
package io.lumine.mythic.core.skills.audience;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.events.MythicAudienceLoadEvent;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.Bukkit;

public class CustomAudience extends SkillAudience {

	protected final String audienceName;
	protected final MythicLineConfig config;

	protected volatile SkillAudience audience = null;
	protected volatile boolean loaded = false;

	/**
	 * Set before the event fires, so a failed load is never retried and every later resolve
	 * returns null without firing the event again.
	 */
	private volatile boolean resolveAttempted = false;

	public CustomAudience(String audience, MythicLineConfig mlc) {
		super(mlc);
		this.audienceName = audience;
		this.config = mlc;
		MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Loading CustomAudience with name " + audience);
	}

	public Optional<SkillAudience> getAudience() {
		// Attempt to resolve
		return Optional.ofNullable(this.resolve());
	}

	public String getAudienceName() {
		return this.audienceName;
	}

	private SkillAudience resolve() {

		// Resolved?
		final var resolved = this.audience;
		if (resolved != null) {
			return resolved;
		}

		// Already attempted?
		if (this.resolveAttempted) {
			return null;
		}

		// Resolve on the main thread
		if (!Bukkit.isPrimaryThread()) {
			// The event is only fired on the main thread, so resolution is queued there and this
			// call answers with no audience; a later call picks up the stored result.
			Schedulers.sync().run(this::resolve);
			return null;
		}

		this.resolveAttempted = true;
		MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Attempting to Register CustomAudience: " + this.audienceName);

		MythicAudienceLoadEvent event = new MythicAudienceLoadEvent(this, this.audienceName, this.config);

		// Call
		Bukkit.getServer().getPluginManager().callEvent(event);

		if (event.getAudience().isPresent()) {
			// A listener's audience is cast to SkillAudience and kept for all later calls, which
			// then return at the first check.
			this.audience = (SkillAudience) event.getAudience().get();
			this.loaded = true;
			MythicLogger.debug(MythicLogger.DebugLevel.INFO, "Loaded Custom Audience {0}", audienceName);
		} else {
			MythicLogger.error("Failed to load custom audience " + this.audienceName);
		}

		// Return loaded
		return this.audience;
	}

	@Override
	public Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target) {

		final var audience = this.resolve();

		// No audience: target
		if (audience == null) {
			// With no resolved audience (not yet loaded, or failed), only a player target is
			// included; a null or non-player target gives an empty list.
			Collection<AbstractPlayer> targets = Lists.newArrayList();
			if (target != null && target.isPlayer()) {
				targets.add(target.asPlayer());
			}
			return targets;
		}

		return audience.get(data, target);
	}
}
