/*
 * Adapts an Adventure boss bar to the plugin's AbstractBossBar API. The Adventure bar holds the
 * title component, color, overlay, flags and progress, while this class keeps the raw title string
 * and a set of viewer UUIDs. Viewers are shown or hidden through an Adventure Audience wrapped
 * around the Bukkit player. removeAll, getPlayers, getPlayerIds and isViewing all read the UUID
 * set, so it must change together with each show or hide.
 */
package io.lumine.mythic.bukkit.adapters.bossbars;

import com.google.common.collect.Sets;

import io.lumine.mythic.api.adapters.AbstractBossBar;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AdventureBossBar implements AbstractBossBar {

    /**
     * Viewer UUIDs. Nothing in this class drops one when its player goes offline, so the
     * UUID-based removal paths look the player up and skip the hide when the lookup returns null.
     */
    private final Set<UUID> players = Sets.newHashSet();
    /**
     * Live read-only view over players, created once and handed out by getPlayerIds, so callers
     * see later changes but cannot edit the set.
     */
    private final Set<UUID> unmodifiablePlayers;
    private String title;
    BossBar bar;

    public AdventureBossBar(String title, float progress, AbstractBossBar.BarColor color, AbstractBossBar.BarStyle style) {
        this.title = title;
        // Enum constants are matched by name, so a BarColor whose name has no Adventure Color
        // counterpart throws IllegalArgumentException. Progress is passed through without the
        // clamp that setProgress applies.
        this.bar = BossBar.bossBar(Text.parse(title), progress, BossBar.Color.valueOf(color.name()), getOverlay(style));
        this.unmodifiablePlayers = Collections.unmodifiableSet(players);
    }

    @Override
    public String getTitle() {
        // Returns the title text last passed to the constructor or setTitle.
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        this.bar.name(Text.parse(title));
    }

    @Override
    public BarColor getColor() {
        return AbstractBossBar.BarColor.valueOf(bar.color().name());
    }

    @Override
    public void setColor(String color) {
        // valueOf is case-sensitive: "RED" works, while "red" throws IllegalArgumentException.
        this.bar.color(BossBar.Color.valueOf(color));
    }

    @Override
    public BarStyle getStyle() {
        return null;
    }

    @Override
    public void setStyle(String style) {
        // Names containing solid or segmented, in any case, are parsed as BarStyle and mapped,
        // e.g. SEGMENTED_10 becomes NOTCHED_10. Other names must be Adventure overlay names such
        // as NOTCHED_6. Both valueOf calls still need the exact constant name.
        if(style.toLowerCase().contains("solid") || style.toLowerCase().contains("segmented")) {
            this.bar.overlay(getOverlay(AbstractBossBar.BarStyle.valueOf(style)));
        } else {
            this.bar.overlay(BossBar.Overlay.valueOf(style));
        }
    }

    @Override
    public void removeFlag(String flag) {
        this.bar.removeFlag(BossBar.Flag.valueOf(flag));
    }

    @Override
    public void addFlag(String flag) {
        this.bar.addFlag(BossBar.Flag.valueOf(flag));
    }

    @Override
    public boolean hasFlag(String flag) {
        return bar.hasFlag(BossBar.Flag.valueOf(flag));
    }

    @Override
    public void setProgress(double progress) {
        // Clamped to the range 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
        progress = Numbers.clamp(progress, 0d, 1d);
        this.bar.progress((float)progress);
    }

    @Override
    public double getProgress() {
        return bar.progress();
    }

    @Override
    public void addPlayer(AbstractPlayer player) {
        // Adding the same player twice keeps one entry but shows the bar again.
        players.add(player.getUniqueId());
        Audience.audience(player.getBukkitEntity()).showBossBar(bar);
    }

    @Override
    public void removePlayer(AbstractPlayer player) {
        players.remove(player.getUniqueId());
        Audience.audience(player.getBukkitEntity()).hideBossBar(bar);
    }

    @Override
    public void removeAll() {
        // Players who are no longer online are skipped for the hide, but clear still drops every
        // UUID.
        players.forEach(player -> {
            Player p = Bukkit.getPlayer(player);
            if (p != null) {
                Audience.audience(p).hideBossBar(bar);
            }
        });
        players.clear();
    }

    @Override
    public Collection<AbstractPlayer> getPlayers() {
        // Returns a new set. UUIDs the bootstrap cannot resolve map to null and are stripped on
        // the next line.
        Collection<AbstractPlayer> players = this.players.stream()
            .map(uuid -> MythicBukkit.inst().getBootstrap().getPlayer(uuid))
            .collect(Collectors.toSet());
        players.removeAll(Collections.singletonList(null));
        return players;
    }

    @Override
    public void setVisible(boolean visible) {
        // No op in Adventure
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void setCreateFog(boolean b) {
        if (b) {
            this.bar.addFlag(BossBar.Flag.CREATE_WORLD_FOG);
        } else {
            this.bar.removeFlag(BossBar.Flag.CREATE_WORLD_FOG);
        }
    }

    @Override
    public void setDarkenSky(boolean b) {
        if (b) {
            this.bar.addFlag(BossBar.Flag.DARKEN_SCREEN);
        } else {
            this.bar.removeFlag(BossBar.Flag.DARKEN_SCREEN);
        }
    }

    @Override
    public void setPlayBossMusic(boolean b) {
        if (b) {
            this.bar.addFlag(BossBar.Flag.PLAY_BOSS_MUSIC);
        } else {
            this.bar.removeFlag(BossBar.Flag.PLAY_BOSS_MUSIC);
        }
    }

    @Override
    public Collection<UUID> getPlayerIds() {
        return unmodifiablePlayers;
    }

    @Override
    public void removePlayer(UUID player) {
        players.remove(player);
        Player p = Bukkit.getPlayer(player);
        if (p != null) {
            Audience.audience(p).hideBossBar(bar);
        }
    }

    @Override
    public boolean isViewing(AbstractPlayer player) {
        return players.contains(player.getUniqueId());
    }

    @Override
    public void close() {
        removeAll();
    }

    /**
     * Only the four segmented styles get notched overlays; any other style falls back to the plain
     * PROGRESS overlay.
     */
    private BossBar.Overlay getOverlay(BarStyle bs) {
        return switch (bs) {
            case SEGMENTED_6 -> BossBar.Overlay.NOTCHED_6;
            case SEGMENTED_10 -> BossBar.Overlay.NOTCHED_10;
            case SEGMENTED_12 -> BossBar.Overlay.NOTCHED_12;
            case SEGMENTED_20 -> BossBar.Overlay.NOTCHED_20;
            default -> BossBar.Overlay.PROGRESS;
        };
    }
}
