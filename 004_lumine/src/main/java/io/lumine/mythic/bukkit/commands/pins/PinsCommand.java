/*
 * Groups the pin and region subcommands under the name pins, with aliases pin and p. All of them
 * share the mythicmobs.command.pins permission. The constructor taking the plugin registers the
 * full set, including the region commands, while the constructor taking a parent command registers
 * a smaller set without them. Invoking the group on its own does nothing, and onCommand just
 * reports the command as handled.
 */
package io.lumine.mythic.bukkit.commands.pins;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.commands.Command;

import java.util.List;

import org.bukkit.command.CommandSender;

public class PinsCommand extends Command<MythicBukkit> {

	public PinsCommand(MythicBukkit parent) {
		super(parent);
		this.addSubCommands(
			new AddPinCommand(this),
			new AddRegionCommand(this),
			new RemovePinCommand(this),
			new RemoveRegionCommand(this),
			new RedefineRegionCommand(this),
			new ListPinsCommand(this),
			new ListRegionsCommand(this),
			new MovePinCommand(this),
			new SwapPinCommand(this),
			new ToggleViewingPinsCommand(this),
			new WandCommand(this),
			new TeleportCommand(this)
		);
	}

	/**
	 * Nested form: registers eight subcommands and leaves out adding, removing, redefining and
	 * listing regions.
	 */
	@SuppressWarnings("unchecked")
	public PinsCommand(Command<MythicBukkit> parent) {
		super(parent);
		this.addSubCommands(
			new AddPinCommand(this),
			new RemovePinCommand(this),
			new ListPinsCommand(this),
			new MovePinCommand(this),
			new SwapPinCommand(this),
			new ToggleViewingPinsCommand(this),
			new WandCommand(this),
			new TeleportCommand(this)
			);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args) {
		return null;
	}

	@Override
	public String getPermissionNode() {
		return "mythicmobs.command.pins";
	}

	@Override
	public boolean isConsoleFriendly() {
		return true;
	}

	@Override
	public String getName() {
		return "pins";
	}

	@Override
	public String[] getAliases() {
		return new String[] { "pin", "p" };
	}

}
