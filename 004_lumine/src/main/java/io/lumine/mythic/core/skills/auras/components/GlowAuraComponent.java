/*
 * Makes the aura holder glow in a configured color for a resolved set of viewing players. Start
 * resolves the audience once and stores it, and stop turns the glow off for that same stored set,
 * so players who were not in it at start are not affected. On servers at 1.18.2 or newer the
 * plugin's glow manager does the work; on older ones the GlowAPI library does.
 */
package io.lumine.mythic.core.skills.auras.components;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.glow.GlowColor;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.mechanics.AuraMechanic;
import io.lumine.mythic.core.utils.annotations.MythicAuraComponent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;
import org.inventivetalent.glow.GlowAPI;

public class GlowAuraComponent implements AuraComponent {
    private final AuraMechanic mechanic;
    private final Aura.AuraTracker tracker;
    private final SkillAudience audience;
    private final GlowColor color;

    /**
     * Stored at start so auraStop undoes the glow for exactly the players who received it.
     */
    private Collection<AbstractPlayer> resolvedAudience;

    public GlowAuraComponent(AuraMechanic mechanic, Aura.AuraTracker tracker, SkillAudience audience, GlowColor color) {
        this.mechanic = mechanic;
        this.tracker = tracker;
        this.audience = audience;
        this.color = color;
    }

    @Override
    public void auraStart() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        if (maybeEntity.isEmpty()) return;
        AbstractEntity entity = maybeEntity.get();

        this.resolvedAudience = this.audience.get(tracker.getSkillMetadata(), entity);
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
            // The color is applied before glowing is switched on for the same audience.
            this.mechanic.getPlugin().getGlowManager().setColor(entity, this.color, this.resolvedAudience);
            this.mechanic.getPlugin().getGlowManager().setGlowing(entity, true, this.resolvedAudience);
        } else {
            List<Player> players = resolvedAudience.stream().map(BukkitAdapter::adapt).toList();
            // The glow color maps to a GlowAPI color by constant name, so the two enums must share
            // names or valueOf throws.
            GlowAPI.setGlowing(BukkitAdapter.adapt(entity), GlowAPI.Color.valueOf(this.color.toString()), players);
        }
    }

    @Override
    public void auraStop() {
        Optional<AbstractEntity> maybeEntity = tracker.getEntity();
        // A null audience means start never got past its entity check, so there is nothing to
        // undo.
        if (maybeEntity.isEmpty() || resolvedAudience == null) return;
        AbstractEntity entity = maybeEntity.get();
        if (ServerVersion.isAfterOrEq(MinecraftVersions.v1_18_2)) {
            this.mechanic.getPlugin().getGlowManager().setGlowing(entity, false, this.resolvedAudience);
        } else {
            List<Player> players = resolvedAudience.stream().map(BukkitAdapter::adapt).toList();
            GlowAPI.setGlowing(BukkitAdapter.adapt(entity), false, players);
        }
    }

    @MythicAuraComponent(
            name = "glow",
            aliases = {"effect:glow", "e:glow"},
            description = "Makes the aura holder glow"
    )
    public static class Factory implements AuraComponentFactory {
        private final AuraMechanic mechanic;
        private final SkillAudience audience;
        private final GlowColor color;

        public Factory(AuraMechanic mechanic, MythicLineConfig mlc) {
            this.mechanic = mechanic;
            // Falls back to the nearby audience when none is configured.
            this.audience = mlc.getAudience("audience", "nearby");

            var parsedColor = mlc.getString(new String[]{
                            "color", "c"
                    }
                    , "WHITE");
            GlowColor color = GlowColor.WHITE;
            try {
                // Uppercasing makes names case-insensitive, e.g. red matches RED; an unknown name
                // is logged and WHITE kept.
                color = GlowColor.valueOf(parsedColor.toUpperCase());
            } catch (Exception | Error exception) {
                MythicLogger.errorMechanicConfig(mechanic, mlc, "The 'color' attribute must be a valid ChatColor. see https://hub.spigotmc.org/javadocs/bukkit/org/bukkit/ChatColor.html");
            }
            this.color = color;
        }

        @Override
        public AuraComponent create(Aura.AuraTracker tracker) {
            return new GlowAuraComponent(mechanic, tracker, audience, color);
        }
    }
}
