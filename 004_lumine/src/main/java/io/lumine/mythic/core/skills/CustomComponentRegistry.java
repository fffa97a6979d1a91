/*
 * Finds classes in the given packages that carry the drop, mechanic, condition, targeter or
 * placeholder annotations, and hands them to the plugin's loading system on request. For the first
 * four kinds it stores each class's public constructor under its upper-cased name and aliases,
 * with and without a namespace prefix. Load-event handlers then look up the requested name and
 * build an instance. Placeholder classes are only collected, then passed to the PlaceholderManager
 * when the placeholder load event fires. The handlers read the maps when an event arrives, so
 * anything added later through registerCustomComponent is also seen.
 */
package io.lumine.mythic.core.skills;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.skills.ISkillMechanic;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderManager;
import io.lumine.mythic.api.skills.targeters.ISkillTargeter;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.events.MythicPlaceholdersLoadEvent;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywordRegistrar;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializationRegistry;
import io.lumine.mythic.core.utils.annotations.AnnotationUtil;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicDrop;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomComponentRegistry {
    /**
     * Keys are always upper-cased, and every lookup upper-cases the requested name, so matching
     * ignores case. The same constructor appears under several keys: its name, each alias and each
     * namespaced form.
     */
    private final Map<String, Constructor<? extends IDrop>> drops = Maps.newConcurrentMap();
    private final Map<String, Constructor<? extends ISkillMechanic>> mechanics = Maps.newConcurrentMap();
    private final Map<String, Constructor<? extends ISkillCondition>> conditions = Maps.newConcurrentMap();
    private final Map<String, Constructor<? extends ISkillTargeter>> targeters = Maps.newConcurrentMap();
    /**
     * A plain list rather than a set, so scanning the same package twice adds the same class
     * twice.
     */
    private final Collection<Class<?>> placeholders = Lists.newArrayList();
    private final JavaPlugin plugin;
    /**
     * The plugin's own name, upper-cased, always comes first; any extra namespaces follow.
     */
    private final List<String> pluginNamespaces = Lists.newArrayList();

    /**
     * Registers under the plugin's name as the only namespace.
     */
    public CustomComponentRegistry(JavaPlugin plugin, String packagePath) {
        this(plugin, Lists.newArrayList(), Lists.newArrayList(packagePath));
    }

    public CustomComponentRegistry(JavaPlugin plugin, Collection<String> packages) {
        this(plugin, Lists.newArrayList(), packages);
    }

    public CustomComponentRegistry(JavaPlugin plugin, Collection<String> namespaces, Collection<String> packages) {
        this.plugin = plugin;
        // The namespaces must be filled in before any package is scanned, because
        // registerComponent reads this list to build the prefixed keys.
        this.pluginNamespaces.add(plugin.getName().toUpperCase());
        for (var namespace : namespaces) {
            this.pluginNamespaces.add(namespace.toUpperCase());
        }

        // Each package is scanned once for each of the five annotation kinds.
        for (var packagePath : packages) {
            this.registerComponent(this.drops, packagePath, MythicDrop.class, IDrop.class, MythicDropLoadEvent.class);
            this.registerComponent(this.mechanics, packagePath, MythicMechanic.class, ISkillMechanic.class, MythicMechanicLoadEvent.class);
            this.registerComponent(this.conditions, packagePath, MythicCondition.class, ISkillCondition.class, MythicConditionLoadEvent.class);
            this.registerComponent(this.targeters, packagePath, MythicTargeter.class, ISkillTargeter.class, MythicTargeterLoadEvent.class);
            this.registerComponentClasses(placeholders, packagePath, MythicPlaceholder.class);
        }

        // Names not found here are skipped without error, which leaves the event for other
        // listeners to handle.
        Events.subscribe(MythicDropLoadEvent.class).handler(event -> {
            var name = event.getDropName().toUpperCase();
            if (this.drops.containsKey(name)) {
                Constructor<? extends IDrop> constructor = this.drops.get(name);

                try {
                    // A parameter count of 2 means registerComponent found the (plugin, event)
                    // constructor; any other count means it fell back to the (event) constructor.
                    if(constructor.getParameterCount()==2) event.register(constructor.newInstance(plugin, event));
                    else event.register(constructor.newInstance(event));
                } catch (Exception e) {
                    // A failed construction is logged and nothing is registered on the event; the
                    // handler stays subscribed for later events.
                    MythicLogger.error("Failed to construct drop {0}", name);
                    e.printStackTrace();
                }
            }
        });
        // Works the same way as the drop handler, using the mechanic map.
        Events.subscribe(MythicMechanicLoadEvent.class).handler(event -> {
            var name = event.getMechanicName().toUpperCase();
            if (this.mechanics.containsKey(name)) {
                Constructor<? extends ISkillMechanic> constructor = this.mechanics.get(name);

                try {
                    if(constructor.getParameterCount()==2) event.register(constructor.newInstance(plugin, event));
                    else event.register(constructor.newInstance(event));
                } catch (Exception e) {
                    MythicLogger.error("Failed to construct mechanic {0}", name);
                    e.printStackTrace();
                }
            }
        });
        // Works the same way as the drop handler, using the condition map.
        Events.subscribe(MythicConditionLoadEvent.class).handler(event -> {
            var name = event.getConditionName().toUpperCase();
            if (this.conditions.containsKey(name)) {
                Constructor<? extends ISkillCondition> constructor = this.conditions.get(name);

                try {
                    if(constructor.getParameterCount()==2) event.register(constructor.newInstance(plugin, event));
                    else event.register(constructor.newInstance(event));
                } catch (Exception e) {
                    MythicLogger.error("Failed to construct condition {0}", name);
                    e.printStackTrace();
                }
            }
        });
        // Works the same way as the drop handler, using the targeter map.
        Events.subscribe(MythicTargeterLoadEvent.class).handler(event -> {
            var name = event.getTargeterName().toUpperCase();
            if (this.targeters.containsKey(name)) {
                Constructor<? extends ISkillTargeter> constructor = this.targeters.get(name);

                try {
                    if(constructor.getParameterCount()==2) event.register(constructor.newInstance(plugin, event));
                    else event.register(constructor.newInstance(event));
                } catch (Exception e) {
                    MythicLogger.error("Failed to construct targeter {0}", name);
                    e.printStackTrace();
                }
            }
        });
        // Placeholder classes are not built here; the whole collected list goes to the event's
        // manager.
        Events.subscribe(MythicPlaceholdersLoadEvent.class).handler(this::injectPlaceholders);
    }

    /**
     * Picks which annotation kind registerCustomComponent scans a package for.
     */
    public enum MythicComponentType {
        DROPS,
        MECHANIC,
        CONDITION,
        TARGETER,
        PLACEHOLDER,
        METAKEYWORD,
        PLACEHOLDERSERIALIZER;
    }

    /**
     * Returns this so calls can be chained. For example, registerCustomComponent(MECHANIC,
     * "a.b").registerCustomComponent(TARGETER, "a.c") scans two packages for two kinds.
     */
    public CustomComponentRegistry registerCustomComponent(MythicComponentType type, String packagePath) {
        return switch(type) {
            case DROPS -> {
                this.registerComponent(this.drops, packagePath, MythicDrop.class, IDrop.class, MythicDropLoadEvent.class);
                yield this;
            }
            case MECHANIC -> {
                this.registerComponent(this.mechanics, packagePath, MythicMechanic.class, ISkillMechanic.class, MythicMechanicLoadEvent.class);
                yield this;
            }
            case CONDITION -> {
                this.registerComponent(this.conditions, packagePath, MythicCondition.class, ISkillCondition.class, MythicConditionLoadEvent.class);
                yield this;
            }
            case TARGETER -> {
                this.registerComponent(this.targeters, packagePath, MythicTargeter.class, ISkillTargeter.class, MythicTargeterLoadEvent.class);
                yield this;
            }
            case PLACEHOLDER -> {
                this.registerComponentClasses(placeholders, packagePath, MythicPlaceholder.class);
                yield this;
            }
            // Meta keywords and placeholder serializers are handed to static registrars and are
            // not stored in this registry.
            case METAKEYWORD -> {
                MetaKeywordRegistrar.registerAll(plugin, packagePath);
                yield this;
            }
            case PLACEHOLDERSERIALIZER -> {
                PlaceholderClassSerializationRegistry.registerAll(plugin, packagePath);
                MetaKeywords.registerConversionMetaKeywords();
                yield this;
            }
        };
    }

    /**
     * Adds the classes without checking their types.
     */
    private void registerComponentClasses(Collection<Class<?>> collection, String packagePath, Class<? extends Annotation> annotation) {
        Collection<Class<?>> classes = AnnotationUtil.getAnnotatedClasses(plugin, packagePath, annotation);
        collection.addAll(classes);
    }

    /**
     * Works for all four constructor-based kinds: map is the store to fill, annotationClass is the
     * marker to search for, annotatedClass is the type required, and eventClass is the load event
     * type the constructors accept.
     */
    private <A extends Annotation, B, E extends Event> void registerComponent(Map<String, Constructor<? extends B>> map, String packagePath, Class<A> annotationClass, Class<B> annotatedClass, Class<E> eventClass) {
        Collection<Class<?>> annotatedClasses = AnnotationUtil.getAnnotatedClasses(plugin, packagePath, annotationClass);
        for (Class<?> clazz : annotatedClasses) {
            try {
                A annotation = clazz.getAnnotation(annotationClass);
                // The name() and aliases() members are read by reflection so that one method can
                // serve four different annotation types. Each of those annotations must declare
                // both members.
                Method nameMethod = annotationClass.getMethod("name");
                Method aliasesMethod = annotationClass.getMethod("aliases");
                String name = (String) nameMethod.invoke(annotation);
                String[] aliases = (String[]) aliasesMethod.invoke(annotation);
                // A class that carries the annotation but does not implement the expected type is
                // skipped with no log.
                if(!annotatedClass.isAssignableFrom(clazz)) continue;

                // Prefer a (plugin, event) constructor, fall back to (event)
                Constructor<? extends B> constructor = null;
                try {
                    // getConstructor needs an exact public match. The first parameter must
                    // therefore be declared as the plugin's runtime class, not a supertype. If the
                    // fallback is also missing, the outer catch logs the class and skips it.
                    constructor = (Constructor<? extends B>) clazz.getConstructor(this.plugin.getClass(), eventClass);
                } catch(NoSuchMethodException ex) {
                    constructor = (Constructor<? extends B>) clazz.getConstructor(eventClass);
                }

                // put overwrites earlier values, so when two classes share a name or alias, the
                // one registered last wins.
                map.put(name.toUpperCase(), constructor);

                for (String alias : aliases) {
                    map.put(alias.toUpperCase(), constructor);
                }

                // For example, with plugin "MyPlugin", name "shoot" and alias "fire", the keys are
                // SHOOT, FIRE, MYPLUGIN:SHOOT and MYPLUGIN:FIRE.
                for (var namespace : pluginNamespaces) {
                    map.put((namespace+":"+name).toUpperCase(), constructor);
                    for (String alias : aliases) {
                        map.put((namespace + ":" + alias).toUpperCase(), constructor);
                    }
                }
            } catch (Throwable ex) {
                // Throwable is caught so that one broken class does not stop the scan of the rest.
                MythicLogger.error("Failed to register {0} {1}", annotatedClass.getCanonicalName(), clazz.getCanonicalName());
                ex.printStackTrace();
            }
        }
    }
    /**
     * Runs on every placeholder load event and registers every collected class each time.
     */
    private void injectPlaceholders(MythicPlaceholdersLoadEvent event) {
        PlaceholderManager manager = event.getManager();
        for(var clazz : placeholders) {
            manager.register(clazz);
        }
    }
}
