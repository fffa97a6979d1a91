/*
 * Decides whether a target entity's type is in a set built from the condition line. The
 * constructor turns comma-separated patterns into an EnumSet of matching EntityType values, and
 * check then does one membership lookup on the target's Bukkit entity type.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.Patterns;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

@MythicCondition(author = "Corvan", name = "entityType", aliases = { "mobtype" }, description = "Tests the entity type of the target")
public class EntityTypeCondition extends SkillCondition implements IEntityCondition {

	@MythicField(name = "type", aliases = { "types", "t" }, description = "A list of entity types to match")
	protected EnumSet<EntityType> entityTypes;

	public EntityTypeCondition(String line, MythicLineConfig mlc) {
		super(line);

		// The raw option text may hold several comma-separated patterns; if no text is found,
		// nothing is parsed and the set stays empty.
		String s = mlc.getString(new String[] { "types", "type" ,"t" }, null, conditionVar);
		Collection<EntityType> entityTypes = new HashSet<EntityType>();
		if (s != null) {
			String[] split = s.split(",");
			// Each piece is upper-cased and turned into a regex by Patterns.toRegex, then tested
			// against every EntityType name. One piece can therefore add several types, and the
			// HashSet drops duplicates.
			for (String toMatch : split) {
				for (EntityType type : EntityType.values()) {
					String name = type.toString();
					if (name.matches(Patterns.toRegex(toMatch.toUpperCase()))) {
						try {
							entityTypes.add(type);
						} catch (Exception e) {
							MythicLogger.errorConditionConfig(this, mlc, "Couldn't parse \"" + toMatch + "\" as an EntityType!" );
						}
					}
				}
			}
		}

		// EnumSet.copyOf rejects an empty collection, hence the explicit noneOf branch; with an
		// empty set, check returns false for every target.
		this.entityTypes = !entityTypes.isEmpty() ? EnumSet.copyOf(entityTypes) : EnumSet.noneOf(EntityType.class);
	}

	@Override
	public boolean check(AbstractEntity target) {
		// The lookup uses the Bukkit entity's own type, so the result depends only on which types
		// the patterns matched.
		Entity entity = target.getBukkitEntity();
		final EntityType type = entity.getType();

		return entityTypes.contains(type);
	}
}
