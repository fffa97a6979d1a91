/*
 * Inserts the VALUE attribute into the input string at the position given by the INDEX attribute,
 * for the "insert" keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "insert")
public class InsertMetaKeyword extends AbstractMetaKeyword<String, String> {
    /**
     * The position is read from the first argument and the inserted text from the second.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute INDEX = CommonAttributes.INDEX;
    @MythicMetaKeywordAttribute(index = 2)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public InsertMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // idx must lie from 0 to the input length; outside that range substring throws
        // StringIndexOutOfBoundsException. "abc" with index 1 and VALUE "X" gives "aXbc", and
        // index 3 appends at the end.
        int idx = handler.getInt(INDEX);
        return handler.value().substring(0, idx) + handler.getString(VALUE) + handler.value().substring(idx);
    }
}
