/*
 * Runs an aura on an entity or a location, with behaviour assembled from configured components.
 * The constructor parses each entry of the components list into a factory once, at load. Every
 * cast then creates a Tracker that asks each factory for a component, so each aura instance gets
 * components created for it. The tracker forwards the aura's start, tick and stop events to its
 * components, starting them after the base aura and stopping them before it. Public setters let
 * other code adjust the interval, thread safety level and tags after construction.
 */
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.ITargetedLocationSkill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.auras.Aura;
import io.lumine.mythic.core.skills.auras.components.AuraComponent;
import io.lumine.mythic.core.skills.auras.components.AuraComponentFactory;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@MythicMechanic(
    author = "ExampleDev",
    name = "aura",
    aliases = {"buff", "debuff"},
    description = "Applies a generic aura to the target"
)
public class AuraMechanic extends Aura implements ITargetedEntitySkill, ITargetedLocationSkill {
    
    // Filled only by the constructor and read by every Tracker; the order here is the order in
    // which components are built and receive events.
    private final List<AuraComponentFactory> componentFactories = new ArrayList<>();
    
    public AuraMechanic(SkillExecutor manager, File file, String skill, MythicLineConfig mlc) {
        super(manager, file, skill, mlc);
        
        // Parse components from implicit keys: components{...}, component{...}, or comp{...}
        List<String> componentLines = mlc.getStringList(new String[]{"components", "component", "comp"}, null);
        
        // With no components the mechanic still works as a plain aura, and every Tracker just has
        // an empty component list.
        if (componentLines == null || componentLines.isEmpty()) {
            return;
        }
        
        for (String componentLine : componentLines) {
            // Blank entries are skipped without being reported.
            if (componentLine == null || componentLine.isEmpty()) {
                continue;
            }
            
            // Unparse block syntax
            componentLine = MythicLineConfigImpl.unparseBlock(componentLine);
            
            // Extract component name (everything before the first '{')
            String name = extractComponentName(componentLine);
            
            // The config is parsed from the whole unparsed line, name included, so the factory
            // sees the component's own options.
            MythicLineConfig componentConfig = new MythicLineConfigImpl(componentLine);
            
            // Store component factories for creation at cast time
            AuraComponentFactory factory = this.getManager().getAuraComponentFactory(name, this, componentConfig);
            // An unknown component name is logged and dropped, and the remaining components still
            // load.
            if (factory != null) {
                componentFactories.add(factory);
            } else {
                MythicLogger.errorMechanicConfig(this, componentConfig, "Unknown aura component: " + name);
            }
        }
    }
    
    @Override
    public SkillResult castAtLocation(SkillMetadata data, AbstractLocation target) {
        // The tracker starts itself in its constructor, so creating it is the whole cast; the
        // result is SUCCESS whenever construction completes.
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // The metadata is deep-cloned before the caster is swapped. This leaves the caller's
        // metadata untouched while this aura treats the target as its caster.
        if (targetIsCaster) {
            SkillCaster caster = this.getManager().getCaster(target);
            data = data.deepClone();
            data.setCaster(caster);
        }
        new Tracker(data, target);
        return SkillResult.SUCCESS;
    }

    // One live aura instance, which owns the components built for it.
    private class Tracker extends Aura.AuraTracker implements IParentSkill, Runnable {
        private final List<AuraComponent> components = new ArrayList<>();

        public Tracker(SkillMetadata data, AbstractEntity entity) {
            super(entity, data);
            buildComponents();
            start();
        }

        public Tracker(SkillMetadata data, AbstractLocation location) {
            super(location, data);
            buildComponents();
            start();
        }

        private void buildComponents() {
            if (componentFactories.isEmpty()) {
                return;
            }
            
            // Create components for this aura instance
            for (AuraComponentFactory factory : componentFactories) {
                // Factories receive this tracker, so each component is tied to the aura instance
                // it belongs to.
                AuraComponent component = factory.create(this);
                if (component == null) {
                    continue;
                }
                this.components.add(component);
                // Terminable components are registered with the aura so they are closed along with
                // it.
                if (component instanceof Terminable) {
                    this.registerAuraComponent((Terminable) component);
                }
            }
        }

        @Override
        public void auraStart() {
            super.auraStart();
            // Base start logic runs first, so components start on an aura that has already
            // started.
            this.components.forEach(AuraComponent::auraStart);
        }

        @Override
        public void auraTick() {
            super.auraTick();
            this.components.forEach(AuraComponent::auraTick);
        }

        @Override
        public void auraStop() {
            // Components stop before the base aura tears down, the reverse of the start order.
            this.components.forEach(AuraComponent::auraStop);
            super.auraStop();
        }
    }

    @Override
    public void setThreadSafetyLevel(ThreadSafetyLevel level) {
        this.threadSafetyLevel = level;
    }

    public void setInterval(PlaceholderInt interval) {
        // The int placeholder is carried over through its string form and read as ticks.
        this.interval = PlaceholderDuration.of(interval.toString(), DurationUnit.TICKS);
    }

    public void setInterval(PlaceholderDuration interval) {
        this.interval = interval;
    }

    public void addAuraTag(String tag) {
        // Null or empty tags are ignored instead of adding an empty placeholder.
        if (tag == null || tag.isEmpty()) return;
        this.auraTags.add(PlaceholderString.of(tag));
    }
    
    /**
     * Extracts the component name from a component line.
     * 
     * @param componentLine The component line to extract the name from
     * @return The extracted component name
     */
    private String extractComponentName(String componentLine) {
        // Find the first '{' that starts a block (if any)
        int braceIndex = componentLine.indexOf('{');
        // For example, "particles{p=flame}" yields "particles", while "sound" has no brace and is
        // returned trimmed as is.
        if (braceIndex < 0) {
            // No block syntax, entire line is the name
            return componentLine.trim();
        }
        // Extract everything before the first '{'
        return componentLine.substring(0, braceIndex).trim();
    }
}
