/*
 * Makes the target entity glow in a chosen color, but only for the players in a configured
 * audience. A duration of zero sets the glow once, with no tracker and no later removal from this
 * class. Any other duration starts a Tracker aura whose start, merge and stop callbacks turn the
 * glow on, change its color and turn it off. On servers at 1.18.2 or later the plugin's glow
 * manager does the work, and on older servers the GlowAPI library does.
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
        author = "ExampleAuthor",
        name = "effect:glow",
        aliases = {"glow", "e:glow"},
        description = "Makes the target entity glow",
        deprecated = true)
public class GlowEffect extends Aura implements ITargetedEntitySkill {
    // Resolves to the players who see the glow. It defaults to "nearby".
    protected SkillAudience audience;

    @MythicField(
            name = "color",
            aliases = "c",
            description = "The color to set",
            defValue = "WHITE")
    protected GlowColor color;

    public GlowEffect(SkillExecutor manager, File file, String line, MythicLineConfig mlc) {
        super(manager, file, line, mlc);

        // The default aura name "#glowing" lets repeated casts on one entity share an aura unless
        // another name is configured.
        this.auraName = Optional.ofNullable(
                mlc.getPlaceholderString(new String[] {"auraname", "buffname", "debuffname"}, "#glowing"));

        this.audience = mlc.getAudience("audience", "nearby");

        String color = mlc.getString(new String[] {"color", "c"}, "WHITE");
        try {
            // Upper-casing lets "red" match RED. On an invalid name the error is logged and color
            // is left unset.
            this.color = GlowColor.valueOf(color.toUpperCase());
        } catch (Exception | Error exception) {
            MythicLogger.errorMechanicConfig(
                    this,
                    mlc,
                    "The 'color' attribute must be a valid ChatColor. see https://hub.spigotmc.org/javadocs/bukkit/org/bukkit/ChatColor.html");
        }

        // With one charge, one stack and mergeAll set, a repeated cast merges into the existing
        // tracker instead of adding a second glow.
        this.charges = PlaceholderInt.of("1");
        this.maxStacks = PlaceholderInt.of("1");
        this.mergeAll = true;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {

        // The audience is computed once per cast, and a started tracker keeps that same collection
        // for its whole life.
        Collection<AbstractPlayer> audience = this.audience.get(data, target);

        // A zero duration means a permanent glow, so it is applied directly without an aura
        // tracker.
        if (this.duration.get(data, target) == 0) {
            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
                getPlugin().getGlowManager().setColor(target, this.color, audience);
                getPlugin().getGlowManager().setGlowing(target, true, audience);
            } else {
                // GlowAPI needs Bukkit players, and its color is looked up by the GlowColor's
                // name, so both enums must share constant names.
                List<Player> players = audience.stream().map(BukkitAdapter::adapt).toList();
                GlowAPI.setGlowing(BukkitAdapter.adapt(target), GlowAPI.Color.valueOf(this.color.toString()), players);
            }
            return SkillResult.SUCCESS;

        }

        // The tracker starts itself in its constructor, so there is nothing more to do here.
        new Tracker(target, data, this.color, audience);
        return SkillResult.SUCCESS;
    }

    // -----------------
    // TRACKER
    // -----------------

    private class Tracker extends Aura.AuraTracker {

        /**
         * Captured at cast time, so later changes to who is nearby do not change who sees the
         * glow.
         */
        final Collection<AbstractPlayer> audience;
        final GlowColor color;

        public Tracker(AbstractEntity entity, SkillMetadata data, GlowColor color, Collection<AbstractPlayer> audience) {
            super(entity, data);

            this.audience = audience;
            this.color = color;
            // Called only after audience and color are assigned, so the aura callbacks see both
            // set.
            this.start();
        }

        @Override
        public void auraStart() {
            super.auraStart();

            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
                GlowEffect.this.getPlugin().getGlowManager().setColor(this.entity.get(), this.color, this.audience);
                GlowEffect.this.getPlugin().getGlowManager().setGlowing(this.entity.get(), true, this.audience);
            } else {
                List<Player> players = this.audience.stream().map(BukkitAdapter::adapt).toList();
                GlowAPI.setGlowing(
                        BukkitAdapter.adapt(this.entity.get()), GlowAPI.Color.valueOf(this.color.toString()), players);
            }
        }

        @Override
        public void merge(AuraTracker tracker) {
            super.merge(tracker);

            // On merge, only the color is updated, to the incoming tracker's color. The audience
            // stays the one this tracker was created with.
            if (tracker instanceof Tracker) {
                Tracker thisTracker = (Tracker) tracker;
                GlowEffect.this.getPlugin().getGlowManager().setColor(this.entity.get(), thisTracker.color, this.audience);
            }
        }

        @Override
        public void auraStop() {
            super.auraStop();

            if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
                // Stopping turns the glow off for the same audience but does not reset the color.
                GlowEffect.this.getPlugin().getGlowManager().setGlowing(this.entity.get(), false, this.audience);
            } else {
                List<Player> players = this.audience.stream().map(BukkitAdapter::adapt).toList();
                GlowAPI.setGlowing(BukkitAdapter.adapt(this.entity.get()), false, players);
            }
        }
    }
}
