/*
 * Runs one metaskill picked at random by weight from a configured list, with an optional fallback.
 * Entry names and weights are parsed at construction, but the skills themselves are resolved in a
 * second pass queued with the skill manager, so the list stays empty until that pass runs. Each
 * cast orders the loaded entries by a weighted random key and executes the first one usable for
 * the metadata, then tries the fallback, else reports CONDITION_FAILED.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.utils.random.Weighted;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

@MythicMechanic(
		author = "ExampleAuthor",
		name = "randomskill",
		aliases = { "randommeta" },
		description = "Executes a random metaskill")
public class RandomSkillMechanic extends SkillMechanic implements IMetaSkill {

	protected Optional<Skill> fallbackSkill = Optional.empty();
	protected Collection<RandomSkill> skills = new ArrayList<>();

	public RandomSkillMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
		super(manager, file, skill, mlc);
        this.target_creative = true;

		String fallbackSkillString = mlc.getString(new String[] { "fallbackskill", "fbskill", "fbs" });		
		String skillsString = mlc.getString(new String[] { "skills", "s", "metas", "meta", "m" });
		// Splits on commas only outside square brackets, so inline skills keep their inner commas:
		// "a 2,[ - s{x=1,y=2} ],b" gives three entries. The -1 limit keeps trailing empty entries.
		String[] skillEntries = skillsString.split(",(?=(?:[^\\]]*(?:\\[|$)))", -1);
		
		// Load MetaSkills
		getPlugin().getSkillManager().queueSecondPass(() -> {

			MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Loading RandomSkillMechanic mechanics -> {0}", skillsString);
			if (fallbackSkillString != null) {
				this.fallbackSkill = getPlugin().getSkillManager().getSkill(file, this, fallbackSkillString);
			}
			
			for (String skillEntry : skillEntries) {
				if (skillEntry != null) {
					String mySkill;
					double weight = 1;
					
					// Bracketed entry: the skill runs from the first '[' to the last ']', text
					// before '[' is dropped, and any text after is read as a weight starting two
					// characters past ']'. Example "[ - s{} ] 3" gives weight 3; a non-numeric
					// weight makes parseDouble throw NumberFormatException.
					if (skillEntry.contains("[")) {
						int first = skillEntry.indexOf("[");
						String skillString = skillEntry.substring(first);
						int sep = skillString.lastIndexOf("]");
						String newSkill = skillString.substring(0, sep + 1);
						if (skillString.length() != newSkill.length()) {
							mySkill = newSkill;
							weight = Double.parseDouble(skillString.substring(sep + 2));
						} else {
							mySkill = newSkill;
						}
					} else {
						// Plain entry: trimmed and split on single spaces; the first token is the
						// skill name, the second its weight (default 1), and further tokens are
						// ignored.
						String[] parts = skillEntry.trim().split(" ");
						if (parts.length > 1) {
							mySkill = parts[0];
							weight = Double.parseDouble(parts[1]); 
						} else {
							mySkill = parts[0];
						}
					}

					MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Loading RandomSkill skill {0} with a weight of {1}", mySkill, weight);
					// A name that cannot be resolved is logged and skipped, so the loaded list can
					// be shorter than the configured one.
					Optional<Skill> metaskill = getPlugin().getSkillManager().getSkill(file, this, mySkill);
					if (metaskill.isEmpty()) {
						MythicLogger.errorMechanicConfig(this, mlc, "Could not find MetaSkill " + mySkill);
					} else {
						MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "+ Loaded MetaSkillMechanic successfully");
						RandomSkill random = new RandomSkill(metaskill.get(), weight);
						this.skills.add(random);
					}
				}
			}
		});
	}

	@Override
	public SkillResult cast(SkillMetadata data) {

		// Sorting a copy leaves the shared skills collection in load order for later casts.
		List<RandomSkill> shuffled = new ArrayList<>(skills);
		
		// Weighted random order: exponential keys with rate equal to the weight, smallest first
		Map<RandomSkill, Double> keys = new IdentityHashMap<>();
		for (RandomSkill rs : shuffled) {
			keys.put(rs, -Math.log(ThreadLocalRandom.current().nextDouble()) / rs.weight);
		}
		shuffled.sort((a, b) -> Double.compare(keys.get(a), keys.get(b)));
		// An unusable pick does not end the cast; the next entry in the random order is tried
		// instead.
		for (RandomSkill rs : shuffled) {
			if (rs.skill.isUsable(data)) {
                rs.skill.execute(data);
                return SkillResult.SUCCESS;
            }
		}
		
		Skill skill;
		// The fallback is tried only after every loaded entry was unusable, or when none loaded.
		if (fallbackSkill.isPresent() && (skill = fallbackSkill.get()).isUsable(data)) {
			skill.execute(data);
			return SkillResult.SUCCESS;
		}
        
		
		return SkillResult.CONDITION_FAILED;
	}

	// Records with the same skill and weight are equal, which is why cast keys them by identity;
	// getWeight exposes the parsed weight through Weighted.
	private record RandomSkill(Skill skill, double weight) implements Weighted {
		@Override
		public double getWeight() {
			return weight;
		}
		
	}
}
