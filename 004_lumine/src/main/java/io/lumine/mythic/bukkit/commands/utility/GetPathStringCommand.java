/*
 * Records where a player places blocks and logs those positions as a semicolon-separated
 * coordinate string for goto or patrol goals. The command creates a PathStringGetter for the
 * sender. The getter subscribes to block place, chat and quit events and binds each subscription
 * to itself. Each block that player places is recorded and the placement is cancelled. A chat
 * message or quitting closes the getter, which first unregisters its subscriptions and then logs
 * the collected path.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.bukkit.utils.terminable.TerminableRegistry;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class GetPathStringCommand extends Command<MythicBukkit> {

    public GetPathStringCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The getter is not stored anywhere; its handlers capture its fields, so the subscriptions
        // keep it reachable until it closes itself.
        new PathStringGetter((Player) sender);

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities.getpathstring";
    }

    @Override
    public boolean isConsoleFriendly() {
        // Players only, because onCommand casts the sender to Player and the session follows that
        // player's block placements.
        return false;
    }

    @Override
    public String getName() {
        return "getpathstring";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"getpath", "gps"};
    }

    private class PathStringGetter implements Terminable, TerminableConsumer {
        /**
         * Holds every subscription bound through bind, so closing the registry ends them all
         * together.
         */
        private final TerminableRegistry components = TerminableRegistry.create();
        /**
         * Kept in placement order, which becomes the order of the points in the path string.
         */
        private final List<Location> locations = new ArrayList<>();
        private final Player player;

        public PathStringGetter(Player player) {
            this.player = player;

            CommandHelper.sendSuccess(player, "Place blocks to record coordinates for a goto or patrol goal. Type anything when you're finished to end!");
            Events.subscribe(BlockPlaceEvent.class)
                    .handler(event -> {
                        // Each getter ignores events from other players, so several players can
                        // record at once without mixing their points.
                        if (event.getPlayer().equals(player)) {
                            Location loc = event.getBlock().getLocation();
                            locations.add(loc);
                            // Cancelling the placement keeps the world unchanged while the player
                            // marks points.
                            event.setCancelled(true);
                            CommandHelper.sendSuccess(player, "Added " + loc.getX() + "," + loc.getY() + "," + loc.getZ() + " to PathString");
                        }
                    }).bindWith(this);
            Events.subscribe(AsyncPlayerChatEvent.class)
                    .handler(event -> {
                        if (event.getPlayer().equals(player)) {
                            // The message is cancelled so it is not broadcast, and its text is
                            // never read: any message ends recording. AsyncPlayerChatEvent can
                            // arrive off the main thread, so closing may run there.
                            event.setCancelled(true);
                            closeAndReportException();
                        }
                    }).bindWith(this);
            Events.subscribe(PlayerQuitEvent.class)
                    .handler(event -> {
                        if (event.getPlayer().equals(player))
                            closeAndReportException();
                    }).bindWith(this);

        }

        @Override
        public void close() throws Exception {
            // Subscriptions close before the string is built, so no placement is added while it is
            // being assembled. For example, blocks at 1,64,2 and 3,65,4 give
            // "1.0,64.0,2.0;3.0,65.0,4.0;": the coordinates are doubles and each point ends with a
            // semicolon. With no placements, only the prefix is logged.
            components.closeAndReportException();
            String string = "";
            for (Location loc : locations) {
                string += loc.getX() + "," + loc.getY() + "," + loc.getZ() + ";";
            }
            // The player sees only this confirmation; the path itself goes to the server log
            // through MythicLogger.
            CommandHelper.sendSuccess(player, "PathString sent to console.");
            MythicLogger.log("PathString: " + string);
        }

        @Override
        public <T extends AutoCloseable> T bind(T terminable) {
            // Because of this cast, only Terminable instances can be bound here; any other
            // AutoCloseable throws ClassCastException. The subscriptions from Events.subscribe
            // reach this method through bindWith(this).
            components.accept((Terminable) terminable);
            return terminable;
        }
    }
}
