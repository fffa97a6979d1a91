package io.lumine.mythic.bukkit.utils.holograms;

import com.google.common.base.Preconditions;

import io.lumine.mythic.bukkit.utils.serialize.Position;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

/**
 * Draws each hologram line as the name of an invisible marker armor stand, one below the other.
 */
public class BukkitHologramFactory implements HologramFactory {

	@Override
	public Hologram newHologram(Position position, List<String> lines) {
		return new BukkitHologram(position, lines);
	}

	private static final class BukkitHologram implements Hologram {

		/**
		 * Vertical distance between two lines, in blocks.
		 */
		private static final double LINE_SPACING = 0.25D;

		private final Position position;
		private final List<String> lines;
		private final List<ArmorStand> spawned = new ArrayList<>();

		private BukkitHologram(Position position, List<String> lines) {
			Preconditions.checkNotNull(position, "position");
			Preconditions.checkNotNull(lines, "lines");
			this.position = position;
			// Copied, so that changes to the caller's list afterwards do not alter the lines.
			this.lines = new ArrayList<>(lines);
		}

		/**
		 * The first line stands at the position and each further line LINE_SPACING lower. Colour
		 * codes written with '&' are translated.
		 */
		@Override
		public void spawn() {
			// Already shown; spawning again would draw every line twice.
			if (!this.spawned.isEmpty()) {
				return;
			}
			Location location = this.position.toLocation();
			// An unloaded world gives no World, and spawning would fail.
			Preconditions.checkState(location.getWorld() != null, "World " + this.position.getWorld() + " is not loaded");
			for (String line : this.lines) {
				ArmorStand stand = location.getWorld().spawn(location, ArmorStand.class);
				stand.setVisible(false);
				// A marker stand has no hitbox, so it is not hit and does not block clicks.
				stand.setMarker(true);
				stand.setGravity(false);
				stand.setInvulnerable(true);
				// Not persistent, so the stands are not saved with the chunk and left behind after
				// a restart.
				stand.setPersistent(false);
				stand.setCustomName(ChatColor.translateAlternateColorCodes('&', line));
				stand.setCustomNameVisible(true);
				this.spawned.add(stand);
				// Cloned so the Location used for the stand just spawned is not shifted. Y 64.0
				// gives 63.75, then 63.5.
				location = location.clone().subtract(0, LINE_SPACING, 0);
			}
		}

		@Override
		public void despawn() {
			for (ArmorStand stand : this.spawned) {
				stand.remove();
			}
			// Cleared so that a later spawn() draws the lines again.
			this.spawned.clear();
		}

		@Override
		public void close() {
			despawn();
		}
	}
}
