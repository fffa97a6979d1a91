/*
 * Produces an item drop by reading an item-typed variable whose scoped name comes from the line's
 * variable option, resolved against each drop's metadata. Its constructors chain to ItemDrop's
 * amount-taking constructor, so the shared ItemDrop options are not parsed here.
 */
package io.lumine.mythic.core.drops.droppables;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.numbers.RandomDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableScopedName;
import io.lumine.mythic.core.skills.variables.types.ItemVariable;

public class ItemVariableDrop extends ItemDrop implements IItemDrop {
    protected final PlaceholderString variableIdentifier;

    public ItemVariableDrop(String line, MythicLineConfig config) {
        this(line, config, 1.0);
    }

    public ItemVariableDrop(String line, MythicLineConfig config, double amount) {
        this(line, config, new RandomDouble(amount));
    }

    public ItemVariableDrop(String line, MythicLineConfig config, RandomDouble amount) {
        super(line, config, amount);
        this.variableIdentifier = config.getPlaceholderString(new String[] {"variable", "var", "name", "n"}, null);

        // A missing variable option is only logged; the drop is still built, and getDrop then
        // always returns null.
        if (this.variableIdentifier == null)
            MythicLogger.errorDropConfig(this, config, "The \"variable\" attribute must be defined");
    }

    @Override
    public AbstractItemStack getDrop(DropMetadata meta, double amount) {
        if (variableIdentifier == null) return null;

        // The identifier is resolved per drop, so placeholders can select a different variable
        // each time, and the result is parsed into a scope and a name.
        final VariableScopedName variableName = VariableScopedName.of(variableIdentifier.get(meta));

        VariableRegistry registry;
        // When skill metadata is present, the registry lookup gets the skill's context; otherwise
        // the drop metadata is used.
        if (meta.getExtraPlaceholderMeta() != null && meta.getExtraPlaceholderMeta() instanceof SkillMetadata) {
            registry = MythicBukkit.inst().getVariableManager().getRegistry(variableName.scope(), (SkillMetadata) meta.getExtraPlaceholderMeta());
        } else {
            registry = MythicBukkit.inst().getVariableManager().getRegistry(variableName.scope(), meta);
        }

        if (registry == null) return null;
        Variable variable = registry.get(variableName.name().get(meta));

        // A missing variable, or a variable of any other type, yields no item.
        if (variable instanceof ItemVariable itemVariable) {
            return itemVariable.get();
        }
        return null;
    }
}
