package io.lumine.mythic.bukkit.listeners;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.Optional;

import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Follows the life of Mythic mobs through the server's entity events; when an active mob dies it
 * tells the plugins listening through MythicMobDeathEvent.
 */
public class MobListeners extends ReloadableModule<MythicBukkit> implements Listener {

    public MobListeners(MythicBukkit plugin) {
        super(plugin);
    }

    @Override
    public void load(MythicBukkit plugin) {
        // MONITOR: the death is final by the time listeners hear of it.
        Events.subscribe(EntityDeathEvent.class, EventPriority.MONITOR).handler(event -> {
            if (getPlugin().getMobManager() == null) return;
            Optional<ActiveMob> maybeMob = getPlugin().getMobManager().getActiveMob(event.getEntity().getUniqueId());
            if (maybeMob.isEmpty()) return;
            if (getPlugin().getConfiguration() != null && Boolean.FALSE.equals(getPlugin().getConfiguration().getFireAPIDeathEvent())) return;
            Events.call(new MythicMobDeathEvent(maybeMob.get()));
        }).bindWith(this);
    }

    @Override
    public void unload() {
    }
}
