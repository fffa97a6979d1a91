/*
 * Turns Bukkit entity events into skill triggers. Each handler picks the entity whose skills
 * should run and the entity that set them off, then passes both to trigger. Where the event can be
 * cancelled, the handler cancels it when the triggered skill reports itself cancelled. Handlers
 * run at HIGH priority and, except for deaths, skip events that are already cancelled. Entities
 * with no skill caster are left untouched.
 */
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.listeners.triggers.DamageTriggerListeners;
import io.lumine.mythic.bukkit.listeners.triggers.HealTriggerListener;
import io.lumine.mythic.bukkit.listeners.triggers.PlayerInputTriggerListener;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.TriggeredSkill;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

/**
 * Fires the skill triggers of mobs (and other skill casters) from Bukkit events. Damage, heal and
 * player input triggers have their own listeners, which are started here.
 */
public class BukkitSkillTriggers implements Listener {

    /**
     * Source of the skill manager, which is read on every event.
     */
    private final MythicBukkit plugin;

    public BukkitSkillTriggers(MythicBukkit plugin) {
        this.plugin = plugin;
        // Damage, heal and player input triggers are handled by these listeners, each constructed
        // once alongside this one; no reference to them is kept here.
        new DamageTriggerListeners(plugin);
        new HealTriggerListener(plugin);
        new PlayerInputTriggerListener(plugin);
    }

    /**
     * Runs the caster's skills for the trigger, when the entity is a skill caster.
     *
     * @return the triggered skill, or null when the entity has no skills
     */
    private TriggeredSkill trigger(SkillTrigger trigger, Entity entity, Entity triggerEntity) {
        if (entity == null) {
            return null;
        }
        // The entity is adapted first because the skill manager looks casters up by abstract
        // entity. getCasterNullable gives null for an entity with no skills, which ends the call
        // before any trigger work.
        AbstractEntity caster = BukkitAdapter.adapt(entity);
        SkillCaster skillCaster = plugin.getSkillManager().getCasterNullable(caster);
        if (skillCaster == null) {
            return null;
        }
        // The trigger entity is optional: explode and teleport pass null, and the skill then runs
        // with no trigger entity.
        AbstractEntity trig = triggerEntity == null ? null : BukkitAdapter.adapt(triggerEntity);
        // The returned TriggeredSkill is how the handlers learn whether a skill asked to cancel
        // the event.
        return plugin.getSkillManager().getEventBus().processTrigger(trigger, skillCaster, trig, true);
    }

    private static boolean cancelled(TriggeredSkill ts) {
        // Safe on null: no caster, or no skill run, leaves the event as it is.
        return ts != null && ts.getCancelled();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEntityEvent event) {
        // The clicked entity is the caster and the clicking player is the trigger; a cancelling
        // skill stops the interaction.
        if (cancelled(trigger(SkillTriggers.INTERACT, event.getRightClicked(), event.getPlayer()))) {
            event.setCancelled(true);
        }
    }

    /**
     * The killer's KILL (or KILL_PLAYER) trigger; the dead mob's own DEATH trigger is run by the
     * mob manager with its drops.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Only deaths whose last damage came from an entity count; fall, fire or other damage
        // without a damager fires nothing.
        if (dead.getLastDamageCause() instanceof org.bukkit.event.entity.EntityDamageByEntityEvent byEntity) {
            Entity damager = byEntity.getDamager();
            // Kills by projectile are credited to the shooter. For example, a skeleton whose arrow
            // kills a player gets KILL_PLAYER with the player as trigger. A non-entity shooter,
            // such as a block, leaves the projectile itself as the caster.
            if (damager instanceof org.bukkit.entity.Projectile projectile && projectile.getShooter() instanceof Entity shooter) {
                damager = shooter;
            }
            // The result is not checked, so a skill cannot cancel a death.
            trigger(dead instanceof Player ? SkillTriggers.KILL_PLAYER : SkillTriggers.KILL, damager, dead);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent event) {
        // The caster is the shooter and the trigger entity is the projectile; cancelling stops the
        // shot.
        if (cancelled(trigger(SkillTriggers.SHOOT, event.getEntity(), event.getProjectile()))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        if (cancelled(trigger(SkillTriggers.EXPLODE, event.getEntity(), null))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTeleport(EntityTeleportEvent event) {
        if (cancelled(trigger(SkillTriggers.TELEPORT, event.getEntity(), null))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChangeTarget(EntityTargetEvent event) {
        // A null target means the entity dropped its target, so only gaining or switching a target
        // fires CHANGE_TARGET.
        if (event.getTarget() == null) {
            return;
        }
        if (cancelled(trigger(SkillTriggers.CHANGE_TARGET, event.getEntity(), event.getTarget()))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTame(EntityTameEvent event) {
        // The tamer is an AnimalTamer, which need not be an entity; in that case the skill gets no
        // trigger entity.
        Entity owner = event.getOwner() instanceof Entity e ? e : null;
        if (cancelled(trigger(SkillTriggers.TAME, event.getEntity(), owner))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreed(EntityBreedEvent event) {
        // Both parents run their own BREED trigger with the breeder as trigger entity (null when
        // there is none). The results are ignored, so skills cannot stop breeding.
        trigger(SkillTriggers.BREED, event.getMother(), event.getBreeder());
        trigger(SkillTriggers.BREED, event.getFather(), event.getBreeder());
    }
}
