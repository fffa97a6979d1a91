/*
 * Handles the reload subcommand and refuses to start while a reload is already underway. It fires
 * a pre-reload event, pauses the plugin clock and lets registered placeholder parsers be accepted,
 * then reloads configuration. The work runs in two parts, either both on the calling thread or
 * with the configuration part on an async task and the rest handed back to the sync scheduler. The
 * second part refreshes live mobs and player stats, restarts the clock and fires the reloaded
 * events. Once the clock's post-reload callback runs, finishReload reports totals and timing
 * hotspots, while any thrown Error or Exception goes to failReload, which clears the busy flag and
 * restarts the clock.
 */
package io.lumine.mythic.bukkit.commands;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicPostReloadedEvent;
import io.lumine.mythic.bukkit.events.MythicPreReloadEvent;
import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.logging.ConsoleColor;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.config.ReloadState;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.utils.Timing;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

public class ReloadCommand extends Command<MythicBukkit> {
    /**
     * Busy flag shared by every path. It is set just before work starts and cleared only in
     * finishReload or failReload, so in async mode it stays true after onCommand has returned,
     * until the scheduled parts finish.
     */
    boolean reloading = false;

    public ReloadCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (reloading) {
            sendReloadBusy(sender);
            return true;
        }

        boolean optSync = true;
        // Only a leading dash argument is treated as an option. Any option starting with "-a"
        // selects the async path, while other dash options are simply dropped and keep the sync
        // default; the option is removed from args, though nothing later reads the rest.
        if (args != null && args.length > 0 && args[0].startsWith("-")) {
            if (args[0].startsWith("-a")) optSync = false;
            args = Arrays.copyOfRange(args, 1, args.length);
        }

        // The start notice goes out before the busy flag and detail suppression are set, so the
        // sender sees it even if the timing steps below fail.
        sendReloadStart(sender);
        // Paired with endCommandReloadDetailSuppression in both finishReload and failReload, so
        // each exit path ends what is begun here.
        ReloadState.beginCommandReloadDetailSuppression();
        reloading = true;
        // One timing log spans the whole reload; its sections are summed and ranked later for the
        // success cards.
        Timing.StartupLog reloadTiming = Timing.startup("重载计时");

        try {
            reloadTiming.measure("预重载事件", () -> {
                MythicPreReloadEvent event = new MythicPreReloadEvent(this.plugin);
                this.plugin.getServer().getPluginManager().callEvent(event);
            });
            // Pause the clock while reloading
            reloadTiming.measure("停用时钟", () -> getPlugin().getClock().unload());
            // Accept registered placeholder parsers while the reload is running
            getPlugin().getPlaceholderManager().setAcceptingRegisteredParsers(true);

            // In async mode the configuration reload runs on an async task, and part two is queued
            // onto the sync scheduler only after part one succeeds. onCommand returns true right
            // away, and errors from either task reach failReload through their own catch blocks,
            // since the outer try no longer covers them.
            if (!optSync) {
                // Try doing this off main thread
                Schedulers.async().run(() -> {
                    try {
                        doReloadPart1(sender, reloadTiming);

                        Schedulers.sync().run(() -> {
                            try {
                                doReloadPart2(sender, reloadTiming);
                            } catch (Error | Exception ex) {
                                failReload(sender, ex);
                            }
                        });
                    } catch (Error | Exception ex) {
                        failReload(sender, ex);
                    }
                });
            } else {
                // Do it all on main thread
                doReloadPart1(sender, reloadTiming);
                doReloadPart2(sender, reloadTiming);
            }
        } catch (Error | Exception ex) {
            // Catching Error as well as Exception means linkage or assertion failures also reset
            // the busy flag and restart the clock.
            failReload(sender, ex);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.reload";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "reload";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"r", "re"};
    }

    /**
     * Part one only reloads configuration through reloadForCommand, the one step that may be
     * placed off the main thread; sender is not used here.
     */
    private void doReloadPart1(CommandSender sender, Timing.StartupLog reloadTiming) {

        // Reload Config
        reloadTiming.measure("配置重载", () -> this.plugin.getConfiguration().reloadForCommand());
    }

