/*
 * Subscribes handlers to server entity events when the module loads, each handed to
 * bindWith(this): one for entity deaths, one for player deaths and nine through prevent(). Every
 * handler first looks the entity up in the mob manager as an active mob and then reads options
 * from that mob's type. A death event leads to the API death event, a player's death to a kill
 * message, and each remaining event is cancelled when the type's matching option is TRUE.
 */
package io.lumine.mythic.bukkit.listeners;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.chat.ColorString;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;

import java.util.Optional;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

/**
 * Follows the life of Mythic mobs through the server's entity events: cancels what the options of
 * a mob's type prevent, sends its kill messages, and when an active mob dies it tells the plugins
 * listening through MythicMobDeathEvent.
 */
public class MobListeners extends ReloadableModule<MythicBukkit> implements Listener {

    public MobListeners(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // NORMAL: before the mob manager forgets the dead mob (HIGH).
        Events.subscribe(EntityDeathEvent.class, EventPriority.NORMAL).handler(event -> {
            // While no mob manager exists the event is ignored, and so is any entity the manager
            // does not hold as an active mob.
            if (getPlugin().getMobManager() == null) return;
            Optional<ActiveMob> maybeMob = getPlugin().getMobManager().getActiveMob(event.getEntity().getUniqueId());
            if (maybeMob.isEmpty()) return;
            // Only an explicit FALSE turns the API event off; a null setting or a missing
            // configuration still fires it.
            if (getPlugin().getConfiguration() != null && Boolean.FALSE.equals(getPlugin().getConfiguration().getFireAPIDeathEvent())) return;
            // Events.call runs the listeners on this thread, inside this handler, before the death
            // event moves on to later priorities.
            Events.call(new MythicMobDeathEvent(maybeMob.get()));
        }).bindWith(this);

        Events.subscribe(PlayerDeathEvent.class).handler(event -> {
            // The killer comes from the drop manager; a null mob, or a type without kill messages,
            // leaves the server's death message as it is.
            final ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(getPlugin().getDropManager().getKiller(event));
            if (am == null || am.getType() == null || !am.getType().hasKillMessages()) return;
            // A null prefix counts as empty, so only the resolved kill message is used.
            final String prefix = getPlugin().getConfiguration().getKillMessagePrefix();
            final AbstractEntity target = BukkitAdapter.adapt(event.getEntity());
            // The message is resolved with KILL_PLAYER metadata, the mob as caster and the dead
            // player as target, then colour-coded. For example the prefix "[Boss] " followed by
            // the resolved text "slew Steve" gives "[Boss] slew Steve".
            event.setDeathMessage(ColorString.get((prefix == null ? "" : prefix) + am.getType().getKillMessage().get(new SkillMetadataImpl(SkillTriggers.KILL_PLAYER, am, target), target)));
        }).bindWith(this);

        // Sunburn is the combustion by neither a block nor an entity.
        prevent(EntityCombustEvent.class, event -> event.getClass() == EntityCombustEvent.class ? event.getEntity() : null, MythicMob::getPreventSunburn);
        prevent(EntityPickupItemEvent.class, EntityEvent::getEntity, MythicMob::getPreventItemPickup);
        prevent(PlayerLeashEntityEvent.class, PlayerLeashEntityEvent::getEntity, MythicMob::getPreventLeashing);
        // Only a name tag in the hand used for the click counts as renaming; any other item yields
        // null instead of the clicked entity.
        prevent(PlayerInteractEntityEvent.class, event -> event.getPlayer().getInventory().getItem(event.getHand()).getType() == Material.NAME_TAG ? event.getRightClicked() : null, MythicMob::getPreventRename);
        // No check on the entity's kind: any teleport by an active mob whose type sets this option
        // is cancelled, whatever the option is called.
        prevent(EntityTeleportEvent.class, EntityEvent::getEntity, MythicMob::getPreventEndermanTeleport);
        prevent(EntityExplodeEvent.class, EntityEvent::getEntity, MythicMob::getPreventExploding);
        prevent(EntityTransformEvent.class, EntityEvent::getEntity, MythicMob::getPreventTransformation);
        prevent(EntityMountEvent.class, EntityEvent::getEntity, MythicMob::getPreventMounts);
        // Likewise, any block change by such a mob is cancelled, not only the silverfish case.
        prevent(EntityChangeBlockEvent.class, EntityEvent::getEntity, MythicMob::getPreventSilverfishInfection);
    }

    /**
     * Cancels the event when its entity is an active mob whose type sets the option.
     */
    private <T extends Event & Cancellable> void prevent(Class<T> type, Function<T, Entity> entity, Function<MythicMob, Boolean> option) {
        // Events.subscribe defaults to the exact class only, so subclasses of the event, such as
        // combustion by a block or an entity, never reach this handler.
        Events.subscribe(type).handler(event -> {
            final ActiveMob am = getPlugin().getMobManager().getMythicMobInstance(entity.apply(event));
            // Boolean.TRUE.equals treats a null option as unset. The handler only cancels and
            // never clears a cancellation made elsewhere.
            if (am != null && am.getType() != null && Boolean.TRUE.equals(option.apply(am.getType()))) event.setCancelled(true);
        }).bindWith(this);
    }

    /**
     * No further cleanup runs here; the subscriptions were all handed to bindWith in load.
     */
    @Override
    public void unload() {
    }
}
