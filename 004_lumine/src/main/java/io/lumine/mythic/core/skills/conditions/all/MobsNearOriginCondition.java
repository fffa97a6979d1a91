/*
 * Counts entities of configured types within a radius of the skill's origin and tests that count
 * against a configured range. It parses amount and radius settings, then sorts a comma-separated
 * type list in a deferred second pass into vanilla, MythicMob and MythicEntity sets. Its single
 * check method uses those sets, skips the caster, keeps only entities inside the sphere, and
 * compares the count with the amount range.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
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

@MythicCondition(author = "ExampleAuthor", name = "mobsnearorigin", aliases = {}, description = "Matches a range to how many mobs are in the given radius")
public class MobsNearOriginCondition extends SkillCondition implements ISkillMetaCondition {

    // MythicMob types from the type list; empty until the second pass has run.
    @MythicField(name = "types", aliases = {"types", "t"}, description = "The mobtype to check for")
    private HashSet<MythicMob> mmTypes = new HashSet<MythicMob>();
    // MythicEntity types, tested through their own compare against the Bukkit entity.
    private HashSet<BukkitEntityType> meTypes = new HashSet<>();
    // Vanilla entity types, checked first against each entity's Bukkit type.
    private HashSet<EntityType> vanillaTypes = new HashSet<>();

    @MythicField(name = "amount", aliases = "a", description = "The number range to match")
    private final RangedDouble amount;

    @MythicField(name = "radius", aliases = "r", description = "The radius to check")
    private final PlaceholderDouble radius;

    public MobsNearOriginCondition(String line, MythicLineConfig mlc) {
        super(line);
        // Amount defaults to "1" and radius to 5 when their keys are absent.
        String amountText = mlc.getString(new String[]{"amount", "a"}, "1", conditionVar);
        this.amount = new RangedDouble(amountText);
        this.radius = mlc.getPlaceholderDouble(new String[]{"radius", "r"}, "5", conditionVar);

        String types = mlc.getString(new String[]{"types", "type", "t"}, "");
        final String[] typeNames = types.split(",");
        // Names are resolved after construction in a queued second pass, so the three sets fill
        // only once that pass runs.
        getPlugin().getSkillManager().queueSecondPass(() -> {
            for (String s : typeNames) {
                // Upper-casing lets "zombie" match ZOMBIE; the set test keeps valueOf from
                // throwing.
                if (mappedEntityTypes.contains(s.toUpperCase())) {
                    vanillaTypes.add(EntityType.valueOf(s.toUpperCase()));
                }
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
                MythicLogger.errorConditionConfig(this, mlc, "The 'type' attribute must be a valid MythicMob or MythicEntity type.");
            }
            // The logged count leaves out vanilla types.
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "MobsInRadius loaded " + (meTypes.size() + mmTypes.size()) + " types");
        });
    }

    final Set<String> mappedEntityTypes = Arrays.stream(EntityType.values())
            .map(EntityType::toString)
            .collect(Collectors.toSet());

    @Override
    public boolean check(SkillMetadata meta) {
        SkillCaster caster = meta.getCaster();
        // The centre is the skill's origin rather than the caster's position.
        AbstractLocation location = meta.getOrigin();

        // Radius is resolved per cast with the caster as context; squaring it lets the filter
        // compare squared distances, so radius 4 gives 16.
        double radius = this.radius.get(meta, meta.getCaster().getEntity());
        double radiusSq = Math.pow(radius, 2);

        Collection<AbstractEntity> found = getPlugin().getVolatileCodeHandler().getWorldHandler().getEntitiesNearLocation(location, radius, entity -> {
            // The caster is skipped even when it stands near the origin.
            if (entity.getUniqueId().equals(caster.getEntity().getUniqueId())) {
                return false;
            }
            if (location.distanceSquared(entity.getLocation()) > radiusSq) {
                return false;
            }
            // A vanilla type match counts without any MythicMob lookup.
            if (vanillaTypes.contains(entity.getBukkitEntity().getType())) {
                return true;
            }
            // Past the vanilla check, only entities loaded by the mob manager can match a MythicMob type.
            if (getPlugin().getMobManager().isLoadedMob(entity)) {
                ActiveMob amCompare = getPlugin().getMobManager().getMythicMobInstance(entity);
                // A loaded entity with no instance falls through to the MythicEntity checks.
                if (amCompare != null) {
                    return mmTypes.contains(amCompare.getType());
                }
            }

            // Entities not judged as MythicMobs count if any MythicEntity type accepts them.
            for (BukkitEntityType me : meTypes) {
                if (me.compare(entity.getBukkitEntity())) {
                    return true;
                }
            }

            return false;
        });

        // The count of kept entities is tested against the amount range.
        return amount.equals(found.size());
    }
}
