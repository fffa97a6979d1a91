// Stand-in for the Vault plugin: Vault's part and no more. On enable it registers the in-memory economy as the
// Economy service; its console line `balance <player>` shows a player's balance.
package io.lumine.stub.vault;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class StubVault extends JavaPlugin {

    private MemoryEconomy economy;

    @Override
    public void onEnable() {
        economy = MemoryEconomy.register(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 1) {
            return false;
        }
        OfflinePlayer player = getServer().getPlayerExact(args[0]);
        if (player == null) {
            sender.sendMessage("No player " + args[0] + " is online");
            return true;
        }
        sender.sendMessage(player.getName() + " has " + String.format("%.2f", economy.getBalance(player)));
        return true;
    }
}
