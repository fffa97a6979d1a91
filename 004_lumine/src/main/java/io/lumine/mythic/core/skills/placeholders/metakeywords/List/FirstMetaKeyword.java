/*
 * Returns the first string of the incoming list.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.List;

@MythicMetaKeyword(
        name = "first"
)
public class FirstMetaKeyword extends AbstractMetaKeyword<List<String>, String> {

    public FirstMetaKeyword() {
        super();
    }

    @Override
    public String extract(MetaKeywords.ExtractionHandler<List<String>, String> handler) {
        // Index 0 on an empty list throws IndexOutOfBoundsException; there is no fallback value.
        return handler.value().get(0);
    }

}
