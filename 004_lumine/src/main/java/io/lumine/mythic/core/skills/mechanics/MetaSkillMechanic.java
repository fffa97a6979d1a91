/*
 * Wraps another skill so a mechanic line can run it with that line's own metadata. The name is
 * read at construction, and an inline bracketed list is first turned into a block. The lookup
 * waits for the executor's second pass, and until it succeeds every cast returns INVALID_CONFIG.
 * Options the mechanic does not use itself are kept as placeholder parameters; on each cast they
 * are resolved and written into the metadata before the skill's conditions are checked. With
 * branch set, the skill runs on a deeper clone; otherwise it reads and changes the caller's
 * metadata directly.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillHolder;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs another skill (a named meta skill or an inline [ - mechanic ] list) with this line's
 * targets: {@code skill{s=Name}}, {@code skill:Name}, {@code meta:Name}.
 */
@MythicMechanic(author = "Ashijin", name = "skill", aliases = { "metaskill", "meta", "s" }, description = "Executes a metaskill")
public class MetaSkillMechanic extends SkillMechanic implements INoTargetSkill, SkillHolder {

	/**
	 * The result of a cast together with the metadata the skill ran with, so callers can read
	 * what the skill left in it.
	 */
	public record SkillCastOutput(SkillResult result, SkillMetadata dataOut) {
	}

	// Holds the configured name or the inline text starting with "[", or null when no key supplied
	// one; null leaves the mechanic unusable.
	protected String skillName;
	// Stays empty until the second-pass lookup succeeds, unless the constructor that takes a built
	// skill sets it directly.
	protected Optional<Skill> metaskill = Optional.empty();
	protected boolean branch;
	/**
	 * Options that are not the mechanic's own are passed to the skill as parameters.
	 */
	protected final Map<String, PlaceholderString> parameters = new ConcurrentHashMap<>();

	public MetaSkillMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
		// Any of these keys can name the skill; the result is null when none is present.
		this(manager, file, line, mlc.getString(new String[] { "skill", "s", "meta", "m", "mechanics", "$", "()" }, null), mlc);
	}

	public MetaSkillMechanic(SkillExecutor manager, File file, String line, String skillName, MythicLineConfig mlc) {
		super(manager, file, line, mlc);
		this.threadSafetyLevel = io.lumine.mythic.api.skills.ThreadSafetyLevel.EITHER;
		this.skillName = skillName;
		this.branch = mlc.getBoolean(new String[] { "branch", "b", "fork", "f" }, false);
		this.buildParameters(mlc);

		if (this.skillName == null) {
			MythicLogger.errorMechanicConfig(this, mlc, "No skill given");
			return;
		}
		// Text starting with "[" is an inline mechanic list and goes through parseBlock before
		// lookup; a plain name is looked up as it stands.
		final String name = this.skillName.startsWith("[") ? MythicLineConfigImpl.parseBlock(this.skillName) : this.skillName;
		// The lookup runs when the executor's second-pass queue runs, not in this constructor; a
		// name that is not found is logged and leaves metaskill empty.
		manager.queueSecondPass(() -> {
			this.metaskill = manager.getSkill(this.file, this, name);
			if (this.metaskill.isEmpty()) {
				MythicLogger.errorMechanicConfig(this, mlc, "Could not find MetaSkill " + name);
			}
		});
	}

	/**
	 * Wraps a skill that is already built.
	 */
	public MetaSkillMechanic(SkillExecutor manager, File file, Skill skill) {
		// The config built here holds only "skill", so branch stays false, no parameters are
		// collected, and the skill runs on the caller's metadata.
		super(manager, file, skill == null ? "skill" : "skill{s=" + skill.getInternalName() + "}", MythicLineConfigImpl.of("skill"));
		this.threadSafetyLevel = io.lumine.mythic.api.skills.ThreadSafetyLevel.EITHER;
		this.skillName = skill == null ? null : skill.getInternalName();
		this.metaskill = Optional.ofNullable(skill);
	}

	private void buildParameters(MythicLineConfig mlc) {
		// Parameters are collected only when isVolatile returns true; otherwise the map stays
		// empty and casts add nothing to the metadata.
		if (!MythicBukkit.isVolatile()) return;
		for (Map.Entry<String, String> entry : mlc.entrySet()) {
			// Keys are compared in lower case, so "Branch" is skipped like "branch", but stored
			// parameters keep the spelling they were written with.
			switch (entry.getKey().toLowerCase()) {
				case "skill": case "s": case "meta": case "m": case "mechanics": case "$": case "()":
				case "branch": case "b": case "fork": case "f":
				case "cooldown": case "cd": case "delay": case "repeat": case "targetinterval": case "targeti":
				case "repeatinterval": case "repeati": case "power": case "powersplitbetweentargets": case "powersplit":
				case "splitpower": case "forcesync": case "sync": case "targetisorigin": case "sourceisorigin":
				case "castfromorigin": case "fromorigin": case "fo": case "origin": case "targetcreative":
					break;
				default:
					this.parameters.put(entry.getKey(), PlaceholderString.of(entry.getValue()));
			}
		}
	}

	public boolean hasSkill() {
		return this.metaskill.isPresent();
	}

	public Optional<Skill> getMetaskill() {
		return this.metaskill;
	}

	@Override
	public String getInternalName() {
		return this.skillName == null ? super.getInternalName() : this.skillName;
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		return this.castWithOutput(data).result();
	}

	/**
	 * Runs the skill if it is usable and hands back the metadata it ran with.
	 */
	public SkillCastOutput castWithOutput(SkillMetadata data) {
		if (this.metaskill.isEmpty()) {
			return new SkillCastOutput(SkillResult.INVALID_CONFIG, data);
		}
		final Skill skill = this.metaskill.get();
		// deeperClone keeps the skill's changes, including the parameters written below, away from
		// the caller; without branch they land in the shared metadata.
		final SkillMetadata meta = this.branch ? data.deeperClone() : data;
		for (Map.Entry<String, PlaceholderString> entry : this.parameters.entrySet()) {
			// Parameters are written before isUsable so the skill's conditions can read them, and
			// each placeholder is resolved again on every cast.
			meta.getParameters().put(entry.getKey(), entry.getValue().get(meta));
		}
		// A failed condition still returns the metadata, with the parameters already in it.
		if (!skill.isUsable(meta)) {
			return new SkillCastOutput(SkillResult.CONDITION_FAILED, meta);
		}
		skill.execute(meta);
		return new SkillCastOutput(SkillResult.SUCCESS, meta);
	}
}
