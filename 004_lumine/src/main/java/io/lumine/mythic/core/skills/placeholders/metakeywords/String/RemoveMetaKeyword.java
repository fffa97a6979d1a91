/*
 * Deletes every occurrence of the VALUE attribute from the input string, for the "remove" keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "remove")
public class RemoveMetaKeyword extends AbstractMetaKeyword<String, String> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public RemoveMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // String.replace is literal, not a regex, and removes every occurrence: "a-b-c" with "-"
        // gives "abc"; an empty VALUE leaves the input unchanged.
        return handler.value().replace(handler.getString(VALUE), "");
    }
}
