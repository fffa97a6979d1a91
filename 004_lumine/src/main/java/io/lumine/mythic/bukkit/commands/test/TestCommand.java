/*
 * Parent node for testing tools, reachable as "test" or "t". The constructor registers five
 * subcommands, and the node's own handler prints one usage line for each of them.
 */
package io.lumine.mythic.bukkit.commands.test;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * The /mm test group: tools for testing mechanics, threat and spawning.
 */
public class TestCommand extends Command<MythicBukkit> {

    public TestCommand(Command<MythicBukkit> parent) {
        super(parent);

        // Subcommands are registered at construction. The usage names printed below, such as
        // "spawnstate" and "setname", are fixed text and are not read from these objects.
        addSubCommands(
                new MechanicCommand(this),
                new ReduceThreatCommand(this),
                new SpawnCheckCommand(this),
                new SpawnersCommand(this),
                new TestAPINameplateCommand(this)
        );
    }

    /**
     * With no subcommand named, prints the list of subcommands.
     */
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Each line is a fixed string with & colour codes. The mechanic line takes a skill line as
        // its argument, and the others are printed with no argument.
        CommandHelper.sendCommandMessage(sender, new String[] {
                "&e/mm &ftest mechanic &6<技能行> &7► &7&o测试一个机制",
                "&e/mm &ftest reducethreat &7► &7&o降低目标对你的仇恨",
                "&e/mm &ftest spawnstate &7► &7&o查看刷怪状态",
                "&e/mm &ftest spawners &7► &7&o测试刷怪笼",
                "&e/mm &ftest setname &7► &7&o测试名牌接口"
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.test";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "test";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"t"};
    }
}
