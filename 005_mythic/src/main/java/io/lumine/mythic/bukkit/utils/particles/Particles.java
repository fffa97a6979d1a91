/*
 * Draws particle shapes for one player: the border of a region at the player's own height, the
 * outer shell of a region, the twelve edges of a region's box, and straight lines between two
 * points. The region methods step one block at a time from the region's min to its max and emit
 * only the points on the boundary. drawOutline3D builds the six remaining box corners and passes
 * each edge to drawLine, which spreads points at least one block apart along the segment. Each
 * point is handed to the builder's send together with the player.
 */
package io.lumine.mythic.bukkit.utils.particles;

import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.serialize.Position;
import io.lumine.mythic.bukkit.utils.serialize.Region;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public final class Particles {

    /**
     * Region Y is ignored: every particle uses the player's current Y and is centred in its block
     * with +0.5 on X and Z.
     */
    public static final void drawRegion2D(Player to, Region region, ParticleBuilder particle) {
        double minX = region.getMin().getX();
        double minZ = region.getMin().getZ();
        double maxX = region.getMax().getX();
        double maxZ = region.getMax().getZ();
        for (double x = minX; x <= maxX; x++) {
            for (double z = minZ; z <= maxZ; z++) {
                // Only border cells are drawn. For min 0 and max 2 on both axes there are nine
                // cells; only (1,1) is skipped, so eight particles are sent.
                if (x == minX || x == maxX || z == minZ || z == maxZ) {
                    particle.send(to, new Location(to.getWorld(), x + 0.5, to.getLocation().getY(), z + 0.5));
                }
            }
        }
    }

    public static final void drawRegion3D(Player to, Region region, ParticleBuilder particle) {
        // Bounds move half a block up to each block's centre, so that -3 becomes -2.5 and 3 becomes 3.5.
        double minX = region.getMin().getX() + 0.5;
        double minZ = region.getMin().getZ() + 0.5;
        double minY = region.getMin().getY() + 0.5;
        double maxX = region.getMax().getX() + 0.5;
        double maxZ = region.getMax().getZ() + 0.5;
        double maxY = region.getMax().getY() + 0.5;
        for (double x = minX; x <= maxX; x++) {
            for (double z = minZ; z <= maxZ; z++) {
                for (double y = minY; y <= maxY; y++) {
                    // A point on any of the six faces is drawn. For a 3x3x3 region, 26 of the 27
                    // points are sent and only the centre is skipped.
                    if (x == minX || x == maxX || z == minZ || z == maxZ || y == minY || y == maxY) {
                        particle.send(to, new Location(to.getWorld(), x, y, z));
                    }
                }
            }
        }
    }

    public static final void drawOutline3D(Player to, Region region, ParticleBuilder particle) {
        Position min = region.getMin();
        Position max = region.getMax();
        // b2, b3 and b4 are the other bottom corners at min Y, and t2, t3 and t4 are the other top
        // corners at max Y, all in the player's world.
        Position b2 = Position.of(max.getX(), min.getY(), min.getZ(), to.getWorld());
        Position b3 = Position.of(min.getX(), min.getY(), max.getZ(), to.getWorld());
        Position b4 = Position.of(max.getX(), min.getY(), max.getZ(), to.getWorld());
        Position t2 = Position.of(max.getX(), max.getY(), min.getZ(), to.getWorld());
        Position t3 = Position.of(min.getX(), max.getY(), max.getZ(), to.getWorld());
        Position t4 = Position.of(min.getX(), max.getY(), min.getZ(), to.getWorld());

        // Lower Square
        Particles.drawLine(to, min, b2, particle);
        Particles.drawLine(to, min, b3, particle);
        Particles.drawLine(to, b4, b2, particle);
        Particles.drawLine(to, b4, b3, particle);

        // Top -> Bottom
        Particles.drawLine(to, min, t4, particle);
        Particles.drawLine(to, b2, t2, particle);
        Particles.drawLine(to, b3, t3, particle);
        Particles.drawLine(to, b4, max, particle);

        // Top Square
        Particles.drawLine(to, max, t2, particle);
        Particles.drawLine(to, max, t3, particle);
        Particles.drawLine(to, t4, t2, particle);
        Particles.drawLine(to, t4, t3, particle);
    }

    /**
     * Converts both positions to Bukkit locations and uses the Location overload.
     */
    public static final void drawLine(Player to, Position pos1, Position pos2, ParticleBuilder particle) {
        drawLine(to, pos1.toLocation(), pos2.toLocation(), particle);
    }

    public static final void drawLine(Player to, Location pos1, Location pos2, ParticleBuilder particle) {
        // Nothing is drawn across worlds, because Location.distance throws when the two worlds
        // differ.
        if (!pos1.getWorld().equals(pos2.getWorld())) {
            return;
        }

        double distance = pos1.distance(pos2);
        int points = Numbers.floor(distance);
        // points is floored, so gap is at least one block and both ends are included. At distance
        // 5.5 this gives points 5, gap 1.1 and six particles at 0, 1.1 … 5.5. Below one block
        // points is 0, so the loop sends only pos1.
        double gap = distance / (double) points;

        // The vector points from pos2 to pos1, so subtracting it in the loop walks from pos1
        // toward pos2.
        Vector add = pos1.toVector().subtract(pos2.toVector()).normalize().multiply(gap);
        // Location.subtract changes the location in place, so the clone keeps the caller's pos1
        // unchanged.
        Location start = pos1.clone();
        for (int i = 0; i <= points; i++) {
            particle.send(to, start);
            start = start.subtract(add);
        }
    }
}
