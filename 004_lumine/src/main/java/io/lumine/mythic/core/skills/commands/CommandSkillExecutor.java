/*
 * Turns skills that carry a Command section into server commands that cast the skill for the
 * player who runs them. reloadCommands removes the previously registered commands from the Bukkit
 * command map, rebuilds the static COMMANDS set from the skill manager, registers each command and
 * its aliases, then invokes the server's non-public syncCommands method by reflection. Command
 * functions and tab-complete functions are stored under upper-cased keys; the constructor
 * registers "echo" and the "$worlds", "$players", "$items", "$enchantments" and "$mythicitems"
 * completers. Each MetaSkillCommand casts its skill, runs its optional function and stores
 * positional arguments as skill variables named by the Completions keys.
 */
package io.lumine.mythic.core.skills.commands;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.MythicUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.bukkit.Bukkit;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemType;
import org.jetbrains.annotations.NotNull;

/**
 *
 * Command:
 * Id: examplecommand
 * Function:
 *   Type: echo
 *   Message: "I sent some text to chat!"
 * Aliases: [ex, exampledef]
 * Completions:
 *   foo:
 *     - bar
 *     - baz
 *   bar:
 *     - $worlds # $ prefix identifies a function
 *   baz:
 *     - $players
 */
public class CommandSkillExecutor implements Listener {
    /**
     * Static, so popCommands can remove the names from the previous load before loadCommands
     * clears and refills the set.
     */
    private static final Set<MetaSkillCommand> COMMANDS = new HashSet<>();
    /**
     * Keys are stored upper-cased, which makes lookups case-insensitive.
     */
    private final Map<String, Function<MythicConfig, CustomCommandFunction>> commandFunctions = Maps.newConcurrentMap();
    private final Map<String, Function<MythicConfig, CustomCommandTabCompleteFunction>> tabCompleteFunctions = Maps.newConcurrentMap();

    public CommandSkillExecutor() {
        // Reads Message from whatever config the function was built with: the Function section, or
        // the whole Command section when Function is a plain string.
        registerCustomCommandFunction("echo", mc -> (player, args, config) -> {
            player.sendMessage(mc.getString("Message"));
        });
        registerCustomCommandTabCompleteFunction("$worlds", c -> (player, args) -> Bukkit.getWorlds().stream().map(World::getName).toList());
        registerCustomCommandTabCompleteFunction("$players", c -> (player, args) -> Bukkit.getOnlinePlayers().stream().map(Player::getName).toList());
        registerCustomCommandTabCompleteFunction("$items", c -> (player, args) -> {
            final ArrayList<String> list = new ArrayList<>();
            for (ItemType m : Registry.ITEM) {
                // Items use only the key's value, e.g. "diamond_sword", while enchantments below
                // use the full namespaced form such as "minecraft:sharpness".
                list.add(m.getKey().value());
            }
            return list;
        });
        registerCustomCommandTabCompleteFunction("$enchantments", c -> (player, args) -> {
            final ArrayList<String> list = new ArrayList<>();
            for (Enchantment m : Registry.ENCHANTMENT) {
                list.add(m.getKey().toString());
            }
            return list;
        });
        registerCustomCommandTabCompleteFunction("$mythicitems", c -> (player, args) -> new ArrayList<>(MythicBukkit.inst().getItemManager().getItemNames()));
    }

    /**
     * Order matters: popping must come before loading, because loadCommands clears COMMANDS and
     * the old names would be lost.
     */
    public void reloadCommands() {
        popCommands();
        loadCommands();
        pushCommands();
        syncCommands();
    }

    static void popCommands() {
        COMMANDS.forEach(c -> {
            Bukkit.getCommandMap().getKnownCommands().remove(c.getName());
        });
    }

    void loadCommands() {
        COMMANDS.clear();
        for (Skill skill : MythicBukkit.inst().getSkillManager().getSkills()) {
            if (skill.getConfig() != null && skill.getConfig().isSet("Command")) {
                final MythicConfig config = skill.getConfig().getNestedConfig("Command");
                // A Command section without an Id produces no command at all.
                String id = config.getString("Id", null);
                if (id == null) {
                    continue;
                }
                CustomCommandFunction commandFunction;
                if (config.isSet("Function")) {
                    // Function can be a section whose Type picks the function, or a plain string
                    // naming it, which reads its options from the Command section.
                    if (config.isConfigurationSection("Function")) {
                        final MythicConfig sub = config.getNestedConfig("Function");
                        commandFunction = getCommandFunction(sub.getString("Type"), sub).orElse(null);
                    } else {
                        commandFunction = getCommandFunction(config.getString("Function"), config).orElse(null);
                    }
                } else {
                    // Without Function the command only casts the skill.
                    commandFunction = null;
                }

                // Each alias becomes its own MetaSkillCommand sharing the same config, function
                // and completions.
                List<String> aliases = config.getStringList("Aliases", List.of());
                MythicConfig completionsConfig = config.isConfigurationSection("Completions") ? config.getNestedConfig("Completions") : null;

                // Example: Id examplecommand with Aliases [ex, exampledef] yields three commands.
                makeCommand(id, skill.getInternalName(), config, commandFunction, completionsConfig);
                aliases.forEach(a -> {
                    makeCommand(a, skill.getInternalName(), config, commandFunction, completionsConfig);
                });
            }
        }
        MythicLogger.log("Loaded {0} skill commands", COMMANDS.size());
    }

    static void pushCommands() {
        for (MetaSkillCommand c : COMMANDS) {
            // Written straight into the known-commands map under the bare name, then registered
            // with the plugin's name as the fallback prefix.
            Bukkit.getCommandMap().getKnownCommands().put(c.getName(), c);
            Bukkit.getServer().getCommandMap().register(MythicBukkit.inst().getName(), c);
        }
    }

