// Stand-in for the server's launcher: does the host's part and no more. It opens the plugin jars it is
// given, reads their plugin.yml, creates each main class with its data folder, calls onLoad and onEnable,
// ticks the server 20 times a second, and runs each line typed on the console as a command on the tick
// thread. Besides the server's commands it takes `join <name>` (a player joins), `quit <name>`,
// `op <name>`, `as <name> <command>` (a player runs a command), `damage <entity type> <amount> [name]`
// (each living entity of that type is hurt, by that player if one is named), `interact <name> [entity type]`
// (the player right-clicks the air, or the nearest entity of that type) and `stop` (onDisable, then exit).
package io.lumine.stub.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File pluginsFolder = new File(System.getProperty("server.dir", "run"), "plugins");
        StubServer server = StubServer.create();
        List<Plugin> plugins = new ArrayList<>();
        for (String path : args) {
            plugins.add(load(server, new File(path), pluginsFolder));
        }
        for (Plugin plugin : plugins) {
            server.getLogger().info("Loading " + plugin.getDescription().getFullName());
            plugin.onLoad();
        }
        for (Plugin plugin : plugins) {
            server.getPluginManager().enablePlugin(plugin);
        }
        server.getLogger().info("Done! Type a command, `join <name>`, `op <name>`, `as <name> <command>`, `damage <type> <amount> [name]`, `interact <name> [type]` or `stop`.");

        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    console.add(line);
                }
            } catch (Exception ignored) {
            }
            console.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            for (String line; (line = console.poll()) != null; ) {
                if (!run(server, line.trim())) {
                    server.shutdown();
                    System.exit(0);
                }
            }
            server.tick();
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = next - System.nanoTime();
            if (wait > 0) {
                TimeUnit.NANOSECONDS.sleep(wait);
            }
        }
    }

    /** Opens a plugin jar, reads its plugin.yml and makes its main class, with data folder plugins/<name>. */
    public static Plugin load(StubServer server, File jar, File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
            description = new PluginDescriptionFile(in);
        }
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Main.class.getClassLoader());
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()), jar);
        server.getPluginManager().addPlugin(plugin);
        return plugin;
    }

    /** Runs one console line; false for `stop`. */
    public static boolean run(StubServer server, String line) {
        if (line.isEmpty()) {
            return true;
        }
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "stop":
                return false;
            case "join":
                server.addPlayer(words[1]);
                return true;
            case "quit":
                server.removePlayer(server.getPlayerExact(words[1]), null);
                return true;
            case "op":
                server.getPlayerExact(words[1]).setOp(true);
                return true;
            case "damage":
                String[] args = line.split(" ");
                Player damager = args.length > 3 ? server.getPlayerExact(args[3]) : null;
                for (World world : server.getWorlds()) {
                    for (LivingEntity entity : world.getLivingEntities()) {
                        if (entity.getType().name().equalsIgnoreCase(args[1])) {
                            entity.damage(Double.parseDouble(args[2]), damager);
                        }
                    }
                }
                return true;
            case "interact":
                String[] parts = line.split(" ");
                Player clicker = server.getPlayerExact(parts[1]);
                Entity clicked = parts.length < 3 ? null : clicker.getWorld().getEntities().stream()
                        .filter(e -> e.getType().name().equalsIgnoreCase(parts[2]))
                        .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(clicker.getLocation()))).orElse(null);
                server.getPluginManager().callEvent(clicked == null
                        ? new PlayerInteractEvent(clicker, Action.RIGHT_CLICK_AIR, clicker.getInventory().getItemInMainHand(), null, BlockFace.SELF)
                        : new PlayerInteractEntityEvent(clicker, clicked));
                return true;
            case "as":
                Player player = server.getPlayerExact(words[1]);
                if (player == null) {
                    server.getLogger().warning("No player " + words[1] + " is online");
                } else {
                    player.performCommand(words[2].startsWith("/") ? words[2].substring(1) : words[2]);
                }
                return true;
            default:
                server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
                return true;
        }
    }
}
