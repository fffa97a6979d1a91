/*
 * Resolves an older placeholder found by the parser. It picks the placeholder interface from the
 * numeric kind, casts to it and feeds in the parts of the context that interface needs. Each
 * branch checks that those parts are present and yields "UNDEFINED" when they are not, as it does
 * for any kind outside 1 to 9. A NullPointerException thrown anywhere in resolution is logged with
 * the token text and also turns into "UNDEFINED", so the result is never null from this method
 * itself.
 */
package io.lumine.mythic.core.skills.placeholders.parsers.tokens;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderParser;
import io.lumine.mythic.core.skills.placeholders.all.MetaTargetPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GeneralPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.ItemPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.LocationPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.SpawnerPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.TargetPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.WorldPlaceholder;

public class LegacyPlaceholderParserToken extends PlaceholderParserToken<PlaceholderParser.FoundPlaceholder> {

    public LegacyPlaceholderParserToken(PlaceholderParser.FoundPlaceholder value) {
        super(value);
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public String apply(PlaceholderContext context) {
        try {
            // The kind decides the cast, so a placeholder stored with a mismatched kind would fail
            // with ClassCastException, which the catch below does not handle.
            return switch (value.kind) {
            // General placeholders need no context, only the argument.
            case 1 -> ((GeneralPlaceholder)value.placeholder).apply(value.arg);
            case 2 -> context.meta() != null
                    ? ((MetaPlaceholder)value.placeholder).apply(context.meta(), value.arg)
                    : "UNDEFINED";
            case 3 -> context.entity() != null
                    ? ((EntityPlaceholder)value.placeholder).apply(context.entity(), value.arg)
                    : "UNDEFINED";
            // An explicit location wins; otherwise the entity's own location is used, and only
            // with neither is the result "UNDEFINED".
            case 4 -> context.location() != null
                    ? ((LocationPlaceholder)value.placeholder).apply(context.location(), value.arg)
                    : context.entity() != null
                            ? ((LocationPlaceholder)value.placeholder).apply(context.entity().getLocation(), value.arg)
                            : "UNDEFINED";
            // Needs both meta and entity; either one missing gives "UNDEFINED".
            case 5 -> context.meta() != null && context.entity() != null
                    ? ((TargetPlaceholder)value.placeholder).apply(context.meta(), context.entity(), value.arg)
                    : "UNDEFINED";
            case 6 -> context.meta() != null && context.entity() != null
                    ? ((MetaTargetPlaceholder)value.placeholder).apply(context.meta(), context.entity(), value.arg)
                    : "UNDEFINED";
            case 7 -> {
                // Uses the context's item stack; a null item gives "UNDEFINED".
                final AbstractItemStack equippedItem = context.getBukkitItemStack();
                yield equippedItem != null
                        ? ((ItemPlaceholder)value.placeholder).apply(equippedItem, value.arg)
                        : "UNDEFINED";
            }
            // The world is taken from the first source present, in order: entity, then location,
            // then the spawner's location.
            case 8 -> context.entity() != null
                    ? ((WorldPlaceholder)value.placeholder).apply(context.entity().getWorld(), value.arg)
                    : context.location() != null
                            ? ((WorldPlaceholder)value.placeholder).apply(context.location().getWorld(), value.arg)
                            : context.spawner() != null
                                    ? ((WorldPlaceholder)value.placeholder)
                                            .apply(context.spawner().getLocation().getWorld(), value.arg)
                                    : "UNDEFINED";
            case 9 -> context.spawner() != null
                    ? ((SpawnerPlaceholder)value.placeholder).apply(context.spawner(), value.arg)
                    : "UNDEFINED";
            default -> "UNDEFINED";
            };
        } catch (NullPointerException e) {
            MythicLogger.error("Failed to process legacy placeholder " + value.token, e);
            return "UNDEFINED";
        }
    }
}
