// Stand-in for the server API (PlayerProfile): an id, a name and skin/cape URLs, in memory.
package io.lumine.stub.server;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import org.bukkit.profile.PlayerTextures;

public class StubPlayerProfile implements PlayerProfile {

    private UUID uniqueId;
    private String name;
    private final java.util.Map<String, ProfileProperty> properties = new java.util.LinkedHashMap<>();
    private Textures textures = new Textures();

    public StubPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and ID cannot both be blank");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getId() {
        return uniqueId;
    }

    @Override
    public UUID setId(UUID uuid) {
        UUID old = this.uniqueId;
        this.uniqueId = uuid;
        return old;
    }

    @Override
    public String setName(String name) {
        String old = this.name;
        this.name = name;
        return old;
    }

    @Override
    public java.util.Set<ProfileProperty> getProperties() {
        return new java.util.LinkedHashSet<>(properties.values());
    }

    @Override
    public boolean hasProperty(String property) {
        return properties.containsKey(property);
    }

    @Override
    public void setProperty(ProfileProperty property) {
        properties.put(property.getName(), property);
    }

    @Override
    public boolean removeProperty(String property) {
        return properties.remove(property) != null;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        // Skin and cape are kept here apart from the property map, so setting textures adds no
        // textures property, unlike the server's profile, where the textures are stored as that
        // property.
        this.textures = new Textures();
        if (textures != null) {
            this.textures.skin = textures.getSkin();
            this.textures.cape = textures.getCape();
        }
    }

    @Override
    public boolean isComplete() {
        return uniqueId != null && name != null && !name.isEmpty();
    }

    @Override
    public StubPlayerProfile clone() {
        StubPlayerProfile clone = new StubPlayerProfile(uniqueId, name);
        clone.setTextures(textures);
        clone.properties.putAll(properties);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StubPlayerProfile)) {
            return false;
        }
        StubPlayerProfile other = (StubPlayerProfile) obj;
        return Objects.equals(uniqueId, other.uniqueId) && Objects.equals(name, other.name)
                && Objects.equals(String.valueOf(textures.skin), String.valueOf(other.textures.skin))
                && Objects.equals(String.valueOf(textures.cape), String.valueOf(other.textures.cape));
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, String.valueOf(textures.skin), String.valueOf(textures.cape));
    }

    private static final class Textures implements PlayerTextures {

        private URL skin;
        private URL cape;

        @Override
        public boolean isEmpty() {
            return skin == null && cape == null;
        }

        @Override
        public void clear() {
            skin = null;
            cape = null;
        }

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            this.skin = skinUrl;
        }

        @Override
        public URL getCape() {
            return cape;
        }

        @Override
        public void setCape(URL capeUrl) {
            this.cape = capeUrl;
        }
    }
}
