/*
 * Drops leading characters from the input string for the "shift" keyword, with the count taken
 * from the AMOUNT attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "shift")
public class ShiftMetaKeyword extends AbstractMetaKeyword<String, String> {
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute AMOUNT = CommonAttributes.AMOUNT;

    public ShiftMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // substring(n) keeps the characters from n onward: "hello" with 2 gives "llo" and with 5
        // gives "". A negative n, or one larger than the length, throws
        // StringIndexOutOfBoundsException.
        return handler.value().substring(handler.getInt(AMOUNT));
    }
}
