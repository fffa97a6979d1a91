// Stand-in for the server API (org.bukkit.plugin.SimpleServicesManager): the services manager, kept in
// a map of sorted provider lists.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleServicesManager implements ServicesManager {

    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        synchronized (providers) {
            List<RegisteredServiceProvider<?>> registered = providers.computeIfAbsent(service, k -> new ArrayList<>());
            // The real manager also calls a ServiceRegisterEvent through the plugin manager after
            // adding the provider; this stub fires no event.
            registered.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
            Collections.sort(registered);
        }
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        synchronized (providers) {
            // No ServiceUnregisterEvent is called for removed providers here, unlike the real
            // manager.
            providers.values().forEach(list -> list.removeIf(p -> p.getPlugin().equals(plugin)));
            providers.values().removeIf(List::isEmpty);
        }
    }

    @Override
    public void unregister(Class<?> service, Object provider) {
        synchronized (providers) {
            List<RegisteredServiceProvider<?>> list = providers.get(service);
            if (list != null) {
                // Here too the real manager calls a ServiceUnregisterEvent for each removed
                // provider, which this stub does not.
                list.removeIf(p -> p.getProvider() == provider);
                if (list.isEmpty()) {
                    providers.remove(service);
                }
            }
        }
    }

    @Override
    public void unregister(Object provider) {
        synchronized (providers) {
            providers.values().forEach(list -> list.removeIf(p -> p.getProvider() == provider));
            providers.values().removeIf(List::isEmpty);
        }
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        synchronized (providers) {
            List<RegisteredServiceProvider<?>> list = providers.get(service);
            return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
        }
    }

    @Override
    public List<RegisteredServiceProvider<?>> getRegistrations(Plugin plugin) {
        List<RegisteredServiceProvider<?>> result = new ArrayList<>();
        synchronized (providers) {
            for (List<RegisteredServiceProvider<?>> list : providers.values()) {
                for (RegisteredServiceProvider<?> provider : list) {
                    if (provider.getPlugin().equals(plugin)) {
                        result.add(provider);
                    }
                }
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> result = new ArrayList<>();
        synchronized (providers) {
            for (RegisteredServiceProvider<?> provider : providers.getOrDefault(service, Collections.emptyList())) {
                result.add((RegisteredServiceProvider<T>) provider);
            }
        }
        return result;
    }

    @Override
    public Collection<Class<?>> getKnownServices() {
        synchronized (providers) {
            return new ArrayList<>(providers.keySet());
        }
    }

    @Override
    public <T> boolean isProvidedFor(Class<T> service) {
        return getRegistration(service) != null;
    }
}
