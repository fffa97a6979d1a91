/*
 * Prebuilds one Bukkit firework effect from a type name, colour lists and flicker and trail flags.
 * Each launch then spawns a rocket at the given location carrying that effect. The flight duration
 * becomes the rocket's power, and a duration of zero makes the rocket explode at once.
 */
package io.lumine.mythic.bukkit.adapters;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractFirework;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.volatilecode.VolatileEntityType;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.awt.Color;
import java.util.Collection;

import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class BukkitFirework extends AbstractFirework {
    private String type;
    private int flightDuration;
    private Collection<Color> colors = Lists.newArrayList();
    private Collection<Color> fadeColors = Lists.newArrayList();
    private boolean flicker;
    private boolean trail;
    private FireworkEffect effect;

    public BukkitFirework(String type, int duration, Collection<Color> colors, Collection<Color> fadeColors, boolean flicker, boolean trail) {
        this.type = type;
        this.flightDuration = duration;
        this.colors = colors;
        this.fadeColors = fadeColors;
        this.flicker = flicker;
        this.trail = trail;
        // The type name is upper-cased into a FireworkEffect.Type, so "ball_large" selects
        // BALL_LARGE. A name outside that enum throws IllegalArgumentException from valueOf, and
        // construction fails.
        FireworkEffect.Builder builder = FireworkEffect.builder().with(FireworkEffect.Type.valueOf(type.toUpperCase())).flicker(flicker).trail(trail);
        for (Color c : colors) {
            // Copies only red, green and blue from the AWT colour into a Bukkit colour, so any
            // alpha value is dropped.
            builder.withColor(org.bukkit.Color.fromRGB(c.getRed(), c.getGreen(), c.getBlue()));
        }

        for (Color c : fadeColors) {
            builder.withFade(org.bukkit.Color.fromRGB(c.getRed(), c.getGreen(), c.getBlue()));
        }

        this.effect = builder.build();
    }

    @Override
    public void launch(SkillMetadata data, AbstractLocation location) {
        Location loc = BukkitAdapter.adapt(location);

        Firework firework = (Firework) loc.getWorld().spawnEntity(loc, VolatileEntityType.FIREWORK_ROCKET);

        FireworkMeta meta = firework.getFireworkMeta();
        // The same flight duration sets the power of every rocket this instance launches.
        meta.setPower(flightDuration);
        meta.addEffect(effect);
        // The meta has to be written back, because edits to the fetched meta do not reach the
        // entity on their own.
        firework.setFireworkMeta(meta);

        if (flightDuration == 0) {
            // With a duration of zero, the rocket detonates right after spawning instead of
            // flying.
            firework.detonate();
        }


    }
}
