/*
 * Runs a configured skill when the aura holder dies, with the resolved killer as the skill's
 * trigger. The Factory reads the skill name from the line config and resolves it in a queued
 * second pass, and create hands that Optional to each new component. On auraStart the component
 * subscribes to death events matching the holder's UUID and registers the subscription with the
 * tracker. Each reported skill run consumes one charge.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class OnDeathAuraComponent implements AuraComponent {
    private final Aura.AuraTracker tracker;
    private final Optional<Skill> onDeathSkill;

    public OnDeathAuraComponent(Aura.AuraTracker tracker, Optional<Skill> onDeathSkill) {
        this.tracker = tracker;
        this.onDeathSkill = onDeathSkill;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // A tracker without an entity gets no subscription, so the component does nothing for that
        // aura.
        if (maybeEntity.isEmpty()) return;
        tracker.registerAuraComponent(
                Events.subscribe(EntityDeathEvent.class)
                        .filter(event -> event.getEntity().getUniqueId().equals(maybeEntity.get().getUniqueId()))
                        .handler(event -> {
                            // On Paper the death event can be cancelled, and a cancelled death
                            // neither runs the skill nor costs a charge.
                            if (ServerVersion.isPaper() && event.isCancelled()) return;
                            // Each death works on a deep clone, so setting the trigger leaves the
                            // tracker's shared metadata untouched.
                            SkillMetadata meta = tracker.getSkillMetadata().deepClone();
                            meta.setTrigger(BukkitAdapter.adapt(getKiller(event)));
                            // A charge is spent only when executeAuraSkill reports that the skill
                            // ran.
                            if (tracker.executeAuraSkill(onDeathSkill, meta)) {
                                tracker.consumeCharge();
                            }
                        }));
    }

    /**
     * Picks the killer from the holder's last damage cause and prefers the direct damager over
     * Bukkit's player-only getKiller. For example, a zombie's melee hit yields the zombie, a
     * skeleton's arrow yields the skeleton, and an arrow from a dispenser falls back to getKiller.
     */
    protected LivingEntity getKiller(EntityDeathEvent event) {
        EntityDamageEvent entityDamageEvent = event.getEntity().getLastDamageCause();
        // A missing, cancelled or non-entity cause, such as fall or fire damage, goes straight to
        // the getKiller fallback at the end.
        if (entityDamageEvent != null && !entityDamageEvent.isCancelled() && entityDamageEvent instanceof EntityDamageByEntityEvent) {
            Entity damager = ((EntityDamageByEntityEvent) entityDamageEvent).getDamager();
            if (damager instanceof Projectile) {
                //remap shooter, if shooter is a block (or anything else that isn't living entity, skip)
                if (!(((Projectile) damager).getShooter() instanceof LivingEntity)) {
                    return event.getEntity().getKiller();
                }
                LivingEntity shooter = (LivingEntity) ((Projectile) damager).getShooter();
                if (shooter != null) {
                    return shooter;
                }
            }
            // A damager that is neither a projectile nor a living entity, such as primed TNT, also
            // falls through to getKiller.
            if (damager instanceof LivingEntity) {
                return (LivingEntity) damager;
            }
        }
        return event.getEntity().getKiller();
    }

    @MythicAuraComponent(name = "ondeath", aliases = "ondead", description = "Triggers a skill when the aura holder dies")
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final String onDeathSkillName;
        /**
         * Stays empty until the second-pass lookup assigns it, and stays empty when no skill name
         * was configured.
         */
        private Optional<Skill> onDeathSkill = Optional.empty();

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            onDeathSkillName = mlc.getString(new String[]{"ondeathskill", "od"});

            // The lookup is deferred to the manager's second pass, so a component created before
            // that pass receives the empty Optional.
            mechanic.getManager().queueSecondPass(() -> {
                if (onDeathSkillName != null) {
                    onDeathSkill = mechanic.getManager().getSkill(mechanic.getFile(), mechanic, onDeathSkillName);
                }
            });
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new OnDeathAuraComponent(tracker, onDeathSkill);
        }
    }
}
