/*
 * Returns the keys of a string-to-string map as a list for the "keys" placeholder keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Map;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@MythicMetaKeyword(name = "keys")
public class KeysMetaKeyword extends AbstractMetaKeyword<Map<String, String>, List<String>> {
    public KeysMetaKeyword() {
    }

    public List<String> extract(MetaKeywords.ExtractionHandler<Map<String, String>, List<String>> handler) {
        // Copying into a new ArrayList detaches the result from the map's live key view, so later
        // changes to the map don't alter it; the order follows the map's own iteration order.
        return new ArrayList<>(handler.value().keySet());
    }
}
