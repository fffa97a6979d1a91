/*
 * Lets an entity parry direct melee hits when damaged. The chance is the stat value minus the
 * attacker's PARRY_NEGATION. A player must also hold a configured material in the main hand, or in
 * the off hand when OffhandParrying is on. The attacker must be within the configured front angle.
 * A parry cuts damage by the PARRY_POWER fraction, sets a "parry" flag, runs the proc skills and,
 * when PARRY_COUNTERATTACK is positive, damages the attacker. The angle, off-hand flag and
 * materials are read once in initialize into fields that processTrigger reads.
 */
package io.lumine.mythic.core.skills.stats.types;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.stats.StatExecution;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.stats.PercentModifyer;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.stats.Stats;
import io.lumine.mythic.core.skills.stats.TriggerModifyingStat;
import io.lumine.mythic.core.skills.triggers.SkillTriggerMetadata;
import io.lumine.mythic.core.skills.triggers.meta.EntityAttackMetadata;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

public class ParryChanceStat extends StatType implements PercentModifyer, TriggerModifyingStat {
    /**
     * Full width of the front cone in degrees. The check allows half of it on each side of the
     * facing direction, so 180 accepts attackers up to 90 degrees off.
     */
    private static final IntProp DEGREES = Property.Int(Scope.STATS, "FrontAngle", 180);
    private static final BooleanProp OFFHAND_PARRY = Property.Boolean(Scope.STATS, "OffhandParrying", false);
    /**
     * Material names that allow a parry. When this list is empty, the six sword tiers are used
     * instead.
     */
    private static final StringListProp MATERIALS = Property.StringList(Scope.STATS, "UsableMaterials");

    private int degrees = 180;
    private boolean offhandParrying;
    /**
     * Resolved item types checked against the player's held items. It is filled only in
     * initialize.
     */
    private final Collection<Material> materials = Sets.newConcurrentHashSet();

    public ParryChanceStat(String key) {
        super(key);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
        this.executionPoint = StatExecution.PRE;
        this.getApplicableTriggers().add(SkillTriggers.DAMAGED);
        this.degrees = DEGREES.fget(getScope(), this);
        this.offhandParrying = OFFHAND_PARRY.fget(getScope(), this);

        final List<String> mats = MATERIALS.fget(getScope(), this);
        if (mats.isEmpty()) {
            this.materials.add(Material.WOODEN_SWORD);
            this.materials.add(Material.STONE_SWORD);
            this.materials.add(Material.IRON_SWORD);
            this.materials.add(Material.GOLDEN_SWORD);
            this.materials.add(Material.DIAMOND_SWORD);
            this.materials.add(Material.NETHERITE_SWORD);
        } else {
            for(final String mat : mats) {
                // Names that Material.valueOf rejects are skipped silently. If every name is
                // rejected, the set stays empty and no player can parry.
                try {
                    this.materials.add(Material.valueOf(mat.toUpperCase()));
                } catch (Throwable ignored) {

                }
            }
        }
    }

