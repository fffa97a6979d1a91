/*
 * Reads a clickable menu icon from a config node: an item plus optional click settings (command,
 * sound, volume, pitch, run-as rules and close after click). compute reads every sub-property from
 * the same section up front. It then builds an IconBuilder whose click handler captures those
 * values. The item shares this property's node, while the other settings sit under child keys such
 * as "Click.Command".
 */
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyType;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class IconProp<T> extends PropertyType<IconBuilder<T>> {

	private IconBuilder<T> defaultValue;

	private ItemProp ITEM;
	private BooleanProp HIDE_FLAGS;
	private StringProp CLICK_COMMAND;
	private BooleanProp CLICK_COMMAND_AS_PLAYER;
	private BooleanProp CLICK_COMMAND_AS_OP;
	private StringProp CLICK_SOUND;
	private DoubleProp CLICK_VOLUME;
	private DoubleProp CLICK_PITCH;
	private BooleanProp CLICK_CLOSE;

	public IconProp(LuminePlugin plugin, Object file, String node) {
		super(plugin, file, node);
		this.ITEM = new ItemProp(plugin, file, node);
		this.HIDE_FLAGS = new BooleanProp(plugin, file, node + ".HideFlags", true);
		this.CLICK_COMMAND = new StringProp(plugin, file, node + ".Click.Command", null);
		this.CLICK_COMMAND_AS_PLAYER = new BooleanProp(plugin, file, node + ".Click.CommandAsPlayer", false);
		this.CLICK_COMMAND_AS_OP = new BooleanProp(plugin, file, node + ".Click.CommandASOp", false);
		this.CLICK_SOUND = new StringProp(plugin, file, node + ".Click.Sound", null);
		this.CLICK_VOLUME = new DoubleProp(plugin, file, node + ".Click.Volume", 1.0D);
		this.CLICK_PITCH = new DoubleProp(plugin, file, node + ".Click.Pitch", 1.0D);
		this.CLICK_CLOSE = new BooleanProp(plugin, file, node + ".Click.ThenClose", false);
		// Used when no section is given; the four-argument constructor replaces it after this
		// constructor has built the sub-properties.
		this.defaultValue = IconBuilder.<T>create().name("UNSET").material(Material.PAPER);
	}

	public IconProp(LuminePlugin plugin, Object file, String node, IconBuilder<T> defaultValue) {
		this(plugin, file, node);
		this.defaultValue = defaultValue;
	}

	@Override
	protected IconBuilder<T> compute(ConfigurationSection section, String node) {
		if (section == null)
			return defaultValue;

		final ItemStack itemIcon = this.ITEM.get(section);
		final boolean hideFlags = this.HIDE_FLAGS.get(section);
		final String clickCommand = this.CLICK_COMMAND.get(section);
		final boolean clickAsPlayer = this.CLICK_COMMAND_AS_PLAYER.get(section);
		final boolean clickAsOp = this.CLICK_COMMAND_AS_OP.get(section);
		final String clickSound = this.CLICK_SOUND.get(section);
		final double clickVolume = this.CLICK_VOLUME.get(section);
		final double clickPitch = this.CLICK_PITCH.get(section);
		final boolean clickThenClose = this.CLICK_CLOSE.get(section);

		final IconBuilder<T> builder = IconBuilder.create();
		builder.itemStack(itemIcon);

		// HideFlags defaults to true here, unlike ItemProp's own HideFlags, which defaults to
		// false.
		if (hideFlags) {
			builder.hideFlags();
		} else {
			builder.hideFlags(false);
		}

		// With no command set, no click handler is attached, so Sound and ThenClose have no effect
		// either.
		if (clickCommand != null) {
			builder.click((impl, player) -> {
				if (clickSound != null)
					player.playSound(player.getLocation(), clickSound, (float) clickVolume, (float) clickPitch);

				// "<player.name>" and "<player.uuid>" are replaced on each click, so the same
				// command text serves every player.
				String command = clickCommand;
				command = command.replace("<player.name>", player.getName());
				command = command.replace("<player.uuid>", player.getUniqueId().toString());

				if (clickAsPlayer) {
					if (clickAsOp) {
						// grant op only for the duration of the command
						boolean op = player.isOp();
						player.setOp(true);
						try {
							player.performCommand(command);
						} finally {
							player.setOp(op);
						}
					} else {
						player.performCommand(command);
					}
				} else {
					// Without CommandAsPlayer the command runs as the console sender, and
					// CommandASOp has no effect.
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
				}

				// The inventory closes only after the command has run.
				if (clickThenClose) {
					player.closeInventory();
				}
			});
		}
		return builder;
	}

	@Override
	public void set(String holder, IconBuilder<T> value) {
		if (config == null)
			return;
	}

	@Override
	public IconBuilder<T> getDefaultValue() {
		return this.defaultValue;
	}

}
