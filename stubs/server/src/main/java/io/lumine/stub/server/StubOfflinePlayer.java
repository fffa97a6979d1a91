// Stand-in for the server API (OfflinePlayer): a player the server knows by name and id, who may be
// offline.
package io.lumine.stub.server;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StubOfflinePlayer implements OfflinePlayer {

    private final StubServer server;
    private final UUID uuid;
    private final String name;
    final long firstPlayed;
    long lastPlayed;
    boolean op;

    public StubOfflinePlayer(StubServer server, UUID uuid, String name, long firstPlayed) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
        this.firstPlayed = firstPlayed;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean hasPlayedBefore() {
        return firstPlayed > 0;
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public long getLastPlayed() {
        Player player = getPlayer();
        return player != null ? player.getLastPlayed() : lastPlayed;
    }

    @Override
    public boolean isOp() {
        Player player = getPlayer();
        return player != null ? player.isOp() : op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
        Player player = getPlayer();
        if (player != null) {
            player.setOp(value);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) obj).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "StubOfflinePlayer[UUID=" + uuid + ", name=" + name + "]";
    }
}
