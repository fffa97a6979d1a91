/*
 * Appends the VALUE attribute to the end of the input string for the "append" keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "append")
public class AppendMetaKeyword extends AbstractMetaKeyword<String, String> {
    /**
     * The shared VALUE attribute is bound to position 1, the text to add.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public AppendMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // Plain concatenation: "abc" with VALUE "de" gives "abcde". If either side were null, Java
        // would insert the text "null".
        return handler.value() + handler.getString(VALUE);
    }
}
