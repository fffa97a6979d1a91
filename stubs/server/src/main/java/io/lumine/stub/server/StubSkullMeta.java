// Stand-in for the server API (SkullMeta): an item meta with the owner of a player head.
package io.lumine.stub.server;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class StubSkullMeta extends StubItemMeta implements SkullMeta {

    private OfflinePlayer owner;
    private PlayerProfile profile;

    public StubSkullMeta() {
    }

    public StubSkullMeta(StubItemMeta meta) {
        super(meta);
        if (meta instanceof StubSkullMeta) {
            this.owner = ((StubSkullMeta) meta).owner;
            this.profile = ((StubSkullMeta) meta).profile;
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && owner == null && profile == null;
    }

    @Override
    public String getOwner() {
        return owner != null ? owner.getName() : profile != null ? profile.getName() : null;
    }

    @Override
    public boolean hasOwner() {
        return owner != null || profile != null;
    }

    @Override
    public boolean setOwner(String name) {
        if (name != null && name.length() > 16) {
            return false;
        }
        this.owner = name == null ? null : Bukkit.getOfflinePlayer(name);
        return true;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        // A profile set through setOwnerProfile gives null here, while the server's skull meta
        // builds the owning player from that profile.
        return owner;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        this.profile = null;
        return true;
    }

    @Override
    public PlayerProfile getOwnerProfile() {
        return profile == null ? null : profile.clone();
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile == null ? null : profile.clone();
        this.owner = null;
    }

    @Override
    public StubSkullMeta clone() {
        StubSkullMeta clone = (StubSkullMeta) super.clone();
        clone.profile = profile == null ? null : profile.clone();
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(getOwner(), ((StubSkullMeta) obj).getOwner())
                && Objects.equals(profile, ((StubSkullMeta) obj).profile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getOwner());
    }
}
