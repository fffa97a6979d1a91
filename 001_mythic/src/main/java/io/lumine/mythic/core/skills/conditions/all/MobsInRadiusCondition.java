/*
 * Counts entities of configured types inside a selection shape and passes when that count falls in
 * the configured amount range. Type names are split on commas and resolved later, in a task queued
 * on the skill manager's second pass, into three sets: vanilla entity types, MythicMob types and
 * MythicEntity types. Both check methods run the shape's entity search with matchesType as the
 * filter; the skill-metadata form centres on the caster and leaves the caster out, while the
 * location form centres on the given location with no exclusion.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.targeters.shapes.ITargeterShape;
import io.lumine.mythic.core.skills.targeters.shapes.TargeterShapes;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.EntityType;

@MythicCondition(
		author = "Brevik",
		name = "mobsinradius",
		aliases = {},
		description = "Matches a range to how many mobs are in the given radius"
)
public class MobsInRadiusCondition extends SkillCondition implements ISkillMetaCondition, ILocationCondition {

	@MythicField(
					name = "types",
					aliases = {"types", "t"},
					description = "The mobtype to check for"
			)
	private HashSet<MythicMob> mmTypes = new HashSet<MythicMob>();
	// Filled by the second-pass task from names that are not MythicMob types but resolve as
	// MythicEntity types.
	private HashSet<BukkitEntityType> meTypes = new HashSet<BukkitEntityType>();
	// Filled by the second-pass task from names found in mappedEntityTypes.
	private HashSet<EntityType> vanillaTypes = new HashSet<>();
	
	@MythicField(
					name = "amount",
					aliases = {"a"},
					description = "The number range to match"
			)
	private final RangedDouble amount;
	
	@MythicField(
					name = "shape",
					description = "Selection shape - SPHERE (default), CYLINDER, or SQUARE. Reads radius/r; CYLINDER also reads height/h and yOffset"
			)
	private final ITargeterShape shape;

	// Names of every EntityType constant, used to test a name before EntityType.valueOf, which
	// throws on an unknown name.
	final Set<String> mappedEntityTypes = Arrays.stream(EntityType.values())
			.map(Enum::toString)
			.collect(Collectors.toSet());

	public MobsInRadiusCondition(String line, MythicLineConfig mlc) {
		super(line);
		
		String amountString = mlc.getString(new String[] {"amount", "a"}, "1", conditionVar);
		this.amount = new RangedDouble(amountString);
		
		String shapeName = mlc.getString(new String[] {"shape"}, "SPHERE");
		this.shape = TargeterShapes.from(shapeName).create(mlc);
		
		String types = mlc.getString(new String[] {"types", "type", "t"}, "");
		String[] typeNames = types.split(",");
		
		// Names are resolved when the queued task runs, not here; until then all three sets are
		// empty and matchesType returns false for every entity.
		this.getPlugin().getSkillManager().queueSecondPass(() -> {
			for (String s : typeNames) {
					// A vanilla name still goes through the MythicMob and MythicEntity lookups
					// below, so one name can land in more than one set.
					if (mappedEntityTypes.contains(s.toUpperCase())) {
						this.vanillaTypes.add(EntityType.valueOf(s.toUpperCase()));
					}
				
					// orElseGet turns a missing MythicMob into null for the branch below.
					MythicMob mm = this.getPlugin().getMobManager().getMythicMob(s).orElseGet(() -> {
						return null;
					});
					if (mm != null) {
						this.mmTypes.add(mm);
					} else {
						BukkitEntityType me = BukkitEntityType.getMythicEntity(s);
						if (me != null) {
							this.meTypes.add(me);
						} else {
							MythicLogger.errorConditionConfig(this, mlc, "The 'type' attribute must be a valid MythicMob or MythicEntity type.");
						}
					}
				}
				MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "MobsInRadius loaded " + (meTypes.size() + mmTypes.size()) + " types");
			
		});
		
	}

	@Override
	public boolean check(SkillMetadata meta) {
		SkillCaster caster = meta.getCaster();
		AbstractLocation location = caster.getEntity().getLocation();
		// The caster is matched by UUID and excluded, so a caster of a listed type never counts
		// itself.
		Collection<AbstractEntity> found = shape.getEntities(meta, location, entity -> {
			if(entity.getUniqueId().equals(caster.getEntity().getUniqueId())) {
				return false;
			} else {
				return this.matchesType(entity);
			}
		});
		// The number of matches is tested against the range; with the default amount 1, exactly
		// one matching entity is needed.
		return amount.equals(found.size());
	}

	@Override
	public boolean check(AbstractLocation location) {
		// There is no SkillMetadata here, so null goes to the shape and no entity is excluded.
		Collection<AbstractEntity> found = shape.getEntities(null, location, this::matchesType);
		return amount.equals(found.size());
	}
	
	private boolean matchesType(AbstractEntity entity) {
		// Vanilla types are tested first, so a MythicMob whose Bukkit type is listed counts even
		// if its MythicMob type is not.
		if (this.vanillaTypes.contains(entity.getBukkitEntity().getType())) {				
			return true;					
		} else if(!this.getPlugin().getMobManager().isLoadedMob(entity)) { //Checks if entity is a MythicMob
			return false;
		}
		
		// A loaded mob with an ActiveMob instance is judged only by its MythicMob type;
		// MythicEntity types are tried only when no instance comes back.
		ActiveMob amCompare = this.getPlugin().getMobManager().getMythicMobInstance(entity);			
		if (amCompare != null) {
			return this.mmTypes.contains(amCompare.getType());
		} else {
			for (BukkitEntityType me : this.meTypes) {
				if (me.compare(entity.getBukkitEntity())) {
					return true;
				}
			}
		}
		return false;
	}
	
}