    @Override
    public void processTrigger(SkillMetadata skillMetadata, SkillTriggerMetadata triggerMetadata, StatSnapshot statRegistry, double value) {
        if (triggerMetadata instanceof EntityAttackMetadata attackMetadata) {
            // Only the ENTITY_ATTACK damage cause can be parried. Every other cause, such as
            // PROJECTILE, returns here.
            if (attackMetadata.getEvent().getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
                return;
            }

            final AbstractEntity damagedEntity = attackMetadata.getDamaged();

            if (!damagedEntity.isLiving()) {
                return;
            }

            // attempt to get negation
            final Optional<StatRegistry> maybeRegistry = this.getManager().getStatRegistry(attackMetadata.getDamager());
            // An attacker with no stat registry gets zero negation, so the parry chance is the
            // full stat value.
            double accuracy;
            if (maybeRegistry.isPresent()) {
                accuracy = maybeRegistry.get().get(Stats.PARRY_NEGATION);
            } else {
                accuracy = 0;
            }

            final double roll = Numbers.randomDouble();
            // For example, a value of 0.4 minus a negation of 0.1 leaves 0.3, so a roll of 0.3 or
            // lower procs.
            if (value - accuracy >= roll) {
                // can proc, check for item
                boolean usedMainHand = true;
                // Only players are checked for held items. Other living entities parry on the roll
                // and the angle alone.
                if (damagedEntity.isPlayer()) {
                    final LivingEntity damagedBukkitEntity = (LivingEntity) damagedEntity.getBukkitEntity();
                    final ItemStack mainHand = damagedBukkitEntity.getEquipment().getItemInMainHand();
                    // The main hand is checked first. The off hand is checked only when the main
                    // hand fails and off-hand parrying is enabled. usedMainHand records which hand
                    // passed so the matching swing is played.
                    if (mainHand == null || !this.materials.contains(mainHand.getType())) {
                        if (this.offhandParrying) {
                            final ItemStack offhand = damagedBukkitEntity.getEquipment().getItemInOffHand();
                            if (offhand == null || !this.materials.contains(offhand.getType())) {
                                return;
                            }

                            usedMainHand = false;
                        } else {
                            return;
                        }
                    }
                }

                // check for direction
                final AbstractLocation damagedLocation = damagedEntity.getLocation();
                final AbstractLocation damagerLocation = attackMetadata.getDamager().getLocation();

                // The direction check runs after the item check, and a failure here ends the parry
                // without changing any damage.
                if (!isDamagerInFront(damagedLocation, damagerLocation)) {
                    return;
                }

                if (damagedEntity.isPlayer()) {
                    // The hand swing is played only for players, and only when ServerVersion
                    // reports Paper.
                    if (ServerVersion.isPaper()) {
                        if (usedMainHand) {
                            ((Player) damagedEntity.getBukkitEntity()).swingMainHand();
                        } else {
                            ((Player) damagedEntity.getBukkitEntity()).swingOffHand();
                        }
                    }
                }

                // Power and counterattack come from the defender's snapshot passed in, not from
                // the attacker's registry.
                final double parryPower = statRegistry.get(Stats.PARRY_POWER);
                final double parryCounterattack = statRegistry.get(Stats.PARRY_COUNTERATTACK);

                // Removes the parryPower fraction of the damage. For example, 10 damage with a
                // power of 0.3 becomes 7, and a power of 1 removes all damage.
                attackMetadata.setDamage(attackMetadata.getDamage()-(attackMetadata.getDamage()*parryPower));
                attackMetadata.putBoolean("parry", true);
                this.runProcSkills(skillMetadata, triggerMetadata);

                if (parryCounterattack > 0) {
                    // The counterattack uses the damage left after the reduction. For example, 7
                    // remaining damage with a counterattack of 0.5 deals 3.5 to the attacker.
                    float counterDamage = (float) (attackMetadata.getDamage() * parryCounterattack);
                    attackMetadata.getDamager().damage(counterDamage);
                }
            }
        }
    }

    /**
     * Measures the angle between where the damaged entity faces and the direction toward the
     * attacker, then compares it with half the configured cone.
     */
    private boolean isDamagerInFront(AbstractLocation damagedLocation, AbstractLocation damagerLocation) {
        final AbstractVector entityVector = damagedLocation.toVector();
        final AbstractVector targetVector = damagerLocation.toVector();
        final AbstractVector headDirection = damagedLocation.getDirection();
        // Subtracts the defender's position from the attacker's, so the vector points from the
        // defender toward the attacker before being normalized.
        final AbstractVector targetDirection = targetVector.subtract(entityVector).normalize();
        final double targetAngle = Math.toDegrees(targetDirection.angle(headDirection));
        return targetAngle <= (degrees / 2);
    }
}
