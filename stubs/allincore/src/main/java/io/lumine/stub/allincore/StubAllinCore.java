// Stand-in for the AllinCore plugin: AllinCore's part and no more, its ActionApi. Each player's action invulnerability
// frames are kept in memory with the tick they end on; its line `allin iframe <player> <ticks>` puts a player in frames
// for that many ticks.
package io.lumine.stub.allincore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import top.wcpe.allincore.api.server.action.ActionApi;

public class StubAllinCore extends JavaPlugin implements ActionApi {

    private final Map<UUID, Integer> iframeEnds = new ConcurrentHashMap<>();

    @Override
    public boolean isInIframe(UUID player) {
        Integer end = iframeEnds.get(player);
        return end != null && getServer().getCurrentTick() < end;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("iframe")) {
            return false;
        }
        Player player = getServer().getPlayerExact(args[1]);
        iframeEnds.put(player.getUniqueId(), getServer().getCurrentTick() + Integer.parseInt(args[2]));
        sender.sendMessage(player.getName() + " is in action invulnerability frames for " + args[2] + " ticks");
        return true;
    }
}
