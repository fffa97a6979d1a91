/*
 * A test command that lowers the threat the living entity the player is looking at holds toward
 * that player. The amount is 100 unless a numeric first argument is given. It reports success or
 * failure from the API helper's boolean result.
 */
package io.lumine.mythic.bukkit.commands.test;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.core.utils.MythicUtil;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class ReduceThreatCommand extends Command<MythicBukkit> {
	public ReduceThreatCommand(Command<MythicBukkit> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		// The cast relies on the sender being a player, which matches isConsoleFriendly returning
		// false.
		Player player = (Player)sender;
		LivingEntity target = MythicUtil.getTargetedEntity(player);
		// With no argument the default is used; "reducethreat 25" parses to 25.0.
		double amount = 100;
		if (args.length > 0) {
			try {
				amount = Double.valueOf(args[0]);
			} catch (Exception ex) {
				// After this error message the method does not return, so amount keeps 100.
				CommandHelper.sendError(sender, "数量必须是数字。");
			}
		}

		// The targeted entity, the player and the amount all go to the API helper, and its true or
		// false result picks which message is sent.
		if (MythicBukkit.inst().getAPIHelper().reduceThreat(target, player, amount)) {
			CommandHelper.sendSuccess(sender, "已降低目标生物 &a" + amount + "&b。");
		} else {
			CommandHelper.sendError(sender, "降低目标生物仇恨失败。");
		}

		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return null;
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.test.reducethreat";
	}

	@Override
	public boolean isConsoleFriendly() {
		return false;
	}

	@Override
	public String getName() {
		return "reducethreat";
	}
}
