/*
 * Counts entities of configured types around a point and tests that count against a configured
 * range. The constructor reads amount, radius and a comma-separated type list, then queues a
 * second pass that sorts each type name into three sets: vanilla entity types, MythicMob types and
 * MythicEntity types. Both check methods share those sets. One centres on the caster's entity and
 * leaves the caster out; the other centres on a given location and has no caster to leave out.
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
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.adapters.BukkitEntityType;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.EntityType;

@MythicCondition(author = "ExampleAuthor", name = "mobsinradius", aliases = {}, description = "Matches a range to how many mobs are in the given radius")
public class MobsInRadiusCondition extends SkillCondition implements ISkillMetaCondition, ILocationCondition {

    // MythicMob types from the type list, filled only when the second pass runs, so the set is
    // empty until then.
    @MythicField(name = "types", aliases = {"types", "t"}, description = "The mobtype to check for")
    private HashSet<MythicMob> mmTypes = new HashSet<MythicMob>();
    // MythicEntity types, each tested through its own compare against the Bukkit entity.
    private HashSet<BukkitEntityType> meTypes = new HashSet<>();
    // Vanilla entity types, matched against the entity's Bukkit type before any mob lookup.
    private HashSet<EntityType> vanillaTypes = new HashSet<>();

    @MythicField(name = "amount", aliases = "a", description = "The number range to match")
    private final RangedDouble amount;

    @MythicField(name = "radius", aliases = "r", description = "The radius to check")
    private final PlaceholderDouble radius;

    public MobsInRadiusCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Amount defaults to "1" and radius to 5 when their keys are absent.
        String amountText = mlc.getString(new String[]{"amount", "a"}, "1", conditionVar);
        this.amount = new RangedDouble(amountText);
        this.radius = mlc.getPlaceholderDouble(new String[]{"radius", "r"}, "5", conditionVar);

        String types = mlc.getString(new String[]{"types", "type", "t"}, "");
        final String[] typeNames = types.split(",");
        // Type names are resolved in a deferred second pass rather than here, so the mob manager
        // is queried after the constructor returns.
        getPlugin().getSkillManager().queueSecondPass(() -> {
            for (String s : typeNames) {
                // Vanilla names match case-insensitively: "zombie" becomes ZOMBIE, is found in
                // mappedEntityTypes, and so valueOf cannot throw for it.
                if (mappedEntityTypes.contains(s.toUpperCase())) {
                    vanillaTypes.add(EntityType.valueOf(s.toUpperCase()));
                }
                // MythicMob names are tried with the name as written; a hit skips the MythicEntity
                // lookup.
                MythicMob mm = getPlugin().getMobManager().getMythicMob(s).orElseGet(() -> null);
                if (mm != null) {
                    mmTypes.add(mm);
                    continue;
                }
                BukkitEntityType me = BukkitEntityType.getMythicEntity(s);
                if (me != null) {
                    meTypes.add(me);
                    continue;
                }
                // Logged for each name that is neither a MythicMob nor a MythicEntity type.
                MythicLogger.errorConditionConfig(this, mlc, "The 'type' attribute must be a valid MythicMob or MythicEntity type.");
            }
            // The count in this message covers the MythicMob and MythicEntity sets but not vanilla
            // types.
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "MobsInRadius loaded " + (meTypes.size() + mmTypes.size()) + " types");
        });
    }

    // Upper-case names of every vanilla entity type, used to test a name before EntityType.valueOf
    // is called; as an instance initializer it is built before the constructor body runs.
    final Set<String> mappedEntityTypes = Arrays.stream(EntityType.values())
            .map(EntityType::toString)
            .collect(Collectors.toSet());

    @Override
    public boolean check(SkillMetadata meta) {
        SkillCaster caster = meta.getCaster();
        AbstractLocation location = caster.getEntity().getLocation();

        // Radius is resolved per cast with the caster entity as placeholder context. Squaring it
        // lets the filter compare squared distances: radius 5 gives 25, so an entity 4.9 away
        // (24.01) passes and one 5.1 away (26.01) is dropped.
        double radius = this.radius.get(meta, meta.getCaster().getEntity());
        double radiusSq = Math.pow(radius, 2);

        // The world query supplies candidates near the location, and the predicate narrows them to
        // a sphere of the radius and to the configured types.
        Collection<AbstractEntity> found = getPlugin().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(location, radius, entity -> {
            // The caster never counts toward its own total.
            if (entity.getUniqueId().equals(caster.getEntity().getUniqueId())) {
                return false;
            }
            if (location.distanceSquared(entity.getLocation()) > radiusSq) {
                return false;
            }
            // A vanilla type match counts at once, whether or not the entity is also a MythicMob.
            if (vanillaTypes.contains(entity.getBukkitEntity().getType())) {
                return true;
            }
            // Past the vanilla check, only entities the mob manager has loaded are looked up as mobs.
            ActiveMob amCompare = null;
            if (getPlugin().getMobManager().isLoadedMob(entity)) {
                amCompare = getPlugin().getMobManager().getMythicMobInstance(entity);
            }

            // A loaded MythicMob is judged only by its MythicMob type and never reaches the
            // MythicEntity checks.
            if (amCompare != null) {
                return mmTypes.contains(amCompare.getType());
            }

            // Other entities count if any MythicEntity type accepts them.
            for (BukkitEntityType me : meTypes) {
                if (me.compare(entity.getBukkitEntity())) {
                    return true;
                }
            }

            return false;
        });

        // The number of kept entities is tested against the amount range built in the constructor.
        return amount.equals(found.size());
    }

    @Override
    public boolean check(AbstractLocation location) {
        // With no skill metadata, the radius placeholder is resolved without caster context, and
        // no entity is skipped as the caster.
        double radius = this.radius.get();
        double radiusSq = Math.pow(radius, 2);

        Collection<AbstractEntity> found = getPlugin().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(location, radius, entity -> {
            if (location.distanceSquared(entity.getLocation()) > radiusSq) {
                return false;
            }
            if (vanillaTypes.contains(entity.getBukkitEntity().getType())) {
                return true;
            }
            ActiveMob amCompare = null;
            if (getPlugin().getMobManager().isLoadedMob(entity)) {
                amCompare = getPlugin().getMobManager().getMythicMobInstance(entity);
            }
            if (amCompare != null) {
                return mmTypes.contains(amCompare.getType());
            }

            for (BukkitEntityType me : meTypes) {
                if (me.compare(entity.getBukkitEntity())) {
                    return true;
                }
            }

            return false;
        });

        return amount.equals(found.size());
    }
}
