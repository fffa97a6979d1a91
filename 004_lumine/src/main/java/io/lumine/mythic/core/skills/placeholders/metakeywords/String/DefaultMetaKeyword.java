/*
 * Handles the "default" keyword for strings by returning the single character at an index taken
 * from the first context argument.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "default")
public class DefaultMetaKeyword extends AbstractMetaKeyword<String, String> {
    public DefaultMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        int index = handler.context().getInt(0);
        // Out-of-range indexes, including negatives and any index on an empty string, return the
        // literal "UNDEFINED" instead of throwing; "abc" with 1 gives "b".
        if (index >= 0 && index < handler.value().length()) {
            return String.valueOf(handler.value().charAt(index));
        } else {
            return "UNDEFINED";
        }
    }
}
