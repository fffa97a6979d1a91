// Stand-in for the server API (PluginManager): the plugins the host loaded, enabling and disabling
// them, and event dispatch: listeners are registered in each event's HandlerList (the @EventHandler
// methods found by reflection) and callEvent runs them by priority.
package io.lumine.stub.server;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

public class StubPluginManager implements PluginManager {

    private final StubServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Class<?>, List<HandlerList>> handlerLists = new java.util.concurrent.ConcurrentHashMap<>();

    public StubPluginManager(StubServer server) {
        this.server = server;
    }

    /** Adds a plugin that the host created (it is not enabled yet). */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.replace(' ', '_').toLowerCase(Locale.ROOT));
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        List<Command> pluginCommands = PluginCommandYamlParser.parse(plugin);
        if (!pluginCommands.isEmpty()) {
            server.getCommandMap().registerAll(plugin.getDescription().getName(), pluginCommands);
        }
        server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            // Enabling only switches the plugin's state or calls onEnable, and no
            // PluginEnableEvent is fired, unlike Bukkit, whose plugin loader fires that event
            // after enabling.
            if (plugin instanceof JavaPlugin) {
                ((JavaPlugin) plugin).setEnabled(true);
            } else {
                plugin.onEnable();
            }
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            if (plugin instanceof JavaPlugin) {
                ((JavaPlugin) plugin).setEnabled(false);
            } else {
                plugin.onDisable();
            }
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        // No PluginDisableEvent is fired and the plugin's message channels stay registered, unlike
        // Bukkit, which fires the event and unregisters the plugin's channels when it disables a
        // plugin.
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void disablePlugins() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            disablePlugin(list.get(i));
        }
    }

    /**
     * Runs the listeners of the event's HandlerList and of the HandlerLists its superclasses declare
     * (so a listener for a superclass also hears its subclasses), lowest priority first.
     */
    @Override
    public void callEvent(Event event) {
        // No thread check is made, unlike Bukkit, which throws IllegalStateException when a
        // synchronous event is called off the main thread. Bukkit also runs only the listeners of
        // event.getHandlers(), not those of superclass lists.
        List<HandlerList> lists = handlerLists.computeIfAbsent(event.getClass(), StubPluginManager::findHandlerLists);
        List<RegisteredListener> listeners = new ArrayList<>();
        Set<HandlerList> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        seen.add(event.getHandlers());
        listeners.addAll(java.util.Arrays.asList(event.getHandlers().getRegisteredListeners()));
        for (HandlerList list : lists) {
            if (seen.add(list)) {
                listeners.addAll(java.util.Arrays.asList(list.getRegisteredListeners()));
            }
        }
        if (seen.size() > 1) {
            listeners.sort(java.util.Comparator.comparing(RegisteredListener::getPriority));
        }
        for (RegisteredListener registration : listeners) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable ex) {
                Throwable cause = ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        for (Method method : listener.getClass().getMethods()) {
            methods.add(method);
        }
        // The declared methods of every superclass are scanned too, so private handlers inherited
        // from a parent class get registered. Bukkit reads the declared methods of the listener's
        // own class only.
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.isBridge() || method.isSynthetic() || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> checkClass;
            if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(checkClass = method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = checkClass.asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (java.lang.reflect.InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            getEventListeners(eventClass).register(new RegisteredListener(listener, executor, eh.priority(), plugin, eh.ignoreCancelled()));
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + event + " while not enabled");
        }
        getEventListeners(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    private static List<HandlerList> findHandlerLists(Class<?> type) {
        List<HandlerList> lists = new ArrayList<>();
        for (Class<?> clazz = type; clazz != null && Event.class.isAssignableFrom(clazz); clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    lists.add((HandlerList) method.invoke(null));
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                // this class has no handler list of its own
            }
        }
        return lists;
    }

    /** The HandlerList of the event class, or of the nearest superclass that declares getHandlerList(). */
    private HandlerList getEventListeners(Class<? extends Event> type) {
        Class<?> clazz = type;
        while (clazz != null && Event.class.isAssignableFrom(clazz)) {
            try {
                Method method = clazz.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                throw new IllegalPluginAccessException(e.toString());
            }
        }
        throw new IllegalPluginAccessException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }
}
