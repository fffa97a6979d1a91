/*
 * Puts the VALUE attribute in front of the input string, for the "prepend" keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "prepend")
public class PrependMetaKeyword extends AbstractMetaKeyword<String, String> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public PrependMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // The operand order is the reverse of append: VALUE "de" with input "abc" gives "deabc".
        // If either side were null, Java would insert the text "null".
        return handler.getString(VALUE) + handler.value();
    }
}
