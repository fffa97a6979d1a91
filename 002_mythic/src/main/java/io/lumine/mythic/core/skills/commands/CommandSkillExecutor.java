/*
 * Turns skills whose config has a Command section into server commands, with tab completion and
 * nested subcommands. loadCommands builds one MetaSkillCommand per id and alias, groups them by
 * skill and attaches child groups under every command of their parent group. Only the top-level
 * commands go into the shared static set. reloadCommands runs pop, load, push and sync in that
 * order, so the old names leave the server command map before the set is rebuilt. Running a
 * command casts its skill and, inside the cast callback, runs an optional registered function and
 * copies positional arguments into skill variables named after the configured completion keys.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.bukkit.Bukkit;
import org.bukkit.Registry;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemType;
import org.jetbrains.annotations.NotNull;

public class CommandSkillExecutor implements Listener {
    /**
     * Shared by every instance and holds only the top-level commands; popCommands relies on it
     * still holding the previous load's commands.
     */
    private static final Set<CommandSkillExecutor.MetaSkillCommand> COMMANDS = new HashSet<>();
    /**
     * Keys are stored upper-cased, so lookups by configured names are case-insensitive.
     */
    private final Map<String, Function<MythicConfig, CustomCommandFunction>> commandFunctions = Maps.newConcurrentMap();
    private final Map<String, Function<MythicConfig, CustomCommandTabCompleteFunction>> tabCompleteFunctions = Maps.newConcurrentMap();

    public CommandSkillExecutor() {
        // The whole config passed in is handed to this factory, so with "Function: echo" the
        // message is read from the Command section itself.
        registerCustomCommandFunction("echo", mc -> (player, args, config) -> player.sendMessage(mc.getString("Message")));

        registerCustomCommandTabCompleteFunction("$worlds", c -> (player, args) -> Bukkit.getWorlds().stream().map(w -> w.getName()).toList());
        registerCustomCommandTabCompleteFunction("$players", c -> (player, args) -> Bukkit.getOnlinePlayers().stream().map(p -> p.getName()).toList());
        registerCustomCommandTabCompleteFunction("$items", c -> (player, args) -> {
            var list = new ArrayList<String>();
            // Item completions are bare key values without a namespace, while the enchantment
            // completions below use the full namespaced key string.
            for (ItemType m : Registry.ITEM)
                list.add(m.getKey().value());
            return list;
        });
        registerCustomCommandTabCompleteFunction("$enchantments", c -> (player, args) -> {
            var list = new ArrayList<String>();
            for (Enchantment m : Registry.ENCHANTMENT)
                list.add(m.getKey().toString());
            return list;
        });
        registerCustomCommandTabCompleteFunction("$mythicitems",
                c -> (player, args) -> new ArrayList<>(MythicBukkit.inst().getItemManager().getItemNames()));
    }

    public void reloadCommands() {
        // Must run first: once loadCommands clears the set, the old command names could no longer
        // be removed from the server map.
        popCommands();
        loadCommands();
        pushCommands();
        syncCommands();
    }

    static void popCommands() {
        COMMANDS.forEach(c -> Bukkit.getCommandMap().getKnownCommands().remove(c.getName()));
    }

    void loadCommands() {
        // Clears the static set before rebuilding, so commands from skills that were removed or
        // edited do not survive a reload.
        COMMANDS.clear();

        var commandGroups = new ArrayList<CommandGroup>();
        var commandGroupsBySkillName = new HashMap<String, CommandGroup>();
        for (Skill skill : MythicBukkit.inst().getSkillManager().getSkills()) {

            // Empty config
            if (skill.getConfig() == null || !skill.getConfig().isSet("Command"))
                continue;
            var config = skill.getConfig().getNestedConfig("Command");
            // A Command section without an Id is skipped entirely, aliases included.
            var id = config.getString("Id", null);
            if (id == null)
                continue;

            // Function
            CustomCommandFunction commandFunction;
            // A Function given as a section takes its name from its Type key and receives that
            // subsection; given as a plain string, it receives the whole Command section. An
            // unregistered name leaves the command with no function.
            if (config.isSet("Function")) {
                if (config.isConfigurationSection("Function")) {
                    var sub = config.getNestedConfig("Function");
                    commandFunction = getCommandFunction(sub.getString("Type"), sub).orElse(null);
                } else {
                    commandFunction = getCommandFunction(config.getString("Function"), config).orElse(null);
                }
            } else {
                commandFunction = null;
            }

            // Aliases & Completions
            var aliases = config.getStringList("Aliases", List.of());
            // Completions are only read from a section; any other form means the command has no
            // completions.
            var completionsConfig = config.isConfigurationSection("Completions") ? config.getNestedConfig("Completions") : null;

            // Parent
            var parent = getConfiguredParent(config);
            var commandGroup = new CommandGroup(skill.getInternalName(), parent);

            // Insertion order keeps the id first, and the set drops an alias that repeats the id
            // or another alias.
            var names = new LinkedHashSet<String>();
            names.add(id);
            names.addAll(aliases);

            for (var name : names) {
                // Blank names are skipped, so a group can end up empty and is then dropped below.
                if (name == null || name.isBlank())
                    continue;
                var command = makeCommand(name, skill.getInternalName(), config, commandFunction, completionsConfig);
                commandGroup.addCommand(command);
            }

            if (!commandGroup.commands().isEmpty()) {
                commandGroups.add(commandGroup);
                commandGroupsBySkillName.put(commandGroup.skill(), commandGroup);
            }
        }

        // Groups are linked only after all skills are read, so a child's skill may be listed
        // before its parent's skill.
        for (var commandGroup : commandGroups) {
            if (commandGroup.parent() == null) {
                COMMANDS.addAll(commandGroup.commands());
                continue;
            }

            // The parent is looked up by skill internal name, not by command name.
            var parentGroup = commandGroupsBySkillName.get(commandGroup.parent());
            if (parentGroup == null) {
                MythicLogger.error("Skill command {0} specified parent skill {1}, but no custom skill command for that skill exists.",
                        commandGroup.skill(), commandGroup.parent());
                continue;
            }

            // Each child is added to every name of the parent, so "/id child" and "/alias child"
            // both reach it.
            for (var parentCommand : parentGroup.commands()) {
                for (var childCommand : commandGroup.commands()) {
                    parentCommand.addChild(childCommand);
                }
            }
        }

        // The count includes child commands, not only those placed in the server map.
        var loadedCommands = commandGroups.stream().mapToInt(group -> group.commands().size()).sum();
        MythicLogger.log("Loaded {0} skill commands", loadedCommands);
    }

    static void pushCommands() {
        for (var c : COMMANDS) {
            // Putting straight into the known-commands map replaces any command already registered
            // under the same plain name.
            Bukkit.getCommandMap().getKnownCommands().put(c.getName(), c);
            // Registering under the plugin's name as fallback prefix also makes the command
            // reachable as "pluginname:command".
            Bukkit.getServer().getCommandMap().register(MythicBukkit.inst().getName(), c);
        }
    }

    static void syncCommands() {
        try {
            // Invokes the server implementation's non-public syncCommands method through
            // reflection; a missing method or any other failure is rethrown unchecked.
            Method m = Bukkit.getServer().getClass().getDeclaredMethod("syncCommands");
            m.setAccessible(true);
            m.invoke(Bukkit.getServer());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Methods

    MetaSkillCommand makeCommand(String name, String skill, MythicConfig commandConfig, CustomCommandFunction commandFunction,
            MythicConfig completionsConfig) {
        // Names are lowercased here to match the normalized lookup that execute and tabComplete
        // use for child commands.
        var cmd = new MetaSkillCommand(normalizeCommandName(name), skill, commandConfig, commandFunction);

        if (completionsConfig != null) {
            for (var key : completionsConfig.getKeys()) {
                var literals = completionsConfig.getStringList(key, List.of());
                CustomCommandTabCompleteFunction tabFunction = null;
                // The first literal of a completion list doubles as a function key: if it names a
                // registered tab-complete function such as "$players", that function supplies
                // suggestions; otherwise the literals themselves are offered.
                if (!literals.isEmpty()) {
                    var first = literals.get(0);
                    tabFunction = getTabCompleteFunction(first, completionsConfig).orElse(null);
                }
                // Keys are added in config order, which fixes the argument position each key
                // stands for.
                cmd.addCompletion(key, literals, tabFunction);
            }
        }

        return cmd;
    }

    private static String normalizeCommandName(String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    private static String getConfiguredParent(MythicConfig config) {
        var parent = config.getString("Parent", null);
        // A blank Parent counts as no parent; other values are trimmed before they are matched
        // against skill names.
        return parent == null || parent.isBlank() ? null : parent.trim();
    }

    // Functions

    public void registerCustomCommandFunction(String key, Function<MythicConfig, CustomCommandFunction> function) {
        commandFunctions.put(key.toUpperCase(), function);
    }

    public void registerCustomCommandTabCompleteFunction(String key, Function<MythicConfig, CustomCommandTabCompleteFunction> function) {
        tabCompleteFunctions.put(key.toUpperCase(), function);
    }

    Optional<CustomCommandFunction> getCommandFunction(String key, MythicConfig config) {
        // A null key yields empty, as when a Function section lacks a Type.
        var f = key == null ? null : commandFunctions.get(key.toUpperCase());
        return f == null ? Optional.empty() : Optional.ofNullable(f.apply(config));
    }

    Optional<CustomCommandTabCompleteFunction> getTabCompleteFunction(String key, MythicConfig config) {
        // Unlike getCommandFunction, a null key is not handled here; makeCommand only calls this
        // with the first entry of a non-empty list.
        var f = tabCompleteFunctions.get(key.toUpperCase());
        return f == null ? Optional.empty() : Optional.ofNullable(f.apply(config));
    }

    /**
     * All commands built from one skill's id and aliases, along with that skill's configured
     * parent name.
     */
    private static class CommandGroup {
        private final String skill;
        private final String parent;
        private final List<MetaSkillCommand> commands = new ArrayList<>();

        CommandGroup(String skill, String parent) {
            this.skill = skill;
            this.parent = parent;
        }

        String skill() {
            return skill;
        }

        String parent() {
            return parent;
        }

        List<MetaSkillCommand> commands() {
            return commands;
        }

        void addCommand(MetaSkillCommand command) {
            this.commands.add(command);
        }
    }

    // Helper Classes
    static class MetaSkillCommand extends Command {
        String skill;
        MythicConfig commandConfig;
        CustomCommandFunction commandFunction;
        /**
         * Parallel to tabFunctions: addCompletion appends to both, so index i in each refers to
         * argument position i.
         */
        LinkedList<Pair<String, List<String>>> commandCompletions = new LinkedList<>();
        List<CustomCommandTabCompleteFunction> tabFunctions = new ArrayList<>();

        /**
         * Keyed by the child's lowercased command name, in insertion order.
         */
        Map<String, MetaSkillCommand> childCommands = new LinkedHashMap<>();

        protected MetaSkillCommand(String name, String skill, MythicConfig commandConfig, CustomCommandFunction commandFunction) {
            super(name, "", "", List.of());
            this.skill = skill;
            this.commandConfig = commandConfig;
            this.commandFunction = commandFunction;
        }

        public boolean execute(@NotNull CommandSender sender, @NotNull String s, @NotNull String[] args) {
            if (args.length > 0) {
                // When the first argument names a child, the rest of the arguments go to that
                // child, so nesting can be any depth.
                MetaSkillCommand childCommand = childCommands.get(normalizeCommandName(args[0]));
                if (childCommand != null) {
                    return childCommand.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
                }
            }

            // Only players cast the skill; any other sender gets false back.
            if (sender instanceof Player player) {

                LivingEntity target = MythicUtil.getTargetedEntity(player);
                List<Entity> targets = new ArrayList<>();
                // The entity the player is looking at is the cast's only entity target.
                targets.add(target);

                MythicBukkit.inst().getAPIHelper().castSkill(player, skill, player, player.getLocation(), targets, null, 1f, meta -> {
                    Log.info("execute command");
                    // Command Function
                    if (commandFunction != null) {
                        Log.info("execute function");
                        commandFunction.execute(player, args, meta);
                    }

                    // Command Completions
                    for (int i = 0; i < Math.min(args.length, commandCompletions.size()); i++) {
                        meta.getVariables().putString(commandCompletions.get(i).getKey(), args[i]);
                    }

                    // The rest of the args are in this 'excess args' variable.
                    if (args.length > commandCompletions.size()) {
                        meta.getVariables().putString("excessArgs", String.join(" ", Arrays.copyOfRange(args, commandCompletions.size(), args.length)));
                    }
                });
                return true;
            }
            return false;
        }

        // Tab Complete
        @NotNull
        public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
            if (sender instanceof Player player) {

                // The last element is always the argument being typed, so an empty array has
                // nothing to complete.
                if (args.length == 0)
                    return List.of();

                // Delegates only once an argument after a child name is being typed; while the
                // first argument is typed, child names are suggested below instead.
                if (args.length > 1) {
                    MetaSkillCommand childCommand = childCommands.get(normalizeCommandName(args[0]));
                    if (childCommand != null) {
                        return childCommand.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
                    }
                }

                // Top level command's tab-completes
                var index = args.length - 1;
                var results = new ArrayList<String>();
                if (index < tabFunctions.size()) {
                    var fn = tabFunctions.get(index);
                    if (fn != null) {
                        results.addAll(CollectionUtils.filterMatches(args[index], fn.tabComplete(player, args), 2));
                    } else {
                        // The literal list is used only when that position has no function.
                        if (index < commandCompletions.size()) {
                            results.addAll(CollectionUtils.filterMatches(args[index], commandCompletions.get(index).getValue(), 2));
                        }
                    }
                }

                // Also add un-completed name of the child command
                if (index == 0 && !childCommands.isEmpty()) {
                    results.addAll(CollectionUtils.filterMatches(args[index], new ArrayList<>(childCommands.keySet()), 2));
                    return results;
                }
                return results;
            }
            return List.of();
        }

        // Helper Methods
        public void addCompletion(String key, List<String> literals, CustomCommandTabCompleteFunction tabFunction) {
            // Both lists grow together, keeping them the same size; a null function marks a
            // literal-only position.
            commandCompletions.add(Pair.of(key, literals));
            tabFunctions.add(tabFunction);
        }

        public void addChild(MetaSkillCommand childCommand) {
            // Adding a second child with the same name replaces the first.
            childCommands.put(childCommand.getName(), childCommand);
        }
    }
}
