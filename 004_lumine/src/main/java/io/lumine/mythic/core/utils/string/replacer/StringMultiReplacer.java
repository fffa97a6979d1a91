/*
 * Keeps one StringReplacer per class key and fans dictionary edits and compile calls out to every
 * replacer held at that moment, so a replacer added later misses earlier entries. Text goes
 * through only the replacer picked by class.
 */
package io.lumine.mythic.core.utils.string.replacer;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class StringMultiReplacer {

    /**
     * A second addReplacer with the same class replaces the earlier instance.
     */
    Map<Class<? extends StringReplacer>, StringReplacer> replacers = Maps.newConcurrentMap();

    public <T extends StringReplacer> void addReplacer(@NotNull Class<T> replacer, @NotNull T stringReplacer) {
        replacers.put(replacer, stringReplacer);
    }

    @NotNull
    public <T extends StringReplacer> String useReplacer(@NotNull Class<T> replacer, @NotNull String text) throws RuntimeException {
        if (replacers.containsKey(replacer)) {
            return replacers.get(replacer).replaceText(text);
        }
        throw new RuntimeException("No such replacer: " + replacer);
    }

    public void register(@NotNull String key, @NotNull String replacement) {
        for (StringReplacer replacer : replacers.values()) {
            replacer.register(key, replacement);
        }
    }

    public void unregister(@NotNull String key) {
        for (StringReplacer replacer : replacers.values()) {
            replacer.unregister(key);
        }
    }

    public void compile() {
        for (StringReplacer replacer : replacers.values()) {
            replacer.compile();
        }
    }
}
