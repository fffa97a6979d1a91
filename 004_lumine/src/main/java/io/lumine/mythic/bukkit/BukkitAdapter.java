/*
 * Converts the plugin's platform-independent types to Bukkit types and back. It is stateless:
 * every method builds a new wrapper or unwraps an existing one. The item adapter picks one of
 * three wrappers by server version and platform. getEntitySnapshot builds an entity snapshot from
 * SNBT text.
 */
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractBiome;
import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractGameMode;
import io.lumine.mythic.api.adapters.AbstractItemFlag;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.adapters.AbstractVector;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.adapters.BukkitBiome;
import io.lumine.mythic.bukkit.adapters.BukkitBlock;
import io.lumine.mythic.bukkit.adapters.BukkitEntity;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.adapters.BukkitPlayer;
import io.lumine.mythic.bukkit.adapters.BukkitWorld;
import io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack;
import io.lumine.mythic.bukkit.adapters.item.NbtBukkitItemStack;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.paper.adapters.item.ItemComponentPaperItemStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntitySnapshot;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Converts between the platform-independent types and the Bukkit types, both ways. Null in gives
 * null out.
 */
public class BukkitAdapter {

    // -- Locations

    public static Location adapt(AbstractLocation loc) {
        if (loc == null) {
            return null;
        }
        // The world goes through adapt(AbstractWorld), so a world that cannot be resolved gives a
        // Location with a null world.
        return new Location(adapt(loc.getWorld()), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
    }

    public static AbstractLocation adapt(Location loc) {
        if (loc == null) {
            return null;
        }
        return new AbstractLocation(adapt(loc.getWorld()), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
    }

    public static List<Location> adaptLocations(Collection<AbstractLocation> locations) {
        List<Location> list = new ArrayList<>();
        // The collection must not be null. A null element becomes a null entry in the list.
        for (AbstractLocation location : locations) {
            list.add(adapt(location));
        }
        return list;
    }

    // -- Vectors

    public static Vector adapt(AbstractVector vector) {
        if (vector == null) {
            return null;
        }
        return new Vector(vector.getX(), vector.getY(), vector.getZ());
    }

    public static AbstractVector adapt(Vector vector) {
        if (vector == null) {
            return null;
        }
        return new AbstractVector(vector.getX(), vector.getY(), vector.getZ());
    }

    // -- Worlds

    public static World adapt(AbstractWorld world) {
        if (world == null) {
            return null;
        }
        // A Bukkit-backed world is unwrapped directly. Any other world is looked up by UUID first,
        // then by name, and null is returned when neither lookup finds it.
        if (world instanceof BukkitWorld) {
            return ((BukkitWorld) world).getBukkitWorld();
        }
        World found = world.getUniqueId() != null ? Bukkit.getWorld(world.getUniqueId()) : null;
        return found != null ? found : Bukkit.getWorld(world.getName());
    }

    public static AbstractWorld adapt(World world) {
        if (world == null) {
            return null;
        }
        // Builds a new wrapper on every call.
        return new BukkitWorld(world);
    }

    // -- Entities

    public static AbstractEntity adapt(Entity entity) {
        if (entity == null) {
            return null;
        }
        // Players are wrapped as BukkitPlayer, so callers can test the result for AbstractPlayer.
        if (entity instanceof Player) {
            return new BukkitPlayer((Player) entity);
        }
        return new BukkitEntity(entity);
    }

    public static AbstractPlayer adapt(Player player) {
        if (player == null) {
            return null;
        }
        return new BukkitPlayer(player);
    }

    public static Entity adapt(AbstractEntity entity) {
        if (entity == null) {
            return null;
        }
        return entity.getBukkitEntity();
    }

    public static Player adapt(AbstractPlayer player) {
        if (player == null) {
            return null;
        }
        // The wrapped entity must be a Player, or the cast throws ClassCastException.
        return (Player) player.getBukkitEntity();
    }

    public static Collection<AbstractEntity> adaptEntities(Collection<? extends Entity> entities) {
        List<AbstractEntity> list = new ArrayList<>();
        for (Entity entity : entities) {
            // Each element goes through adapt(Entity), so players in the collection come back as
            // player wrappers.
            list.add(adapt(entity));
        }
        return list;
    }

    public static Collection<AbstractPlayer> adaptPlayers(Collection<? extends Player> players) {
        List<AbstractPlayer> list = new ArrayList<>();
        for (Player player : players) {
            list.add(adapt(player));
        }
        return list;
    }

    // -- Items

    /**
     * Wraps the item in the adapter that fits the server: NBT before item components (1.20.5),
     * the Paper component adapter on Paper from 1.21.3, the Bukkit component adapter otherwise.
     * The stack itself is wrapped, not copied.
     */
    public static BukkitItemStack adapt(ItemStack itemStack) {
        if (itemStack == null) {
            return null;
        }
        // This check must come first: every server before 1.20.5 gets the NBT wrapper, whatever
        // its platform.
        if (ServerVersion.isBefore(MinecraftVersions.v1_20_5)) {
            return new NbtBukkitItemStack(itemStack);
        }
        if (ServerVersion.isPaper() && ServerVersion.isAfterOrEq(MinecraftVersions.v1_21_3)) {
            return new ItemComponentPaperItemStack(itemStack);
        }
        return new ItemComponentBukkitItemStack(itemStack);
    }

    public static ItemStack adapt(AbstractItemStack itemStack) {
        if (itemStack == null) {
            return null;
        }
        // Only BukkitItemStack instances are accepted; any other AbstractItemStack throws
        // ClassCastException.
        return ((BukkitItemStack) itemStack).getItemStack();
    }

    public static BukkitItemStack adapt(Material material) {
        if (material == null) {
            return null;
        }
        // A new stack of the material with Bukkit's default amount of 1.
        return adapt(new ItemStack(material));
    }

    /**
     * The server's flag of the same name; HIDE_POTION_EFFECTS, renamed by the server, is
     * HIDE_ADDITIONAL_TOOLTIP.
     */
    public static ItemFlag adapt(AbstractItemFlag flag) {
        if (flag == null) {
            return null;
        }
        try {
            return ItemFlag.valueOf(flag.name());
        } catch (IllegalArgumentException ex) {
            // Every name the server does not know falls back to this flag, not only the renamed
            // one.
            return ItemFlag.valueOf("HIDE_ADDITIONAL_TOOLTIP");
        }
    }

    public static AbstractItemFlag adapt(ItemFlag flag) {
        if (flag == null) {
            return null;
        }
        return AbstractItemFlag.of(flag.name());
    }

    // -- Blocks and biomes

    public static AbstractBlock adapt(BlockData data) {
        if (data == null) {
            return null;
        }
        return new BukkitBlock(data);
    }

    public static AbstractBlock adapt(Block block) {
        if (block == null) {
            return null;
        }
        // Keeps only the block's data, not its position or world.
        return new BukkitBlock(block.getBlockData());
    }

    public static BlockData adapt(AbstractBlock block) {
        if (block == null) {
            return null;
        }
        return ((BukkitBlock) block).getBlockData();
    }

    public static AbstractBiome adapt(Biome biome) {
        if (biome == null) {
            return null;
        }
        return new BukkitBiome(biome);
    }

    // -- Game modes

    public static GameMode adapt(AbstractGameMode mode) {
        if (mode == null) {
            return null;
        }
        // Converts by enum constant name; a name missing on the other side throws
        // IllegalArgumentException.
        return GameMode.valueOf(mode.name());
    }

    public static AbstractGameMode adapt(GameMode mode) {
        if (mode == null) {
            return null;
        }
        return AbstractGameMode.valueOf(mode.name());
    }

    /**
     * A snapshot of the mob's entity type tagged with the mob's type, so an entity made from it
     * (by a spawner, for example) becomes that mob.
     */
    public static EntitySnapshot getEntitySnapshot(MythicMob mob) {
        // Mobs without an entity type fall back to zombie. Locale.ROOT keeps the lowercasing the
        // same in every server locale.
        String type = mob.getMythicEntity() != null
                ? mob.getMythicEntity().getBukkitType().name().toLowerCase(Locale.ROOT)
                : "zombie";
        // Example: a skeleton mob named Knight gives
        // {id:"minecraft:skeleton",BukkitValues:{"mythicmobs:type":"Knight"}}.
        String nbt = "{id:\"minecraft:" + type + "\",BukkitValues:{\"mythicmobs:type\":\"" + mob.getInternalName() + "\"}}";
        // The server's entity factory parses the SNBT text and returns the snapshot.
        return Bukkit.getEntityFactory().createEntitySnapshot(nbt);
    }
}
