/*
 * Returns the values of a string-to-string map as a list for the "values" placeholder keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Map;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@MythicMetaKeyword(name = "values")
public class ValuesMetaKeyword extends AbstractMetaKeyword<Map<String, String>, List<String>> {
    public ValuesMetaKeyword() {
    }

    public List<String> extract(MetaKeywords.ExtractionHandler<Map<String, String>, List<String>> handler) {
        // A new ArrayList copies the values view, so duplicate values are kept, the order follows
        // map iteration, and the list is independent of the map.
        return new ArrayList<>(handler.value().values());
    }
}
