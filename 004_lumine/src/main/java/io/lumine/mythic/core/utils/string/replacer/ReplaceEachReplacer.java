package io.lumine.mythic.core.utils.string.replacer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Replaces keys through StringUtils.replaceEach, using arrays frozen at compile time.
 */
public class ReplaceEachReplacer extends StringReplacer {

    protected volatile String[] keys = {};
    protected volatile String[] values = {};

    @Override
    public synchronized void compile() {
        // Keys and values are copied in separate passes, so a concurrent change to the dictionary
        // could misalign the two arrays.
        keys = dictionary.keySet().toArray(new String[0]);
        values = dictionary.values().toArray(new String[0]);
    }

    @Override
    public synchronized void uncompile() {
        keys = new String[0];
        values = new String[0];
    }

    @Override
    public synchronized void clear() {
        dictionary.clear();
        uncompile();
    }

    @NotNull
    @Override
    public String replaceText(@NotNull String text) {
        // Before compile runs the arrays are empty and the text comes back unchanged.
        return StringUtils.replaceEach(text, keys, values);
    }
}
