// Stand-in for MMOItems' API: net.Indyuce.mmoitems.manager.TypeManager, the item types by id.
package net.Indyuce.mmoitems.manager;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.Indyuce.mmoitems.api.Type;

public class TypeManager {

    private final Map<String, Type> types = new ConcurrentHashMap<>();

    public void register(Type type) {
        types.put(type.getId(), type);
    }

    public Type get(String id) {
        return id == null ? null : types.get(id);
    }

    public boolean has(String id) {
        return id != null && types.containsKey(id);
    }

    public Collection<Type> getAll() {
        return Collections.unmodifiableCollection(types.values());
    }
}
