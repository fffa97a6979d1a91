/*
 * Handles the "default" keyword for maps by looking up a key taken from the first positional
 * context argument instead of from a declared attribute.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Map;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.variables.types.MapVariable;

import java.util.Map;

@MythicMetaKeyword(name = "default")
public class MetadataDefaultKeyMetaKeyword extends AbstractMetaKeyword<Map<String, String>, String> {
    public MetadataDefaultKeyMetaKeyword() {
    }

    public String extract(MetaKeywords.ExtractionHandler<Map<String, String>, String> handler) {
        // getString(0) reads argument 0 of the keyword context; the lookup then follows the same
        // MapVariable.getWithPipeDefault path that the "get" keyword uses.
        return MapVariable.getWithPipeDefault(handler.value(), handler.context().getString(0));
    }
}
