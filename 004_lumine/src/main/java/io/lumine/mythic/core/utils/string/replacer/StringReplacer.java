package io.lumine.mythic.core.utils.string.replacer;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for key-to-replacement substitution; a concurrent map lets threads register keys
 * while text is being replaced.
 */
@Getter
public abstract class StringReplacer {

    protected final Map<String, String> dictionary = Maps.newConcurrentMap();

    /**
     * Register the key and replacement to the dictionary
     * @param key Key
     * @param replacement Replacement
     */
    public void register(@NotNull String key, @NotNull String replacement) {
        // Subclasses may not see the new key until compile is called again.
        dictionary.put(key, replacement);
    }

    /**
     * Unregister the key from the dictionary
     * @param key Key
     */
    public void unregister(@NotNull String key) {
        dictionary.remove(key);
    }

    /**
     * Replace text with respect to the dictionary
     * @param text Text to replace
     * @return Replaced text
     */
    @NotNull
    public abstract String replaceText(@NotNull String text);

    /**
     * #compile() prepare optimization
     */
    public abstract void compile();

    /**
     * #uncompile() clear optimization
     */
    public abstract void uncompile();

    /**
     * Clear the dictionary
     */
    public abstract void clear();
}