    static void syncCommands() {
        try {
            // Any failure to find or invoke the method becomes a RuntimeException thrown out of
            // reloadCommands after the commands were already registered.
            Method m = Bukkit.getServer().getClass().getDeclaredMethod("syncCommands");
            m.setAccessible(true);
            m.invoke(Bukkit.getServer());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    void makeCommand(String name, String skill, MythicConfig commandConfig, CustomCommandFunction commandFunction, MythicConfig completionsConfig) {
        // Names are lower-cased, so "ExampleCommand" registers as "examplecommand".
        MetaSkillCommand cmd = new MetaSkillCommand(name.toLowerCase(), skill, commandConfig, commandFunction);
        if (completionsConfig != null) {
            // The keys, in the order getKeys returns them, give argument positions: the first key
            // names the first argument.
            for (String key : completionsConfig.getKeys()) {
                List<String> literals = completionsConfig.getStringList(key, List.of());
                CustomCommandTabCompleteFunction tabFunction = null;
                if (!literals.isEmpty()) {
                    // Only the first entry is tried as a function key; for bar: [$worlds] it
                    // resolves to the "$WORLDS" completer, while a plain literal list with no
                    // matching function keeps tabFunction null.
                    String first = literals.get(0);
                    tabFunction = getTabCompleteFunction(first, completionsConfig).orElse(null);
                }
                // One entry per key goes into both lists, which keeps their indexes aligned.
                cmd.addCompletion(key, literals, tabFunction);
            }
        }
        COMMANDS.add(cmd);
    }

    public void registerCustomCommandFunction(String key, Function<MythicConfig, CustomCommandFunction> function) {
        commandFunctions.put(key.toUpperCase(), function);
    }

    public void registerCustomCommandTabCompleteFunction(String key, Function<MythicConfig, CustomCommandTabCompleteFunction> function) {
        tabCompleteFunctions.put(key.toUpperCase(), function);
    }

    Optional<CustomCommandFunction> getCommandFunction(String key, MythicConfig config) {
        // A null key, as from a Function section without Type, gives an empty result instead of
        // failing on toUpperCase.
        final Function<MythicConfig, CustomCommandFunction> f = key == null ? null : commandFunctions.get(key.toUpperCase());
        return f == null ? Optional.empty() : Optional.ofNullable(f.apply(config));
    }

    Optional<CustomCommandTabCompleteFunction> getTabCompleteFunction(String key, MythicConfig config) {
        final Function<MythicConfig, CustomCommandTabCompleteFunction> f = tabCompleteFunctions.get(key.toUpperCase());
        return f == null ? Optional.empty() : Optional.ofNullable(f.apply(config));
    }

    static class MetaSkillCommand extends Command {
        String skill;
        MythicConfig commandConfig;
        CustomCommandFunction commandFunction;
        /**
         * One pair per argument position: the variable name and its literal completions.
         */
        LinkedList<Pair<String, List<String>>> commandCompletions = new LinkedList<>();
        List<CustomCommandTabCompleteFunction> tabFunctions = new ArrayList<>(); // must stay in sync with commandCompletions

        protected MetaSkillCommand(String name, String skill, MythicConfig commandConfig, CustomCommandFunction commandFunction) {
            super(name, "", "", List.of());
            this.skill = skill;
            this.commandConfig = commandConfig;
            this.commandFunction = commandFunction;
        }

        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String s, @NotNull String[] args) {
            if (sender instanceof Player player) {
                // The entity the player is looking at becomes the only target of the cast.
                LivingEntity target = MythicUtil.getTargetedEntity(player);
                List<Entity> targets = new ArrayList<>();
                targets.add(target);
                // The player is caster, trigger and origin at power 1; the lambda gets the cast's
                // metadata, where the function runs and arguments become variables.
                MythicBukkit.inst().getAPIHelper().castSkill(player, skill, player, player.getLocation(), targets, null, 1F, (meta) -> {
                    Log.info("execute command");
                    if (commandFunction != null) {
                        Log.info("execute function");
                        commandFunction.execute(player, args, meta);
                    }

                    // Apply completions
                    for (int i = 0; i < Math.min(args.length, commandCompletions.size()); i++) {
                        meta.getVariables().putString(commandCompletions.get(i).getKey(), args[i]);
                    }

                    // Apply remaining args if given
                    if (args.length > commandCompletions.size()) {
                        meta.getVariables().putString("excessArgs",
                                String.join(" ", Arrays.copyOfRange(args, commandCompletions.size(), args.length))
                        );
                    }
                });
                return true;
            }
            // Commands from non-players are not run.
            return false;
        }

        @Override
        public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
            if (sender instanceof Player player) {
                // Index of the argument being typed, the last one in args.
                final int index = args.length - 1;
                final ArrayList<String> results = new ArrayList<>();
                if (index < tabFunctions.size()) {
                    final CustomCommandTabCompleteFunction fn = tabFunctions.get(index);
                    if (fn != null) {
                        // Function results are filtered against the partial argument just like
                        // literals.
                        return CollectionUtils.filterMatches(args[index], fn.tabComplete(player, args), 2);
                    } else if (index < commandCompletions.size()) {
                        results.addAll(
                                CollectionUtils.filterMatches(args[index], commandCompletions.get(index).getValue(), 2)
                        );
                    }
                }
                // Empty when the position lies beyond the configured completions.
                return results;
            }
            return List.of();
        }

        public void addCompletion(String key, List<String> literals, CustomCommandTabCompleteFunction tabFunction) {
            // Both lists grow together so a position's literals and function share an index.
            this.commandCompletions.add(Pair.of(key, literals));
            this.tabFunctions.add(tabFunction);
        }
    }
}
