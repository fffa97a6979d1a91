/*
 * Adds the VALUE attribute's string to the end of the incoming list and returns that same list,
 * now one element longer.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "append"
)
public class AppendMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    /**
     * Shared CommonAttributes.VALUE, the same attribute instance read by contains, indexOf, insert
     * and other list keywords.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public AppendMetaKeyword() {
        super();
    }

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // List.add mutates the list in place, e.g. [a, b] with value c becomes [a, b, c]; an
        // unmodifiable list would throw UnsupportedOperationException here.
        handler.value().add(handler.getString(VALUE));
        return handler.value();
    }

}
