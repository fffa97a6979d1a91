// Stand-in for the LibsDisguises plugin: a plugin that is present and enabled, so that others hook into it; its API
// (DisguiseAPI) keeps the disguises. Its console line `disguises` lists each disguised entity with its disguise.
package io.lumine.stub.libsdisguises;

import me.libraryaddict.disguise.DisguiseAPI;
import me.libraryaddict.disguise.disguisetypes.Disguise;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

public class StubLibsDisguises extends JavaPlugin {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        int count = 0;
        for (World world : getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                Disguise disguise = DisguiseAPI.getDisguise(entity);
                if (disguise != null) {
                    String name = disguise.getWatcher().getCustomName();
                    sender.sendMessage(entity.getType() + " " + entity.getName() + " is disguised as " + disguise.getType()
                            + (name == null ? "" : " named '" + name + "'"));
                    count++;
                }
            }
        }
        sender.sendMessage(count + " disguised");
        return true;
    }
}
