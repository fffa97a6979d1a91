/*
 * Counts the entities around the skill origin that match configured vanilla entity types, mob
 * types or entity-type adapters, and tests that count against an amount. The constructor reads
 * amount and radius at once, but it resolves the comma-separated type names only in a deferred
 * second-pass task that fills three shared sets; until that task has run, every set is empty and
 * nothing matches. At check time the world handler supplies nearby entities, and the filter keeps
 * those that lie within the exact radius, are not the caster and match any set. The number kept is
 * then compared with the amount.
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
import io.lumine.mythic.bukkit.utils.logging.Log;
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

@MythicCondition(author = "Vellmor", name = "mobsnearorigin", aliases = {}, description = "Matches a range to how many mobs are in the given radius")
public class MobsNearOriginCondition extends SkillCondition implements ISkillMetaCondition {
    @MythicField(name = "types", aliases = {"types", "t"}, description = "The mobtype to check for")
    private HashSet<MythicMob> mmTypes = new HashSet<>();
    private HashSet<BukkitEntityType> meTypes = new HashSet<>();
    private HashSet<EntityType> vanillaTypes = new HashSet<>();

    @MythicField(name = "amount", aliases = "a", description = "The number range to match")
    private final RangedDouble amount;

    @MythicField(name = "radius", aliases = "r", description = "The radius to check")
    private final PlaceholderDouble radius;

    // Holds the names of all vanilla entity types and is checked before valueOf, so an unknown
    // name is skipped instead of throwing IllegalArgumentException.
    final Set<String> mappedEntityTypes = Arrays.stream(EntityType.values()).map(EntityType::toString).collect(Collectors.toSet());

    public MobsNearOriginCondition(String line, MythicLineConfig mlc) {
        super(line);

        // Defaults to "1" when no amount is given, and RangedDouble parses the string.
        String amountString = mlc.getString(new String[]{"amount", "a"}, "1",  conditionVar);
        this.amount = new RangedDouble(amountString);

        this.radius = mlc.getPlaceholderDouble(new String[]{"radius", "r"}, "5", new String[]{conditionVar});

        String types = mlc.getString(new String[]{"types", "type", "t"}, "");
        // With no types key, the default empty string yields one empty name, which goes through
        // the same lookups as any other name.
        String[] typeNames = types.split(",");

        getPlugin().getSkillManager().queueSecondPass(() -> {
            for (String typeName : typeNames) {
                // Uppercased so that "zombie" finds ZOMBIE. A name added here can also be added to
                // one of the sets below.
                if (mappedEntityTypes.contains(typeName.toUpperCase()))
                    vanillaTypes.add(EntityType.valueOf(typeName.toUpperCase()));

                // A missing mob becomes null, so the adapter lookup acts as the fallback.
                MythicMob mm = getPlugin().getMobManager().getMythicMob(typeName).orElseGet(() -> null);
                if (mm != null) {
                    this.mmTypes.add(mm);
                } else {
                    BukkitEntityType me = BukkitEntityType.getMythicEntity(typeName);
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
        AbstractLocation location = meta.getOrigin();

        double radius = this.radius.get(meta, meta.getCaster().getEntity());
        // Squared once so that each candidate is compared without a square root: a radius of 5
        // gives 25, and an entity 6 blocks away (36) is rejected.
        final double radiusSq = Math.pow(radius, 2);
        Collection<AbstractEntity> found = getPlugin().getVolatileCodeHandler().getWorldHandler()
                .getEntitiesNearLocation(location,
                        radius,
                        (entity) -> {
                            // The caster never counts toward its own total.
                            if (entity.getUniqueId().equals(caster.getEntity().getUniqueId()))
                                return false;

                            if (location.distanceSquared(entity.getLocation()) > radiusSq)
                                return false;

                            // A vanilla match returns true before any mob lookups are made.
                            if (vanillaTypes.contains(entity.getBukkitEntity().getType())) {
                                return true;
                            }


                            // Only loaded mobs can match a mob type; every entity may still
                            // match an entity type below.
                            if (getPlugin().getMobManager().isLoadedMob(entity)) {
                            ActiveMob amCompare = getPlugin().getMobManager().getMythicMobInstance(entity);
                            // A mob instance matching a mob type counts at once; otherwise the
                            // entity-type checks below still apply.
                            if (amCompare != null && mmTypes.contains(amCompare.getType())) {
                                return true;
                            }
                            }
                            // Reached by entities that are not loaded mobs and by mobs whose type
                            // is not listed; any adapter that compares equal accepts the entity.
                            for (BukkitEntityType me : meTypes) {
                                if (me.compare(entity.getBukkitEntity())) {
                                    return true;
                                }
                            }
                            return false;
                        });

        Log.info("amount {0}", found.size());
        // Only the number of kept entities matters, and that number is passed to the amount's
        // equals test.
        return amount.equals(found.size());
    }

}
