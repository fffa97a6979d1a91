/*
 * Reads a variable as placeholder text from a registry that each subclass picks per context.
 * initializeMetaKeywords parses the extra arguments once into a variable name, optional meta
 * keywords and a getter. applyWithMetaKeywords later fetches the registry and calls that getter,
 * so no argument parsing happens per lookup.
 */
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.segments.types.MetaKeywordsSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableIdentifier;
import io.lumine.mythic.core.skills.variables.VariableRegistry;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ScopedVariablePlaceholder extends GenericPlaceholder<String> implements StringPlaceholder {
    protected PlaceholderString variable;
    protected VariableGetter variableGetter;

    public ScopedVariablePlaceholder(GenericPlaceholderArguments metaContext) throws IllegalArgumentException {
        super(metaContext);
    }

    @Override
    protected void initializeMetaKeywords() {
        // The parsed value passes through unchanged, because meta keywords are applied inside the
        // getter instead.
        metaKeywordParser = (context, parsedPlaceholder) -> parsedPlaceholder;

        final List<GenericPlaceholderSegment> extraArgs = getPlaceholderSegmentsManager().getExtraArgs();

        // Without a variable name nothing can be looked up, so initialization fails here.
        if (extraArgs.isEmpty()) throw new IllegalArgumentException("At least one argument is required to fetch the variable's name!");

        // A single argument is only the variable name, read with no meta keywords.
        if (extraArgs.size() == 1) {
            variable = PlaceholderString.of(extraArgs.get(0).key());
            metaKeywords = null;

            variableGetter = this::getPlainly;
            return;
        }

        final VariableIdentifier name = VariableIdentifier.of(extraArgs.get(0).key());
        // A numeric default value containing a dot was split into two arguments; join them back together
        if (name.defaultValue() != null && extraArgs.get(1).key().matches("^\\d+$") && name.defaultValue().matches("^\\d+$")) {
            // Example: if the first argument has default value 5 and the second argument is 25,
            // the name becomes the first argument followed by ".25".
            variable = PlaceholderString.of(extraArgs.get(0).key() + "." + extraArgs.get(1).key());

            // With only the two joined parts, no meta keywords remain.
            if (extraArgs.size() == 2) {
                metaKeywords = null;

                variableGetter = this::getPlainly;
                return;
            }

            // Meta keywords start after the two arguments used by the joined name.
            metaKeywords = MetaKeywordsSegment.getMetaKeywordSegments(extraArgs, 2);

            variableGetter = this::getWithMetaKeywords;
            return;
        }

        variable = PlaceholderString.of(extraArgs.get(0).key());
        // Otherwise every argument after the first is a meta keyword.
        metaKeywords = MetaKeywordsSegment.getMetaKeywordSegments(extraArgs, 1);

        variableGetter = this::getWithMetaKeywords;
        metaKeywordsHaveBeenInitialized = true;
    }

    @Override
    @Nullable
    public String applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        final VariableRegistry registry = getRegistry(placeholderContext);
        // A context without a registry has no value, so null is returned.
        if (registry == null) return null;

        return variableGetter.get(registry, placeholderContext);
    }

    @Nullable
    protected abstract VariableRegistry getRegistry(PlaceholderContext placeholderContext);

    @FunctionalInterface
    public interface VariableGetter {
        @Nullable String get(@NotNull VariableRegistry registry, @NotNull PlaceholderContext context);
    }

    private @Nullable String getWithMetaKeywords(@NotNull VariableRegistry registry, @NotNull PlaceholderContext context) {
        // Falls back to the plain lookup when no meta keywords were parsed.
        if (metaKeywords == null) return getPlainly(registry, context);

        // The name is resolved against the context on every call.
        final VariableIdentifier variableIdentifier = VariableIdentifier.of(variable.get(context));
        final Variable var = registry.get(variableIdentifier.name());
        // A missing variable yields the identifier's default value, which may be null.
        if (var == null) return variableIdentifier.defaultValue();

        return MetaKeywords.resolveMetaKeywords(new MetaKeywords.ExtractionContext(context, metaKeywords), var);
    }

    private @Nullable String getPlainly(@NotNull VariableRegistry registry, @NotNull PlaceholderContext context) {
        // Passes the full identifier, including any default, to the registry's string lookup.
        return registry.getString(VariableIdentifier.of(variable.get(context)));
    }
}
