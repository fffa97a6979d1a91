/*
 * Turns a skill line's teleport options into a Paper teleport cause and an array of teleport flags
 * once, at construction, and reuses them for every teleport. The teleport call uses the
 * asynchronous API on Folia and the synchronous one elsewhere.
 */
package io.lumine.mythic.paper;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.adapters.BukkitTeleportData;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.logging.MythicLogger;
import io.papermc.paper.entity.TeleportFlag;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PaperTeleportData extends BukkitTeleportData {
    private PlayerTeleportEvent.TeleportCause cause;
    private TeleportFlag[] flags;

    public PaperTeleportData(MythicLineConfig config) {
        super(config);

        // The cause may be given as teleportcause or cause and is upper-cased, so "plugin" and
        // "PLUGIN" both match; an unknown name is logged and replaced by PLUGIN.
        String strCause = config.getString(new String[]{"teleportcause", "cause"}, "PLUGIN");
        try {
            this.cause = PlayerTeleportEvent.TeleportCause.valueOf(strCause.toUpperCase());
        } catch (IllegalArgumentException ex) {
            MythicLogger.error("Invalid TeleportCause \"{0}\". Falling back to PLUGIN.", strCause);
            this.cause = PlayerTeleportEvent.TeleportCause.PLUGIN;
        }

        List<TeleportFlag> list = new ArrayList<>();

        // Vehicle, passengers and open inventory are kept unless turned off, while the velocity
        // flags are off by default.
        boolean retainVehicle = config.getBoolean(new String[]{"retainVehicle"}, true);
        if (retainVehicle) {
            list.add(TeleportFlag.EntityState.RETAIN_VEHICLE);
        }

        boolean retainPassengers = config.getBoolean(new String[]{"retainPassengers"}, true);
        if (retainPassengers) {
            list.add(TeleportFlag.EntityState.RETAIN_PASSENGERS);
        }

        boolean retainOpenInv = config.getBoolean(new String[]{"retainOpenInventory"}, true);
        if (retainOpenInv) {
            list.add(TeleportFlag.EntityState.RETAIN_OPEN_INVENTORY);
        }

        // retainVelocity adds all four velocity flags and the per-axis options are then ignored;
        // for example retainVehicle=false with relativeY=true yields RETAIN_PASSENGERS,
        // RETAIN_OPEN_INVENTORY and VELOCITY_Y.
        boolean retainVelocity = config.getBoolean(new String[]{"retainVelocity"}, false);
        if (retainVelocity) {
            list.add(TeleportFlag.Relative.VELOCITY_X);
            list.add(TeleportFlag.Relative.VELOCITY_Y);
            list.add(TeleportFlag.Relative.VELOCITY_Z);
            list.add(TeleportFlag.Relative.VELOCITY_ROTATION);
        } else {
            if (config.getBoolean(new String[]{"relativeX"}, false))
                list.add(TeleportFlag.Relative.VELOCITY_X);
            if (config.getBoolean(new String[]{"relativeY"}, false))
                list.add(TeleportFlag.Relative.VELOCITY_Y);
            if (config.getBoolean(new String[]{"relativeZ"}, false))
                list.add(TeleportFlag.Relative.VELOCITY_Z);
            if (config.getBoolean(new String[]{"relativeRotation"}, false))
                list.add(TeleportFlag.Relative.VELOCITY_ROTATION);
        }

        this.flags = list.toArray(TeleportFlag[]::new);
    }

    @Override
    public void teleport(Entity entity, Location location) {
        if (ServerVersion.isFolia()) {
            // The future from teleportAsync is not awaited, so on Folia the entity may move after
            // this method returns.
            entity.teleportAsync(location, this.cause, this.flags);
        } else {
            entity.teleport(location, this.cause, this.flags);
        }
    }
}
