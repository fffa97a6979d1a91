/*
 * Turns each skill whose config has a Command section with an Id into a server command that casts
 * that skill for the player who runs it. reloadCommands removes the previously built commands by
 * name, rebuilds the static COMMANDS set from the skill manager, puts each command into the
 * server's command map, and then reflectively calls the server's syncCommands. Each
 * MetaSkillCommand keeps an ordered list of named argument slots: execute stores typed arguments
 * as skill variables under those names, and tabComplete suggests values for the slot being typed.
 */
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.MythicUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;

public class CommandSkillExecutor implements Listener {
    private static final Set<MetaSkillCommand> COMMANDS = new HashSet<>();

    /**
     * The order matters: popCommands must read the old set before loadCommands clears it, or the
     * old names would stay registered.
     */
    public void reloadCommands() {
        popCommands();
        loadCommands();
        pushCommands();
        syncCommands();
    }

    static void popCommands() {
        COMMANDS.forEach(c->{
            Bukkit.getCommandMap().getKnownCommands().remove(c.getName());
        });
    }

    static void loadCommands() {
        COMMANDS.clear();
        for (Skill skill : MythicBukkit.inst().getSkillManager().getSkills()) {
            if (skill.getConfig() == null) continue;

            // get config
            var config = skill.getConfig().getNestedConfig("Command");
            if (config == null) continue;

            var id = config.getString("Id", null);
            // A skill with Aliases but no Id gets no command at all.
            if (id == null) continue;

            var aliases = config.getStringList("Aliases", List.of());
            var completionsConfig = config.isConfigurationSection("Completions") ? config.getNestedConfig("Completions") : null;

            // add commands
            makeCommand(id, skill.getInternalName(), completionsConfig);
            // Each alias becomes its own command object that casts the same skill with the same
            // completions.
            aliases.forEach(alias -> makeCommand(alias, skill.getInternalName(), completionsConfig));
        }
        MythicLogger.log("Loaded {0} skill commands", COMMANDS.size());
    }

    static void pushCommands() {
        for (MetaSkillCommand c : COMMANDS) {
            // The direct put replaces any known command of the same name; register then also files
            // it under the plugin's name.
            Bukkit.getCommandMap().getKnownCommands().put(c.getName(), c);
            Bukkit.getServer().getCommandMap().register(MythicBukkit.inst().getName(), c);
        }
    }

    static void syncCommands() {
        try {
            // getDeclaredMethod looks only on the server's runtime class; if that lookup or the
            // call fails, the RuntimeException surfaces after the commands are already in the map.
            var method = Bukkit.getServer().getClass().getDeclaredMethod("syncCommands");
            method.setAccessible(true);
            method.invoke(Bukkit.getServer());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void makeCommand(String name, String skill, MythicConfig completionsConfig) {
        // Names are lowercased, so an Id of "Heal" yields the command "heal".
        var skillCommand = new MetaSkillCommand(name.toLowerCase(), skill);
        // The order of the Completions keys fixes argument positions: the first key names the
        // first argument, and so on.
        if (completionsConfig != null) completionsConfig.getKeys().forEach(key -> {
            skillCommand.addCompletion(key, completionsConfig.getStringList(key, List.of()));
        });
        COMMANDS.add(skillCommand);
    }

    static class MetaSkillCommand extends Command {
        String skill;
        LinkedList<Pair<String, List<String>>> commandCompletions = new LinkedList<>();

        protected MetaSkillCommand(String name, String skill) {
            super(name, "", "", List.of());
            this.skill = skill;
        }

        @Override
        public boolean execute(@NotNull CommandSender commandSender, @NotNull String s, @NotNull String[] args) {
            // Non-player senders get false and the skill is not cast.
            if (commandSender instanceof Player player) { // only players can use skill commands
                var target = MythicUtil.getTargetedEntity(player);
                List<Entity> targets = new ArrayList<>();
                // The targets list holds whatever entity the player is looking at, as returned by
                // getTargetedEntity.
                targets.add(target);

                MythicBukkit.inst()
                        .getAPIHelper()
                        .castSkill(player, skill, player, player.getLocation(), targets, null, 1f, meta -> {
                    // With slots [name, amount] and args "bob 5 extra words", this stores name=bob
                    // and amount=5.
                    for (int i = 0; i < Math.min(args.length, commandCompletions.size()); i++) {
                        var argId = commandCompletions.get(i).getKey();
                        meta.getVariables().putString(argId, args[i]);
                    }

                    // collect all left over args into one variable
                    if (args.length > commandCompletions.size()) {
                        // Continuing the example, args from index 2 on are joined with spaces, so
                        // excessArgs="extra words".
                        var remainingArgs = String.join(" ", Arrays.copyOfRange(args, commandCompletions.size(), args.length));
                        meta.getVariables().putString("excessArgs", remainingArgs);
                    }
                });
                return true;
            }
            return false;
        }

        @Override
        public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
            // While the first argument is typed, args has length 1, so index 0 selects the first
            // completion slot.
            var index = args.length - 1;
            List<String> results = new ArrayList<>();
            if (index < commandCompletions.size()) {
                var pair = commandCompletions.get(index);
                for (String s : pair.getValue()) {
                    // The words worlds, players, items and mythicitems expand to live lists; any
                    // other entry is suggested literally, and nothing is filtered by what has been
                    // typed so far.
                    switch (s) {
                        case "worlds" -> {
                            Bukkit.getWorlds().forEach(world -> {
                                results.add(world.getName());
                            });
                        }
                        case "players" -> {
                            Bukkit.getOnlinePlayers().forEach(p -> {
                                results.add(p.getName());
                            });
                        }
                        case "items" -> {
                            for (Material m : Material.values()) {
                                results.add(m.name());
                            }
                        }
                        case "mythicitems" -> {
                            results.addAll(MythicBukkit.inst().getItemManager().getItemNames());
                        }
                        default -> results.add(s);
                    }
                }
                return results;
            }

            return results;
        }

        public void addCompletion(String key, List<String> completions) {
            // Appending means the order of calls defines the argument position of each slot.
            commandCompletions.add(Pair.of(key, completions));
        }
    }
}
