/*
 * Replaces every occurrence of the FROM attribute with the TO attribute in the input string, for
 * the "replace" keyword.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "replace")
public class ReplaceMetaKeyword extends AbstractMetaKeyword<String, String> {
    /**
     * FROM is read from the first argument and TO from the second, so swapping their indexes would
     * swap what is searched for and what is inserted.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute FROM = CommonAttributes.FROM;
    @MythicMetaKeywordAttribute(index = 2)
    public static final MetaKeywords.MetaKeywordsAttribute TO = CommonAttributes.TO;

    public ReplaceMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // Matching is literal and left to right without overlaps, so "aaa" with FROM "aa" and TO
        // "b" gives "ba".
        return handler.value().replace(handler.getString(FROM), handler.getString(TO));
    }
}