    /**
     * Part two touches live mobs, players, the clock and events, so the async path runs it through
     * Schedulers.sync. Each active mob is remounted onto its spawner and type before its stat
     * registry refreshes.
     */
    private void doReloadPart2(CommandSender sender, Timing.StartupLog reloadTiming) {
        // Have mobs remount their spawners and types and refresh their stats
        reloadTiming.measure("活动生物", () -> {
            for (ActiveMob am : getPlugin().getMobManager().getActiveMobs()) {
                am.remountSpawner();
                am.remountType();
                am.getStatRegistry().refresh();
            }
        });

        // Refresh the stats of all known players
        reloadTiming.measure("玩家数据", () -> {
            for (PlayerData profile : getPlugin().getPlayerManager().getKnownProfiles()) {
                profile.getStatRegistry().refresh();
            }
        });

        // Reload clock
        reloadTiming.measure("时钟恢复", () -> getPlugin().getClock().load(getPlugin()));

        // Order matters: MythicReloadedEvent is fired and handled by listeners before
        // MythicPostReloadedEvent is fired.
        reloadTiming.measure("重载事件", () -> {
            Event event = new MythicReloadedEvent(this.plugin);
            this.plugin.getServer().getPluginManager().callEvent(event);

            // Fire the post reloaded event after the reloaded event
            Event postEvent = new MythicPostReloadedEvent(this.plugin);
            this.plugin.getServer().getPluginManager().callEvent(postEvent);
        });

        // The post-processing section is opened here but closed inside the clock's callback, so
        // its timing covers the wait until runPostReload invokes the callback. finishReload, and
        // with it the busy flag reset, happens only then.
        Timing.StartupLog.Section postReload = reloadTiming.begin("后置处理");
        getPlugin().getClock().runPostReload(() -> {
            postReload.end();
            finishReload(sender, reloadTiming);
        });
    }

    /**
     * Success-path counterpart of failReload: it undoes the suppression and parser acceptance
     * begun in onCommand and clears the busy flag before reporting. Counts are read after the
     * reload, so they reflect the reloaded managers.
     */
    private void finishReload(CommandSender sender, Timing.StartupLog reloadTiming) {
        ReloadState.endCommandReloadDetailSuppression();
        getPlugin().getPlaceholderManager().setAcceptingRegisteredParsers(false);
        reloading = false;

        ReloadStats stats = getReloadStats();
        // Asks for up to three grouped entries, passing 1_000_000 nanoseconds, one millisecond, as
        // the second argument. An empty result is shown as the no-hotspot text by the summary
        // builders.
        List<Timing.StartupLog.TimingEntry> hotspots = reloadTiming.getTopGroupedEntries(3, 1_000_000L);
        // Non-console senders get a chat card; the console card is logged for every sender, so a
        // player's reload also leaves a record in the log.
        if (!isConsoleSender(sender)) {
            sendChatSuccessCard(sender, reloadTiming, stats, hotspots);
        }
        logConsoleSuccessCard(reloadTiming, stats, hotspots);
    }

    private void failReload(CommandSender sender, Throwable throwable) {
        ReloadState.endCommandReloadDetailSuppression();
        sendReloadFailure(sender);
        // The stack trace is printed to standard error, while the short failure card tells the
        // sender to look at the console.
        throwable.printStackTrace();
        getPlugin().getPlaceholderManager().setAcceptingRegisteredParsers(false);
        reloading = false;
        // Restart the clock that was paused for the reload; unloading first keeps a clock that
        // was already running from being started twice
        Schedulers.sync().run(() -> {
            getPlugin().getClock().unload();
            getPlugin().getClock().load(getPlugin());
        });
    }

    private void sendReloadStart(CommandSender sender) {
        if (!isConsoleSender(sender)) {
            sendChatStatusCard(sender, "↻", "gold", "正在重载 Mythic…",
                    "配置、技能、生物与生成数据将重新载入");
        }
        logConsoleStatusCard("↻", ConsoleColor.YELLOW, "正在重载 Mythic…",
                "配置、技能、生物与生成数据将重新载入");
    }

    /**
     * Unlike the start and failure notices, the busy notice goes to only one place: chat for
     * players, the console for the console sender.
     */
    private void sendReloadBusy(CommandSender sender) {
        if (!isConsoleSender(sender)) {
            sendChatStatusCard(sender, "↻", "gold", "重载已在进行中",
                    "请等待当前任务完成后再试");
            return;
        }
        logConsoleStatusCard("↻", ConsoleColor.YELLOW, "重载已在进行中",
                "请等待当前任务完成后再试");
    }

    private void sendReloadFailure(CommandSender sender) {
        if (!isConsoleSender(sender)) {
            sendChatStatusCard(sender, "✗", "red", "Mythic 重载失败",
                    "请查看控制台异常堆栈");
        }
        logConsoleStatusCard(String.valueOf(ConsoleColor.ERROR_MARK), ConsoleColor.RED, "Mythic 重载失败",
                "请查看控制台异常堆栈");
    }

