/*
 * Sets the display name of the Mythic mob the player is looking at from the command text, with
 * placeholders filled in for that mob, and turns its custom nameplate on. The target must be an
 * active Mythic mob and at least one word is required, and an optional leading flag argument is
 * removed before the text is built.
 */
package io.lumine.mythic.bukkit.commands.test;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.utils.MythicUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class TestAPINameplateCommand extends Command<MythicBukkit> {

	public TestAPINameplateCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public String getName() {
		return "setname";
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.test";
	}

	@Override
	public boolean isConsoleFriendly()  {
		return false;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return null;
	}
	
	
    @Override
	public boolean onCommand(CommandSender sender, String[] args) {
		// isConsoleFriendly returns false for this command, and this cast assumes the sender is a
		// player.
		Player p = (Player)sender;
		LivingEntity l = MythicUtil.getTargetedEntity(p);
		if (l == null) {
			CommandHelper.sendError(sender,  "You must target a valid entity!");
			return true;
		}
		BukkitAdapter.adapt(l);
		if(!getPlugin().getMobManager().isActiveMob(l.getUniqueId())) {
			CommandHelper.sendError(sender,  "You must target a valid MythicMob!");
			return true;
		}
		    	
		// This check comes before flag handling, and a flag is consumed only when more words
		// follow it, so at least one word always remains for the name.
		if(args.length <1){
			CommandHelper.sendError(sender, "Input Required");
			return true;
		}
		
		boolean optAsTarget = false;
		if (args != null && args.length > 1 && args[0].startsWith("-")) {
            if (args[0].contains("t")) optAsTarget = true;
            args = Arrays.copyOfRange(args, 1, args.length);
        }

        // Each word is appended with a trailing space, so "-t Boss" gives the text "Boss ".
        String input = "";
        for (int i = 0; i < args.length; i++) {
            input = input.concat(args[i] + " ");
        }

        final PlaceholderString text = PlaceholderString.of(input);

        ActiveMob activeMob = MythicBukkit.inst().getMobManager().getMythicMobInstance(l);
        // Placeholders in the text are resolved against this mob at the time the command runs.
        activeMob.setDisplayName(text.get(activeMob));
		activeMob.setShowCustomNameplate(true);
        return true;
	}

}
