/*
 * Meta keyword "split" that breaks the string value on a regular expression and rejoins the pieces
 * with a separator, so the result is one string with its delimiters rewritten rather than a list.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.String;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;

@MythicMetaKeyword(name = "split")
public class SplitMetaKeyword extends AbstractMetaKeyword<String, String> {
    /**
     * Attribute 1 is the pattern, which String.split reads as a regex, so characters such as . or
     * | must be escaped to match literally.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public final static MetaKeywords.MetaKeywordsAttribute REGEX = CommonAttributes.REGEX;

    /**
     * Attribute 2 is the joining text, declared with "," as its default.
     */
    @MythicMetaKeywordAttribute(index = 2)
    public final static MetaKeywords.MetaKeywordsAttribute WITH = CommonAttributes.WITH.toBuilder()
            .defaultValue(",")
            .build();

    @Override
    public String extract(MetaKeywords.ExtractionHandler<String, String> handler) {
        // Example: value "a b  c" with regex " +" and WITH "-" gives "a-b-c"; split drops trailing
        // empty pieces.
        return String.join(handler.getString(WITH),handler.value().split(handler.getString(REGEX)));
    }
}
