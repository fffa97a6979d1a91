/*
 * Reads one entry from a string-to-string map for the placeholder keyword registered as "get". The
 * key comes from the attribute in position 1, and the lookup goes through
 * MapVariable.getWithPipeDefault, so whatever handling that helper applies to the key also applies
 * here.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Map;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.CommonAttributes;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeywordAttribute;
import io.lumine.mythic.core.skills.variables.types.MapVariable;

import java.util.Map;

@MythicMetaKeyword(name = "get")
public class GetMetaKeyword extends AbstractMetaKeyword<Map<String, String>, String> {
    /**
     * The shared KEY attribute is bound to position 1, so the first argument after the keyword is
     * read as the map key.
     */
    @MythicMetaKeywordAttribute(index = 1)
    public static final MetaKeywords.MetaKeywordsAttribute KEY = CommonAttributes.KEY;

    public GetMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<Map<String, String>, String> handler) {
        // The key string is passed exactly as the handler returns it, with no trimming or case
        // folding here.
        return MapVariable.getWithPipeDefault(handler.value(), handler.getString(KEY));
    }
}
