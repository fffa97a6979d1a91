/*
 * Attaches a temporary aura to a target that casts a configured skill when that entity dies, with
 * the killer as the trigger. The constructor reads the skill name, resolves it in a queued second
 * pass and sets cancelOnDeath to false. castAtEntity creates a Tracker that subscribes to
 * EntityDeathEvent for the holder. getKiller works out who is credited for the death from the last
 * damage cause, and a successful cast spends one charge.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

@MythicMechanic(author = "Marlow", name = "ondeath", description ="Applies an aura to the target that triggers a skill when they die", deprecated = true)
public class OnDeathMechanic extends Aura implements ITargetedEntitySkill {

    protected Optional<Skill> onDeathSkill = Optional.empty();
    protected String onDeathSkillName;

    public OnDeathMechanic(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);
        // Assigned after the base constructor has run, so this value replaces whatever the base
        // class set from the config.
        this.cancelOnDeath = false;
        // Only ondeathskill or od are read; with neither, the name is null and onDeathSkill stays
        // empty.
        this.onDeathSkillName = mlc.getString(new String[]{"ondeathskill", "od"});

        getManager().queueSecondPass(() -> {
            if (onDeathSkillName != null)
                onDeathSkill = getManager().getSkill(file, this, onDeathSkillName);
        });
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        new OnDeathMechanic.Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    /**
     * Prefers the damager recorded in the last damage cause and falls back to Bukkit's getKiller,
     * which can be null. For example, an arrow shot by a skeleton returns the skeleton. An arrow
     * with no living shooter, fire damage, or a non-living damager all fall back to getKiller.
     */
    protected LivingEntity getKiller(EntityDeathEvent e) {
        EntityDamageEvent ede = e.getEntity().getLastDamageCause();
        // A missing, cancelled or non-entity damage cause gives no usable damager, so the fallback
        // is used.
        if (ede == null || ede.isCancelled() || !(ede instanceof EntityDamageByEntityEvent)) {
            return e.getEntity().getKiller();
        } else {
            Entity damager = ((EntityDamageByEntityEvent) ede).getDamager();
            if (damager instanceof Projectile) {
                if (!(((Projectile) damager).getShooter() instanceof LivingEntity)) {
                    return e.getEntity().getKiller();
                } else {
                    LivingEntity le = (LivingEntity) ((Projectile) damager).getShooter();
                    if (le != null && le instanceof LivingEntity) {
                        return le;
                    }
                }
            }
            // Reached for melee damagers and for projectiles whose shooter check did not return; a
            // projectile is not itself living, so it ends in the fallback.
            if (damager instanceof LivingEntity) {
                return (LivingEntity) damager;
            } else {
                return e.getEntity().getKiller();
            }
        }
    }

    private class Tracker extends AuraTracker implements IParentSkill, Runnable {

        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);
            start();
        }

        @Override
        public void auraStart() {
            this.registerAuraComponent(Events.subscribe(EntityDeathEvent.class)
                    .filter(e -> e.getEntity().getUniqueId().equals(entity.get().getUniqueId()))
                    .handler(e -> {

                        // On Paper, return if event was cancelled
                        if (ServerVersion.isPaper() && e.isCancelled()) return;

                        // Create and decorate skill metadata
                        SkillMetadata meta = this.skillMetadata.deepClone();
                        // The trigger is set on the clone, so every death cast starts from the
                        // tracker's original metadata.
                        meta.setTrigger(BukkitAdapter.adapt((Entity) OnDeathMechanic.this.getKiller(e)));

                        // Trigger onDeath skill and consume one charge
                        if (this.executeAuraSkill(OnDeathMechanic.this.onDeathSkill, meta)) {
                            this.consumeCharge();
                        }
                    }));

            // Execute user defined skill (if any)
            this.executeAuraSkill(onStartSkill, skillMetadata);
        }
    }
}