    private void sendChatSuccessCard(CommandSender sender, Timing.StartupLog reloadTiming, ReloadStats stats, List<Timing.StartupLog.TimingEntry> hotspots) {
        sendChatLine(sender, buildChatCardLine("╭─", "<green>✓</green> <white>Mythic 重载完成</white>"));
        sendChatLine(sender, buildChatCardLine("├─", "<gold>总耗时</gold> <dark_gray>·</dark_gray> <aqua>" + formatDuration(reloadTiming.getTotalNanos()) + "</aqua>"));
        sendChatLine(sender, buildChatCardLine("├─", "<gold>加载统计</gold>"));
        sendChatLine(sender, buildChatCardLine("│  ·", buildChatMetric("生物", stats.mobs)));
        sendChatLine(sender, buildChatCardLine("│  ·", buildChatMetric("技能", stats.skills)));
        sendChatLine(sender, buildChatCardLine("│  ·", buildChatMetric("物品", stats.items)));
        sendChatLine(sender, buildChatCardLine("├─", "<gold>生成统计</gold>"));
        sendChatLine(sender, buildChatCardLine("│  ·", buildChatMetric("刷怪笼", stats.spawners)));
        sendChatLine(sender, buildChatCardLine("│  ·", buildChatMetric("掉落表", stats.dropTables)));
        sendChatLine(sender, buildChatCardLine("│  ·", buildChatMetric("随机生成", stats.randomSpawns)));
        sendChatLine(sender, buildChatCardLine("╰─", "<gold>热点摘要</gold> <dark_gray>·</dark_gray> " + buildChatHotspotsSummary(hotspots)));
    }

    private void logConsoleSuccessCard(Timing.StartupLog reloadTiming, ReloadStats stats, List<Timing.StartupLog.TimingEntry> hotspots) {
        MythicLogger.log(buildConsoleCardLine("╭─", "" + ConsoleColor.GREEN + ConsoleColor.CHECK_MARK + ConsoleColor.WHITE + " Mythic 重载完成"));
        MythicLogger.log(buildConsoleCardLine("├─", ConsoleColor.YELLOW + "总耗时" + ConsoleColor.WHITE + " · " + ConsoleColor.CYAN + formatDuration(reloadTiming.getTotalNanos())));
        MythicLogger.log(buildConsoleCardLine("├─", ConsoleColor.YELLOW + "加载统计"));
        MythicLogger.log(buildConsoleCardLine("│  ·", buildConsoleMetric("生物", stats.mobs)));
        MythicLogger.log(buildConsoleCardLine("│  ·", buildConsoleMetric("技能", stats.skills)));
        MythicLogger.log(buildConsoleCardLine("│  ·", buildConsoleMetric("物品", stats.items)));
        MythicLogger.log(buildConsoleCardLine("├─", ConsoleColor.YELLOW + "生成统计"));
        MythicLogger.log(buildConsoleCardLine("│  ·", buildConsoleMetric("刷怪笼", stats.spawners)));
        MythicLogger.log(buildConsoleCardLine("│  ·", buildConsoleMetric("掉落表", stats.dropTables)));
        MythicLogger.log(buildConsoleCardLine("│  ·", buildConsoleMetric("随机生成", stats.randomSpawns)));
        MythicLogger.log(buildConsoleCardLine("╰─", ConsoleColor.YELLOW + "热点摘要" + ConsoleColor.WHITE + " · " + buildConsoleHotspotsSummary(hotspots)));
    }

    private void sendChatStatusCard(CommandSender sender, String icon, String iconColor, String title, String detail) {
        sendChatLine(sender, buildChatCardLine("╭─", "<" + iconColor + ">" + icon + "</" + iconColor + "> <white>" + title + "</white>"));
        sendChatLine(sender, buildChatCardLine("╰─", "<gray>" + detail + "</gray>"));
    }

    private void logConsoleStatusCard(String icon, ConsoleColor iconColor, String title, String detail) {
        MythicLogger.log(buildConsoleCardLine("╭─", ((iconColor + icon + ConsoleColor.WHITE) + " " + title)));
        MythicLogger.log(buildConsoleCardLine("╰─", ConsoleColor.WHITE + detail));
    }

    private void sendChatLine(CommandSender sender, String line) {
        // Each line is parsed from its tag markup and appended to the shared command prefix before
        // being sent.
        Text.sendMessage(sender, CommandHelper.COMMAND_PREFIX.append(Text.parse(line)));
    }

    private boolean isConsoleSender(CommandSender sender) {
        // Reference comparison with the server's console sender; any other sender, including
        // non-player ones, is treated as a chat recipient.
        return sender == this.plugin.getServer().getConsoleSender();
    }

