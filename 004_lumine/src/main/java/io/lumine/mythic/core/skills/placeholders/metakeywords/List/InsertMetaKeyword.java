/*
 * Inserts the VALUE string into the incoming list at the INDEX position and returns the same list,
 * shifting later elements one place to the right.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "insert"
)
public class InsertMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    /**
     * Annotated as attribute 1, ahead of VALUE as attribute 2.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute INDEX = CommonAttributes.INDEX;

    @MythicMetaKeywordAttribute(index = 2)
    public static final MetaKeywords.MetaKeywordsAttribute VALUE = CommonAttributes.VALUE;

    public InsertMetaKeyword() {
        super();
    }

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // Positions from 0 to size are valid, where size means append: [a, b] with index 1 and x
        // becomes [a, x, b]; index 3 on that two-element list throws IndexOutOfBoundsException.
        handler.value().add(handler.getInt(INDEX), handler.getString(VALUE));
        return handler.value();
    }

}
