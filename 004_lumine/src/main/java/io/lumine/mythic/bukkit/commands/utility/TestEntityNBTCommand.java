/*
 * Spawns a skeleton at the sender's location, built from an SNBT entity string that carries a
 * mythicmobs:type persistent value. onCommand parses the string into an EntitySnapshot through
 * Bukkit's entity factory, then creates a new entity from that snapshot at the player's location.
 */
package io.lumine.mythic.bukkit.commands.utility;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntitySnapshot;
import org.bukkit.entity.Player;

public class TestEntityNBTCommand extends Command<MythicBukkit> {

    public TestEntityNBTCommand(Command<MythicBukkit> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The cast needs a player sender; the command is marked as not console friendly.
        final Player p = (Player) sender;
        
        String entityString = """

        {id:"minecraft:skeleton",BukkitValues:{"mythicmobs:type":"TestingDummy"}}


        """;
        // The BukkitValues compound holds persistent data container entries, so the spawned
        // skeleton carries the key mythicmobs:type with the value TestingDummy.
        final EntitySnapshot skel = Bukkit.getEntityFactory().createEntitySnapshot(entityString);
        skel.createEntity(p.getLocation());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicmobs.command.utilities.addentitynbt";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "testspawn";
    }

}
