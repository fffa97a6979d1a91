/*
 * Replaces dictionary keys in a text with their values in one pass, using an Aho-Corasick
 * automaton built lazily from the inherited dictionary. register, unregister and clear drop the
 * automaton, and the next replaceText rebuilds it, so edits apply without calling compile.
 */
package io.lumine.mythic.core.utils.string.replacer;

import com.roklenarcic.util.strings.AhoCorasickMap;
import com.roklenarcic.util.strings.MapMatchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class AhoCorasickReplacer extends StringReplacer {

    @Getter
    protected volatile boolean compiled = false;
    protected volatile AhoCorasickMap<String> replacer;

    @Override
    public void register(@NotNull String key, @NotNull String rep) {
        super.register(key, rep);
        uncompile();
    }

    @Override
    public void unregister(@NotNull String key) {
        super.unregister(key);
        uncompile();
    }

    @Override
    public synchronized void compile() {
        uncompile();
        // Parallel lists keep index i of keys paired with index i of values.
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : dictionary.entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
        }
        replacer = new AhoCorasickMap<>(keys, values, true);
        compiled = true;
    }

    @Override
    public synchronized void uncompile() {
        replacer = null;
        compiled = false;
    }

    @Override
    public synchronized void clear() {
        dictionary.clear();
        uncompile();
    }

    /**
     * The unlocked check skips locking once built; the locked recheck stops two threads from
     * building twice.
     */
    protected void assureCompiled() {
        if (!compiled || replacer == null) {
            synchronized (this) {
                if (!compiled || replacer == null) {
                    compile();
                }
            }
        }
    }

    @NotNull
    @Override
    public String replaceText(@NotNull String text) {
        AhoCorasickMap<String> automaton;
        // Loops because a concurrent edit can null replacer between assureCompiled and the read;
        // the local copy is then used throughout.
        do {
            assureCompiled();
            automaton = replacer;
        } while (automaton == null);
        StringBuilder result = new StringBuilder();
        int[] lastEndPosition = {0}; // Use an array to hold the value for the lambda

        // Copies the unmatched gap since the previous match, then the replacement, and moves the
        // cursor to this match's end.
        MapMatchListener<String> listener = (haystack, startPosition, endPosition, replacementValue) -> {
            result.append(haystack, lastEndPosition[0], startPosition)
                    .append(replacementValue);
            lastEndPosition[0] = endPosition;
            return true;
        };

        automaton.match(text, listener);

        result.append(text.substring(lastEndPosition[0]));

        return result.toString();
    }

}
