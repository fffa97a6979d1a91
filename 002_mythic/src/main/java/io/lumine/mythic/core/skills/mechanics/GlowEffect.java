/*
 * Makes a target entity glow in a chosen color for a chosen audience of players. With a zero
 * duration the glow is set directly; otherwise an aura tracker switches it on at start and off at
 * stop. On servers at 1.18.2 or later it uses the plugin's glow manager, and on older ones it uses
 * GlowAPI with a player list. The audience is resolved once per cast, and the tracker reuses that
 * same collection for start, merge and stop.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.glow.GlowColor;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.utils.annotations.MythicField;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.inventivetalent.glow.GlowAPI;

@MythicMechanic(
        author = "Mechwright",
        name = "effect:glow",
        aliases = {"glow", "e:glow"},
        description = "Makes the target entity glow",
        deprecated = true)
public class GlowEffect extends Aura implements ITargetedEntitySkill {

    protected SkillAudience audience;
    @MythicField(name = "color", aliases = "c", description = "The color to set", defValue = "WHITE")
    protected GlowColor color;

    public GlowEffect(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // The aura name defaults to #glowing when none of auraname, buffname or debuffname is set.
        this.auraName = Optional.ofNullable(mlc.getPlaceholderString(new String[]{"auraname" ,"buffname" , "debuffname"}, "#glowing"));

        // The audience defaults to nearby.
        this.audience = mlc.getAudience("audience", "nearby");

        String color = mlc.getString(new String[]{"color", "c"}, "WHITE");
        // The color name is upper-cased before the lookup, so red and RED both give the RED
        // constant; an unknown name logs a config error.
        try {
            this.color = GlowColor.valueOf(color.toUpperCase());
        } catch (Exception | Error exception) {
            MythicLogger.errorMechanicConfig(this, mlc, "The 'color' attribute must be a valid ChatColor. see https://hub.spigotmc.org/javadocs/bukkit/org/bukkit/ChatColor.html");
        }

        // Charges and stacks are fixed at one and merging is enabled, overriding whatever the line
        // configured. On a merge, Tracker.merge below re-applies only the incoming color.
        this.charges = PlaceholderInt.of("1");
        this.maxStacks = PlaceholderInt.of("1");
        this.mergeAll = true;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        Collection<AbstractPlayer> audience = this.audience.get(data, target);

        // A zero duration sets the glow without a tracker, so nothing in this class turns it off
        // later.
        if (duration.get(data, target).getTicks() == 0) {

            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
                getPlugin().getGlowManager().setColor(target, this.color, audience);
                getPlugin().getGlowManager().setGlowing(target, true, audience);
            }
            else {
                List<Player> players = audience.stream().map(BukkitAdapter::adapt).toList();
                // GlowAPI's color is looked up by the GlowColor constant name, so both enums need
                // matching names or valueOf throws.
                GlowAPI.setGlowing(BukkitAdapter.adapt(target), GlowAPI.Color.valueOf(color.toString()), players);
            }
            return SkillResult.SUCCESS;
        }
        new GlowEffect.Tracker(target, data, color, audience);

        return SkillResult.SUCCESS;
    }

    // Tracks one timed glow on one entity. The constructor calls start() itself, so callers only
    // need to construct it.
    private class Tracker extends AuraTracker {

        final Collection<AbstractPlayer> audience;
        final GlowColor color;

        public Tracker(AbstractEntity entity, SkillMetadata data, GlowColor color, Collection<AbstractPlayer> audience) {
            super(entity, data);
            this.audience = audience;
            this.color = color;
            this.start();
        }

        @Override
        public void auraStart() {
            super.auraStart();

            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
                getPlugin().getGlowManager().setColor(entity.get(), this.color, audience);
                getPlugin().getGlowManager().setGlowing(entity.get(), true, audience);
            }
            else {
                List<Player> players = audience.stream().map(BukkitAdapter::adapt).toList();
                GlowAPI.setGlowing(BukkitAdapter.adapt(entity.get()), GlowAPI.Color.valueOf(color.toString()), players);
            }
        }

        @Override
        public void merge(AuraTracker tracker) {
            super.merge(tracker);
            if (tracker instanceof  GlowEffect.Tracker thisTracker) {
                // Only the color changes on a merge; the audience stays the one this tracker
                // captured.
                getPlugin().getGlowManager().setColor(entity.get(), thisTracker.color, audience);
            }
        }

        @Override
        public void auraStop() {
            super.auraStop();

            // Glowing is switched off for the same audience it was switched on for; the color is
            // left as it was.
            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
                getPlugin().getGlowManager().setGlowing(entity.get(), false, audience);
            }
            else {
                List<Player> players = audience.stream().map(BukkitAdapter::adapt).toList();
                GlowAPI.setGlowing(BukkitAdapter.adapt(entity.get()), false, players);
            }
        }
    }
}
