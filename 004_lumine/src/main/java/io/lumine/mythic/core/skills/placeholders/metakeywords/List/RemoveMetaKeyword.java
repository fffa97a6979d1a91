/*
 * Deletes the element at the INDEX position from the incoming list and returns the same, now
 * shorter, list.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
        name = "remove"
)
public class RemoveMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute INDEX = CommonAttributes.INDEX;

    public RemoveMetaKeyword() {
        super();
    }

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // Given the int index, later elements shift left: [a, b, c] with index 1 becomes [a, c].
        // An index outside 0 to size-1 throws IndexOutOfBoundsException.
        handler.value().remove(handler.getInt(INDEX));
        return handler.value();
    }

}
