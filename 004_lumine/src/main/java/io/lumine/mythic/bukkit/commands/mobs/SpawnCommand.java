/*
 * Spawns one or more Mythic mobs at a location. Arguments come in a fixed order: an optional
 * leading flag, the mob name with an optional level after a colon, an optional positive amount,
 * and an optional location. Each parse step that fails stops the method and returns true, so
 * nothing spawns unless every part given is valid. Two constructors let the class run at the top
 * level or under a parent command.
 */
package io.lumine.mythic.bukkit.commands.mobs;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Spawns Mythic mobs: {@code <mob>[:level] [amount] [world,x,y,z[,yaw,pitch]]}. Without a location
 * the mob spawns where the player stands; the console has to give one. A "-s" flag first
 * suppresses the message.
 * Registered both as "/mm mobs spawn" and on its own as "/spawnmob".
 */
public class SpawnCommand extends Command<MythicBukkit> {

    public SpawnCommand(MythicBukkit plugin) {
        super(plugin);
    }

    public SpawnCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        boolean silent = false;
        // A flag is taken only when another argument follows it, so a lone "-s" is looked up as a
        // mob name. Any flag that contains "s", such as "-s" or "-qs", makes the run silent. The
        // flag is removed before the rest is parsed.
        if (args.length > 1 && args[0].startsWith("-")) {
            silent = args[0].contains("s");
            args = java.util.Arrays.copyOfRange(args, 1, args.length);
        }
        if (args.length == 0) {
            CommandHelper.sendError(sender, "用法：/mm mobs spawn <生物>[:等级] [数量] [世界,x,y,z]");
            return true;
        }

        String mobName = args[0];
        double level = 1;
        // The name is split at the first colon, and only when that colon is past index 0.
        // "Zombie:3.5" gives the name "Zombie" and level 3.5, while ":3" stays whole as the name.
        // "Zombie:" leaves an empty level that fails to parse and is reported as an error.
        int split = mobName.indexOf(':');
        if (split > 0) {
            try {
                level = Double.parseDouble(mobName.substring(split + 1));
            } catch (NumberFormatException ex) {
                CommandHelper.sendError(sender, "等级必须是数字。");
                return true;
            }
            mobName = mobName.substring(0, split);
        }

        Optional<MythicMob> maybeMob = getPlugin().getMobManager().getMythicMob(mobName);
        if (maybeMob.isEmpty()) {
            CommandHelper.sendError(sender, "找不到生物类型 '" + mobName + "'。");
            return true;
        }
        MythicMob mob = maybeMob.get();

        int amount = 1;
        if (args.length > 1) {
            Integer parsed = CommandHelper.parsePositiveInt(sender, args[1], "数量");
            if (parsed == null) return true;
            amount = parsed;
        }

        Location location;
        // A location given as an argument wins. Otherwise a player spawns the mobs at their own
        // position, and the console must give a location.
        if (args.length > 2) {
            location = parseLocation(sender, args[2]);
            if (location == null) return true;
        } else if (sender instanceof Player player) {
            location = player.getLocation();
        } else {
            CommandHelper.sendError(sender, "控制台必须给出位置：世界,x,y,z");
            return true;
        }

        AbstractLocation spawnAt = BukkitAdapter.adapt(location);
        int spawned = 0;
        // Each of the requested spawns is tried at the same location, and only non-null results
        // are counted. Asking for 5 with 2 null results reports 3.
        for (int i = 0; i < amount; i++) {
            if (mob.spawn(spawnAt, level) != null) spawned++;
        }

        if (!silent) {
            CommandHelper.sendSuccess(sender, "已生成 <gold>" + spawned + "</gold> 个 <gold>" + mob.getInternalName() + "</gold>");
        }
        return true;
    }

    /**
     * Reads "world,x,y,z" with an optional ",yaw,pitch"; sends an error and returns null when it
     * cannot.
     */
    private static Location parseLocation(CommandSender sender, String value) {
        // Needs at least four comma-separated parts and a world that exists. "world,10,64,-5"
        // gives a yaw and pitch of 0; a fifth and sixth part set yaw and pitch, and any further
        // parts are ignored.
        String[] parts = value.split(",");
        if (parts.length < 4) {
            CommandHelper.sendError(sender, "位置格式：世界,x,y,z");
            return null;
        }
        World world = Bukkit.getWorld(parts[0]);
        if (world == null) {
            CommandHelper.sendError(sender, "找不到世界 '" + parts[0] + "'。");
            return null;
        }
        try {
            double x = Double.parseDouble(parts[1]);
            double y = Double.parseDouble(parts[2]);
            double z = Double.parseDouble(parts[3]);
            float yaw = parts.length > 4 ? Float.parseFloat(parts[4]) : 0F;
            float pitch = parts.length > 5 ? Float.parseFloat(parts[5]) : 0F;
            return new Location(world, x, y, z, yaw, pitch);
        } catch (NumberFormatException ex) {
            CommandHelper.sendError(sender, "坐标必须是数字。");
            return null;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Completion offers mob names for the first argument and world locations for the third.
        if (args.length == 1) {
            return CommandHelper.completeMatches(args[0], getPlugin().getMobManager().getMobNames());
        } else if (args.length == 3) {
            return CommandHelper.completeWorldLocations(sender, args[2], false);
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.mobs.spawn";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "spawn";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"s"};
    }
}
