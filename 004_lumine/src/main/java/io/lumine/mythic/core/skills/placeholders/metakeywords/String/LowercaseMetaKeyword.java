/*
 * Converts the input string to lower case for the "lowercase" keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "lowercase")
public class LowercaseMetaKeyword extends AbstractMetaKeyword<String, String> {
    public LowercaseMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // Called without an argument, toLowerCase uses the JVM default locale, so a few letters
        // can map differently on different systems.
        return handler.value().toLowerCase();
    }
}
