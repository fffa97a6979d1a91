/*
 * Prints a spawning diagnostic for the sending player's world. The report covers the plugin's
 * active mobs in that world split by entity state, the spawning handler's spawn state, spawning
 * configuration and limits, a per-spawn-category tally of every entity in the world, and the
 * handler's current per-category mob counts. onCommand gathers the active-mob counts and the
 * category tally first, then sends the report section by section between a header and a footer.
 * MobStats is the per-category accumulator, filled from the world's entity list, and reads the
 * plugin through the enclosing command.
 */
package io.lumine.mythic.bukkit.commands.utility;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.mobs.MobSpawnCategory;
import io.lumine.mythic.api.spawning.MythicSpawnState;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;

public class GetSpawnStateCommand extends Command<MythicBukkit> {
    public GetSpawnStateCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {

        // The sender is cast to Player with no check; isConsoleFriendly returns false for this
        // command.
        Player player = (Player) sender;

        AbstractPlayer aplayer = BukkitAdapter.adapt(player);

        AbstractLocation location = BukkitAdapter.adapt(player.getLocation());


        CommandHelper.sendHeader(sender);

        int amount = 0;
        int alive = 0;
        int dead = 0;
        int valid = 0;
        int invalid = 0;
        int nullCount = 0;

        // Same sender cast again; its world is the one scanned for the per-category entity tally
        // below.
        Player bukkitPlayer = (Player) sender;
        World bukkitWorld = bukkitPlayer.getWorld();

        // Only active mobs located in the player's world are counted. A mob with no entity adds to
        // amount and nullCount but skips the state tallies, so amount equals alive + dead +
        // nullCount and also valid + invalid + nullCount.
        for (ActiveMob am : this.getPlugin().getMobManager().getActiveMobs()) {
            if (am.getLocation().getWorld().equals(aplayer.getWorld())) {
                amount++;
                if (am.getEntity() == null) {
                    nullCount++;
                    continue;
                }

                // Dead and valid are judged independently, so each entity lands in one of
                // alive/dead and in one of valid/invalid.
                if (am.getEntity().isDead()) dead++;
                else alive++;

                if (am.getEntity().isValid()) valid++;
                else invalid++;
            }
        }

        // Construct category info
        Map<SpawnCategory, MobStats> categoryInfo = Maps.newConcurrentMap();

        // Every entity in the world is grouped, not only Mythic mobs.
        for (Entity entity : bukkitWorld.getEntities()) {
            SpawnCategory category = entity.getSpawnCategory();
            // An entry is created on the first entity of a category, so categories with no
            // entities never appear in the report.
            if (!categoryInfo.containsKey(category)) categoryInfo.put(category, new MobStats(category));
            categoryInfo.get(category).add(entity);
        }


        // General Mob Information
        CommandHelper.send(sender, "<gold>Total Active Mobs<gray>: <white>" + amount);
        // Valid is a separate tally from Alive, so the two numbers can differ.
        CommandHelper.send(sender, "<yellow>Alive<gray>: <white>" + alive + " <gray>(Valid: " + valid + "<gray>)");
        // The dead, invalid and null lines are sent only when their counts are above zero.
        if (dead > 0) CommandHelper.send(sender, "<yellow>Dead<gray>: <white>" + dead);
        if (invalid > 0) CommandHelper.send(sender, "<yellow>Invalid<gray>: <white>" + invalid);
        if (nullCount > 0) CommandHelper.send(sender, "<yellow>Null<gray>: <white>" + nullCount);

        /*
         * Spawn Mechanics
         */
        MythicSpawnState spawnState = this.getPlugin().getVolatileCodeHandler().getSpawningHandler().getSpawnState(location.getWorld());
        CommandHelper.send(sender, "<red> ");
        CommandHelper.send(sender, "<gold>SpawnState Information<gray>: ");
        // spawnState was fetched for the player's world through the spawning handler and is read
        // again for the NMS section.
        CommandHelper.send(sender, "<yellow>Spawnable Chunks <gray>>> <white>" + spawnState.getSpawnableChunkCount());
        CommandHelper.send(sender, "<yellow>Global Max Mobs <gray>>> <white>" + spawnState.getMaxMobCount());
        CommandHelper.send(sender, "<yellow>Per Player Max Mobs <gray>>> <white>" + spawnState.getMaxMobsPerPlayer());


        /*
         * Configuration Information
         */
        CommandHelper.send(sender, "<red> ");
        CommandHelper.send(sender, "<gold>Configuration<gray>: <white>");
        CommandHelper.send(sender, "<yellow>Point Generation Enabled<gray>: <white>" + this.getPlugin().getConfiguration().isRandomSpawningGenerationEnabled());
        CommandHelper.send(sender, "<yellow>Point Generation Interval<gray>: <white>" + this.getPlugin().getConfiguration().getClockIntervalRandomSpawning());
        // Total spawner count, followed by the sizes of the add, replace and deny spawner
        // collections labelled a, r and d.
        CommandHelper.send(sender, "<yellow>Number of Spawners<gray>: <white>" + this.getPlugin().getRandomSpawningManager().getNumberOfSpawners() + " <gray>(a=" + this.getPlugin().getRandomSpawningManager().getRandomSpawnersAdd().size() + ",r=" + this.getPlugin().getRandomSpawningManager().getRandomSpawnersReplace().size() + ",d=" + this.getPlugin().getRandomSpawningManager().getRandomSpawnersDeny().size() + "<gray>)");

        CommandHelper.send(sender, "<yellow>GameRule MobSpawning: " + player.getWorld().getGameRuleValue(GameRule.DO_MOB_SPAWNING));
        // The spawn Y range runs from the world's minimum height to one above the highest block in
        // the player's own column, taken from a chunk snapshot. For example, block X -17 gives -17
        // & 15 = 15, the last column of its chunk.
        int blockX = location.getBlockX(), blockZ = location.getBlockZ();
        // Chunk-local coordinates, also correct for negative block positions
        int maxHeight = player.getLocation().getChunk().getChunkSnapshot(true, false, false).getHighestBlockYAt(blockX & 15, blockZ & 15) + 1;
        int minHeight = player.getLocation().getWorld().getMinHeight();
        CommandHelper.send(sender, "<yellow>Spawn Y Range <gray>>> <white>" + minHeight + " <gray>to <white>" + maxHeight);
        // Server-wide monster values from Bukkit come first, then the world's own values, so the
        // two can be compared.
        CommandHelper.send(sender, "Bukkit Monster Spawn Time " + Bukkit.getTicksPerSpawns(SpawnCategory.MONSTER));
        CommandHelper.send(sender, "Bukkit Monster Spawn Limit " + Bukkit.getSpawnLimit(SpawnCategory.MONSTER));

        Location loc = player.getLocation();
        World world = loc.getWorld();

        CommandHelper.send(sender, "World Monster Spawn Time " + world.getTicksPerSpawns(SpawnCategory.MONSTER));
        CommandHelper.send(sender, "World Monster Spawn Limit " + world.getSpawnLimit(SpawnCategory.MONSTER));

        int limit = world.getSpawnLimit(SpawnCategory.MONSTER);

        int chunks = world.getLoadedChunks().length;

        // Scales the world's monster limit by loaded chunks over 289 (17 × 17) using integer
        // division. For example, a limit of 70 with 578 loaded chunks gives 70 × 578 / 289 = 140,
        // and fewer than 289 chunks lowers the limit.
        limit = (limit * chunks) / 289;

        CommandHelper.send(sender, "Real Monster Spawn Limit " + limit);

        CommandHelper.send(sender, "<red> ");
        CommandHelper.send(sender, "<gold>Bukkit Tracked Entities<gray>: ");
        // One line per category found in the scan, in the concurrent map's iteration order,
        // showing the total, Mythic and persistent counts.
        for (MobStats cat : categoryInfo.values()) {
            CommandHelper.send(sender, "<gray>-> <yellow>" + cat.getCategory().toString() + " <gray>- <white>" + cat.getCount() + " <gray>/ <white>Mythic: " + cat.getMythicCount() + " <gray>/ <white>Persistent: " + cat.getPersistentCount());
        }

        /*
         * NMS Information
         */
        CommandHelper.send(sender, "<red> ");
        CommandHelper.send(sender, "<gold>NMS Tracked Entities<gray>:");
        // A failure while formatting one entry prints its stack trace and the loop carries on with
        // the remaining categories.
        for (Map.Entry<MobSpawnCategory, Integer> entry : spawnState.getCurrentMobCounts().entrySet()) {
            try {
                CommandHelper.send(sender, "<gold>-- <yellow>" + entry.getKey().getName() + "<gray>: <white>" + entry.getValue());
            } catch (Exception | Error ex) {
                ex.printStackTrace();
            }

        }

        CommandHelper.sendFooter(sender);

        return true;

    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.test.spawncheck";
    }


    @Override
    public boolean isConsoleFriendly() {
        // False marks the command as player-only, which the unchecked Player casts in onCommand
        // rely on.
        return false;
    }

    @Override
    public String getName() {
        return "getspawnstate";
    }


    /**
     * Simple utility class for getting stats on how many entities of a certain spawn category exist, and what
     * proportion of that is Mythic mobs/persistent.
     * <p>
     * NOTE: This is analyzed by looking at every single Bukkit entity in the world, and differentiating
     * between Mythic mobs and otherwise
     */
    @Data
    private class MobStats {

        private final SpawnCategory category;
        private int count = 0;
        private int mythicCount = 0;
        private int persistentCount = 0;

        /**
         * Every entity raises count; mythicCount and persistentCount are independent subsets. Only
         * living entities can be persistent, namely those whose removeWhenFarAway flag is false.
         */
        public void add(Entity entity) {
            count++;
            if (getPlugin().getMobManager().isMythicMob(entity)) mythicCount++;
            if (entity instanceof LivingEntity livingEntity) {
                if (!livingEntity.getRemoveWhenFarAway()) persistentCount++;
            }
        }

    }


}
