package io.lumine.mythic.core.utils.string.replacer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * Replaces keys through StringUtils.replaceEach, using arrays frozen at compile time.
 */
public class ReplaceEachReplacer extends StringReplacer {

    // The keys and the values in one reference, so replaceText always reads an aligned pair.
    private volatile String[][] compiled = {{}, {}};

    @Override
    public synchronized void compile() {
        // Keys and values are taken from one snapshot of the entries, so the two arrays stay aligned.
        Map.Entry<?, ?>[] entries = dictionary.entrySet().toArray(new Map.Entry<?, ?>[0]);
        String[] newKeys = new String[entries.length];
        String[] newValues = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            newKeys[i] = (String) entries[i].getKey();
            newValues[i] = (String) entries[i].getValue();
        }
        compiled = new String[][]{newKeys, newValues};
    }

    @Override
    public synchronized void uncompile() {
        compiled = new String[][]{{}, {}};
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
        String[][] current = compiled;
        return StringUtils.replaceEach(text, current[0], current[1]);
    }
}
