package io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes;

import io.lumine.mythic.bukkit.adapters.BukkitItemStack;

/**
 * Typing for placeholders that produce item stacks; the string form is the item's type.
 */
public interface ItemPlaceholder extends GenericPlaceholderTyping<BukkitItemStack> {
    /**
     * Converts the parsedPlaceholder to a string if this method is called
     *
     * @param parsedPlaceholder the type to be converted
     * @return the result
     */
    @Override
    default String convertType(BukkitItemStack parsedPlaceholder) {
        // Only the type is printed, so amount and other item data are lost.
        return parsedPlaceholder.getType().toString();
    }

    /**
     * Gets the class of the parsed value
     * <p>
     * Can return <code>null</code> if this placeholder does not have a single
     * class to be parsed as.
     *
     * @return the class of the parsed value
     */
    @Override
    default Class<BukkitItemStack> getParsedValueClass() {
        return BukkitItemStack.class;
    }
}
