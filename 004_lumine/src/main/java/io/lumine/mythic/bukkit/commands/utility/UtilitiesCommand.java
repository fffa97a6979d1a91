/*
 * Parent node for inspection and debugging tools, reachable as "utilities", "utility", "util" or
 * "u". The constructor registers fourteen subcommands, and the node's own handler prints a fixed
 * usage list of fourteen lines, one per tool. This node parses no arguments and offers no tab
 * completion itself.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * The /mm utilities group: information and debugging tools.
 */
public class UtilitiesCommand extends Command<MythicBukkit> {

    public UtilitiesCommand(Command<MythicBukkit> parent) {
        super(parent);

        // The subcommands are registered in alphabetical order of class name, and the help list
        // below follows the same order. A new tool needs both an entry here and its own help line,
        // because the list is not built from these objects.
        addSubCommands(
                new ActiveInfoCommand(this),
                new GetBlockInfoCommand(this),
                new GetLightLevelCommand(this),
                new GetOptimalDyesCommand(this),
                new GetPathStringCommand(this),
                new GetSpawnStateCommand(this),
                new GetStatsCommand(this),
                new GetStructuresCommand(this),
                new GetTargetInfoCommand(this),
                new GetTargetNBTCommand(this),
                new ListAllEntitiesCommand(this),
                new SetBaseStatCommand(this),
                new TestEntityNBTCommand(this),
                new ToggleTimerCommand(this)
        );
    }

    /**
     * With no subcommand named, prints the list of subcommands.
     */
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Each string uses & colour codes: yellow for /mm, white for the subcommand, and gray
        // italic for the description. Only the subcommand names are shown, with no argument hints.
        CommandHelper.sendCommandMessage(sender, new String[] {
                "&e/mm &futilities activeinfo &7► &7&o查看生物的运行信息",
                "&e/mm &futilities getblockinfo &7► &7&o查看方块信息",
                "&e/mm &futilities getlightlevel &7► &7&o查看光照等级",
                "&e/mm &futilities getoptimaldyes &7► &7&o计算最佳染料",
                "&e/mm &futilities getpathstring &7► &7&o记录路径字符串",
                "&e/mm &futilities getspawnstate &7► &7&o查看刷怪状态",
                "&e/mm &futilities getstats &7► &7&o查看属性",
                "&e/mm &futilities getstructures &7► &7&o查看所在结构",
                "&e/mm &futilities gettargetinfo &7► &7&o查看目标信息",
                "&e/mm &futilities gettargetnbt &7► &7&o查看目标 NBT",
                "&e/mm &futilities listallentities &7► &7&o列出世界中的实体",
                "&e/mm &futilities setbasestat &7► &7&o设置基础属性",
                "&e/mm &futilities testspawn &7► &7&o测试实体 NBT",
                "&e/mm &futilities toggletimer &7► &7&o开关计时"
        });
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "utilities";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"utility", "util", "u"};
    }
}
