// Stand-in for the server's launcher: does the host's part and no more. It opens the plugin jars it is
// given, reads their plugin.yml, creates each main class with its data folder, calls onLoad and onEnable
// (each plugin after those it depends or soft-depends on; its classes see those of the other jars),
// ticks the server 20 times a second, and runs each line typed on the console as a command on the tick
// thread. Besides the server's commands it takes `join <name>` (a player joins), `quit <name>`,
// `op <name>`, `as <name> <command>` (a player runs a command), `damage <entity type> <amount> [name]`
// (each living entity of that type is hurt, by that player if one is named), `interact <name> [entity type]`
// (the player right-clicks the air, or the nearest entity of that type), `entities [entity type]` (lists the
// entities: dropped items with their stack, experience orbs with their experience, living ones invisible or burning
// and with the attributes whose base value is not the default), `target <entity type> <entity type>`
// (each mob of the first type targets the nearest living entity of the second, as the server's AI would, and says whom
// it targets), `bossbars <name>` (the boss bars the player sees) and `stop` (onDisable, then exit).
// A line that throws is reported with its stack trace, as a server does, and the next line is read.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File pluginsFolder = new File(System.getProperty("server.dir", "run"), "plugins");
        StubServer server = StubServer.create();
        List<File> jars = new ArrayList<>();
        for (String path : args) {
            jars.add(new File(path));
        }
        start(server, jars, pluginsFolder);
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

    /** Loads the plugin jars, each after those it depends or soft-depends on, calls onLoad on each, then enables each. */
    public static List<Plugin> start(StubServer server, List<File> jars, File pluginsFolder) throws Exception {
        Map<String, File> remaining = new LinkedHashMap<>();
        Map<String, List<String>> after = new LinkedHashMap<>();
        for (File jar : jars) {
            PluginDescriptionFile description = describe(jar);
            remaining.put(description.getName(), jar);
            List<String> dependencies = new ArrayList<>(description.getDepend());
            dependencies.addAll(description.getSoftDepend());
            after.put(description.getName(), dependencies);
        }
        List<Plugin> plugins = new ArrayList<>();
        while (!remaining.isEmpty()) {
            // the first whose dependencies given are loaded (the first left, where they depend on each other)
            String next = remaining.keySet().stream().filter(name -> after.get(name).stream().noneMatch(remaining::containsKey))
                    .findFirst().orElse(remaining.keySet().iterator().next());
            plugins.add(load(server, remaining.remove(next), pluginsFolder));
        }
        for (Plugin plugin : plugins) {
            server.getLogger().info("Loading " + plugin.getDescription().getFullName());
            plugin.onLoad();
        }
        for (Plugin plugin : plugins) {
            server.getPluginManager().enablePlugin(plugin);
        }
        return plugins;
    }

    private static PluginDescriptionFile describe(File jar) throws Exception {
        try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
            return new PluginDescriptionFile(in);
        }
    }

    /** Opens a plugin jar, reads its plugin.yml and makes its main class, with data folder plugins/<name>. */
    public static Plugin load(StubServer server, File jar, File pluginsFolder) throws Exception {
        PluginDescriptionFile description = describe(jar);
        URLClassLoader loader = new PluginClassLoader(jar, server);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()), jar);
        server.getPluginManager().addPlugin(plugin);
        return plugin;
    }

    /** The class loader of a plugin jar: what the jar lacks it finds in the jars of the server's other plugins. */
    private static final class PluginClassLoader extends URLClassLoader {

        static {
            ClassLoader.registerAsParallelCapable();
        }

        private final StubServer server;

        PluginClassLoader(File jar, StubServer server) throws Exception {
            super(new URL[]{jar.toURI().toURL()}, Main.class.getClassLoader());
            this.server = server;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            Class<?> found = findInJar(name);
            for (Plugin plugin : server.getPluginManager().getPlugins()) {
                if (found == null && plugin.getClass().getClassLoader() instanceof PluginClassLoader other && other != this) {
                    found = other.findInJar(name);
                }
            }
            if (found == null) {
                throw new ClassNotFoundException(name);
            }
            return found;
        }

        private Class<?> findInJar(String name) {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                try {
                    return loaded != null ? loaded : super.findClass(name);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
    }

    /** Runs one console line; false for `stop`. A line that throws is reported, as a server does, and the server carries on. */
    public static boolean run(StubServer server, String line) {
        try {
            return runLine(server, line);
        } catch (RuntimeException | LinkageError ex) {
            server.getLogger().log(Level.WARNING, "Unexpected exception while parsing console command \"" + line + '"', ex);
            return true;
        }
    }

    private static boolean runLine(StubServer server, String line) {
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
            case "entities":
                for (World world : server.getWorlds()) {
                    for (Entity entity : world.getEntities()) {
                        if (words.length < 2 || entity.getType().name().equalsIgnoreCase(words[1])) {
                            Location at = entity.getLocation();
                            StringBuilder state = new StringBuilder();
                            if (entity instanceof LivingEntity living) {
                                state.append(living.isInvisible() ? " invisible" : "").append(living.getFireTicks() > 0 ? " burning" : "");
                                for (Attribute attribute : Attribute.values()) {
                                    double base = living.getAttribute(attribute).getBaseValue();
                                    if (base != attribute.getDefaultValue()) {
                                        state.append(' ').append(attribute).append('=').append(base);
                                    }
                                }
                            }
                            server.getLogger().info(String.format("%s %s%s at %s %.1f,%.1f,%.1f%s", entity.getType(), entity.getName(),
                                    entity instanceof Item item ? " " + item.getItemStack() : entity instanceof ExperienceOrb orb ? " " + orb.getExperience() + " exp" : "",
                                    world.getName(), at.getX(), at.getY(), at.getZ(), state));
                        }
                    }
                }
                return true;
            case "target":
                String[] types = line.split(" ");
                for (World world : server.getWorlds()) {
                    for (LivingEntity entity : world.getLivingEntities()) {
                        if (entity instanceof Mob mob && entity.getType().name().equalsIgnoreCase(types[1])) {
                            mob.setTarget(world.getLivingEntities().stream().filter(e -> e != mob && e.getType().name().equalsIgnoreCase(types[2]))
                                    .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(mob.getLocation()))).orElse(null));
                            server.getLogger().info(mob.getType() + " " + mob.getName() + " targets "
                                    + (mob.getTarget() == null ? "nothing" : mob.getTarget().getType() + " " + mob.getTarget().getName()));
                        }
                    }
                }
                return true;
            case "bossbars":
                for (BossBar bar : server.getPlayerExact(words[1]).activeBossBars()) {
                    server.getLogger().info(String.format("%s sees the boss bar '%s' at %.0f%%", words[1],
                            PlainTextComponentSerializer.plainText().serialize(bar.name()), bar.progress() * 100));
                }
                return true;
            case "block":
                ((StubPlayer) server.getPlayerExact(words[1])).setBlocking(true);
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
