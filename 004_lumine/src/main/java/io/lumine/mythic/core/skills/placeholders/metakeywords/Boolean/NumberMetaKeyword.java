/*
 * Converts the input boolean to an integer and declares no attributes.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Boolean;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.Collection;
import java.util.List;

@MythicMetaKeyword(name = "number")
public class NumberMetaKeyword extends AbstractMetaKeyword<Boolean, Integer> {
    @Override
    public Collection<MetaKeywords.MetaKeywordsAttribute> getAttributes() {
        // An immutable empty list means no attributes are declared for this keyword.
        return List.of();
    }

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<Boolean, Integer> handler) {
        // True maps to 1 and false maps to 0; no other value is produced.
        return handler.value() ? 1 : 0;
    }
}