    /**
     * Six counts, each taken from a manager's collection size, except random spawns, which come
     * from getNumberOfSpawners.
     */
    private ReloadStats getReloadStats() {
        MythicBukkit plugin = getPlugin();
        return new ReloadStats(
                plugin.getMobManager().getMobTypes().size(),
                plugin.getSkillManager().getSkills().size(),
                plugin.getItemManager().getItems().size(),
                plugin.getSpawnerManager().getSpawners().size(),
                plugin.getDropManager().getDropTables().size(),
                plugin.getRandomSpawningManager().getNumberOfSpawners()
        );
    }

    private String buildChatCardLine(String prefix, String content) {
        return "<gray>" + prefix + "</gray> " + content;
    }

    private String buildConsoleCardLine(String prefix, String content) {
        return ConsoleColor.WHITE + prefix + " " + content;
    }

    private String buildChatMetric(String label, int value) {
        return "<white>" + label + "</white> <aqua>" + value + "</aqua>";
    }

    private String buildConsoleMetric(String label, int value) {
        return ConsoleColor.WHITE + label + " " + ConsoleColor.CYAN + value;
    }

    /**
     * Joins each hotspot as label plus formatted duration, separated by a gray dot. For entries
     * labelled A at 2,000,000 ns and B at 1,500,000 ns, the text reads A 2.0ms · B 1.5ms inside
     * the color tags.
     */
    private String buildChatHotspotsSummary(List<Timing.StartupLog.TimingEntry> entries) {
        if (entries.isEmpty()) {
            return "<gray>无明显热点</gray>";
        }
        StringJoiner joiner = new StringJoiner(" <dark_gray>·</dark_gray> ");
        for (Timing.StartupLog.TimingEntry entry : entries) {
            joiner.add("<white>" + entry.getLabel() + "</white> <aqua>" + formatDuration(entry.getNanos()) + "</aqua>");
        }
        return joiner.toString();
    }

    /**
     * Console twin of the chat summary, using ConsoleColor codes in place of markup tags.
     */
    private String buildConsoleHotspotsSummary(List<Timing.StartupLog.TimingEntry> entries) {
        if (entries.isEmpty()) {
            return ConsoleColor.WHITE + "无明显热点";
        }
        StringJoiner joiner = new StringJoiner(ConsoleColor.WHITE + " · ");
        for (Timing.StartupLog.TimingEntry entry : entries) {
            joiner.add(ConsoleColor.WHITE + entry.getLabel() + " " + ConsoleColor.CYAN + formatDuration(entry.getNanos()));
        }
        return joiner.toString();
    }

    /**
     * Picks the largest fitting unit and uses Locale.ROOT, so the decimal point is always a dot.
     * For example, 1,500,000 ns gives 1.5 ms and "1.5ms"; 75,300,000,000 ns gives 75.3 s, which is
     * one minute plus 15.3 s, "1m 15.3s"; 3,725 s gives 62 minutes, so "1h 2m 5.0s".
     */
    private static String formatDuration(long nanos) {
        double millis = nanos / 1_000_000.0D;
        if (millis < 1_000.0D) {
            return String.format(Locale.ROOT, "%.1fms", millis);
        }

        double seconds = millis / 1_000.0D;
        if (seconds < 60.0D) {
            return String.format(Locale.ROOT, "%.2fs", seconds);
        }

        // Casting truncates toward zero, so remainingSeconds stays from 0 up to just under 60 for
        // positive durations.
        long minutes = (long) (seconds / 60.0D);
        double remainingSeconds = seconds - minutes * 60L;
        if (minutes < 60L) {
            return String.format(Locale.ROOT, "%dm %.1fs", minutes, remainingSeconds);
        }

        long hours = minutes / 60L;
        long remainingMinutes = minutes % 60L;
        return String.format(Locale.ROOT, "%dh %dm %.1fs", hours, remainingMinutes, remainingSeconds);
    }

    /**
     * Immutable snapshot of the counts taken in getReloadStats, read by both success cards.
     */
    private static final class ReloadStats {
        private final int mobs;
        private final int skills;
        private final int items;
        private final int spawners;
        private final int dropTables;
        private final int randomSpawns;

        private ReloadStats(int mobs, int skills, int items, int spawners, int dropTables, int randomSpawns) {
            this.mobs = mobs;
            this.skills = skills;
            this.items = items;
            this.spawners = spawners;
            this.dropTables = dropTables;
            this.randomSpawns = randomSpawns;
        }
    }

}
