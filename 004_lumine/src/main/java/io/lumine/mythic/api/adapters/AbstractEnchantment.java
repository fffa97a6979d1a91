package io.lumine.mythic.api.adapters;

/**
 * An enchantment named in config, resolved for the platform.
 */
public interface AbstractEnchantment {

    /**
     * The enchantment's name as plain text.
     */
    String getEnchantmentName();

}
