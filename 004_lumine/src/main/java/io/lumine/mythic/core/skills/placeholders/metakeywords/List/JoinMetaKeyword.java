/*
 * Concatenates the incoming list's strings into one string, placing the WITH attribute's text
 * between neighbours.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

import java.util.List;

@MythicMetaKeyword(
            name = "join"
    )
public class JoinMetaKeyword extends AbstractMetaKeyword<List<String>, String> {

    /**
     * A copy of CommonAttributes.WITH rebuilt with its default changed to ",", so the default
     * separator for this keyword is a comma.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute WITH = CommonAttributes.WITH.toBuilder().defaultValue(",").build();

    public JoinMetaKeyword() {
        super();
    }

    @Override
    public String extract(MetaKeywords.ExtractionHandler<List<String>, String> handler) {
        // String.join puts the separator only between elements: [a, b, c] with "-" gives "a-b-c",
        // a single element comes back unchanged, and an empty list gives "".
        return String.join(handler.getString(WITH), handler.value());
    }

}
