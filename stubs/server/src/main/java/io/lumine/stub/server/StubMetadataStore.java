// Stand-in for the server API (a Metadatable's store): values by key, one per owning plugin.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

public class StubMetadataStore implements Metadatable {

    private final Map<String, List<MetadataValue>> values = new HashMap<>();

    @Override
    public synchronized void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        List<MetadataValue> list = values.computeIfAbsent(metadataKey, k -> new ArrayList<>());
        // A value whose owning plugin is null is accepted here, unlike the server, which rejects
        // it.
        list.removeIf(v -> v.getOwningPlugin() == newMetadataValue.getOwningPlugin());
        list.add(newMetadataValue);
    }

    @Override
    public synchronized List<MetadataValue> getMetadata(String metadataKey) {
        List<MetadataValue> list = values.get(metadataKey);
        // This returns a modifiable copy, where the server returns a read-only list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public synchronized boolean hasMetadata(String metadataKey) {
        List<MetadataValue> list = values.get(metadataKey);
        return list != null && !list.isEmpty();
    }

    @Override
    public synchronized void removeMetadata(String metadataKey, Plugin owningPlugin) {
        List<MetadataValue> list = values.get(metadataKey);
        if (list != null) {
            list.removeIf(v -> v.getOwningPlugin() == owningPlugin);
            if (list.isEmpty()) {
                values.remove(metadataKey);
            }
        }
    }
}
