/*
 * Builds the root "/mm" command. The constructor creates each subcommand with this instance as its
 * parent and registers all of them through addSubCommands. Running the root command with no
 * matching subcommand prints a fixed help listing through CommandHelper.sendCommandMessage. Seven
 * of the subcommands are also kept in fields, so other code can reach the exact registered
 * instances through the getters.
 */
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.debug.DebugCommand;
import io.lumine.mythic.bukkit.commands.dialogs.DialogsCommand;
import io.lumine.mythic.bukkit.commands.eggs.EggsCommand;
import io.lumine.mythic.bukkit.commands.items.ItemsCommand;
import io.lumine.mythic.bukkit.commands.menus.MenuCommand;
import io.lumine.mythic.bukkit.commands.mobs.MobsCommand;
import io.lumine.mythic.bukkit.commands.pins.PinsCommand;
import io.lumine.mythic.bukkit.commands.skills.SkillsCommand;
import io.lumine.mythic.bukkit.commands.spawners.SpawnersCommand;
import io.lumine.mythic.bukkit.commands.test.TestCommand;
import io.lumine.mythic.bukkit.commands.utility.UtilitiesCommand;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class BaseCommand extends Command<MythicBukkit> {

    /**
     * Field initializers run after super(plugin) returns and before the constructor body, so these
     * four fields are set by the time addSubCommands runs. The other three fields are assigned at
     * the start of the constructor body for the same reason.
     */
    private ItemsCommand itemsCommand = new ItemsCommand(this);
    private MobsCommand mobsCommand = new MobsCommand(this);
    private PinsCommand pinsCommand;
    private SkillsCommand skillsCommand = new SkillsCommand(this);
    private SpawnersCommand spawnersCommand = new SpawnersCommand(this);
    private TestCommand testCommand;
    private UtilitiesCommand utilitiesCommand;

    public BaseCommand(MythicBukkit plugin) {
        super(plugin);

        this.pinsCommand = new PinsCommand(this);
        this.testCommand = new TestCommand(this);
        this.utilitiesCommand = new UtilitiesCommand(this);

        // The objects stored in the fields are the ones passed here, so each getter returns the
        // instance that actually handles its subcommand. The other subcommands are created inline
        // and are not kept.
        addSubCommands(
                new InfoCommand(this),
                new ReloadCommand(this),
                new SaveCommand(this),
                new DebugCommand(this),
                new SignalCommand(this),
                new EggsCommand(this),
                new MenuCommand(this),
                new VersionCommand(this),
                new DialogsCommand(this),
                new CameraCommand(this),
                this.itemsCommand,
                this.mobsCommand,
                this.spawnersCommand,
                this.skillsCommand,
                this.pinsCommand,
                this.testCommand,
                this.utilitiesCommand);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The args are ignored, so every sender gets the same listing. Each line is parsed with
        // Text.parse on every call and sent between the shared header and footer.
        CommandHelper.sendCommandMessage(sender,
                new Component[]{Text.parse("&e/mm &fmobs &7► &7&o生物相关命令"),
                        Text.parse("&e/mm &fitems &7► &7&o物品相关命令"),
                        Text.parse("&e/mm &fskills &7► &7&o技能相关命令"),
                        Text.parse("&e/mm &fspawners &7► &7&o刷怪笼相关命令"),
                        Text.parse("&e/mm &futility &7► &7&o实用工具命令"),
                        Text.parse("&e/mm &fpins &7► &7&o锚点管理命令"),
                        Text.parse("&e/mm &ftest &7► &7&o测试与调试工具"),
                        Text.parse("&e/mm &feggs &7► &7&o怪物蛋管理"),
                        Text.parse("&e/mm &fsignal &6[mob] &6[信号] &7► &7&o向生物发送信号"),
                        Text.parse("&e/mm &fsave &7► &7&o手动保存所有数据"),
                        Text.parse("&e/mm &finfo &7► &7&o查看插件信息"),
                        Text.parse("&e/mm &amenu &7► &7&o打开主菜单"),
                        Text.parse("&e/mm &areload &7► &7&o重载所有配置文件与生物"),
                        Text.parse("&e/mm &adebug &6[level] &7► &7&o启用控制台调试输出"),
                        Text.parse("&e/mm &aversion &7► &7&o查看插件版本信息")});
        // Reports the command as handled whatever the arguments were.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.base";
    }

    @Override
    public boolean isConsoleFriendly() {
        // Returning true lets the root run from the console as well, since the help listing needs
        // nothing specific to a player.
        return true;
    }

    /**
     * These getters return the instances created during construction, so all seven are non-null
     * once the constructor finishes.
     */
    public ItemsCommand getItemsCommand() {
        return itemsCommand;
    }

    public MobsCommand getMobsCommand() {
        return mobsCommand;
    }

    public PinsCommand getPinsCommand() {
        return pinsCommand;
    }

    public SkillsCommand getSkillsCommand() {
        return skillsCommand;
    }

    public SpawnersCommand getSpawnersCommand() {
        return spawnersCommand;
    }

    public TestCommand getTestCommand() {
        return testCommand;
    }

    public UtilitiesCommand getUtilitiesCommand() {
        return utilitiesCommand;
    }
}
