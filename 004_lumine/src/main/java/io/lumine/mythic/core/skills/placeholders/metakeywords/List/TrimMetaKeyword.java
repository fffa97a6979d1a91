/*
 * Strips leading and trailing whitespace from every string of the list, keeping its order and
 * size.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.List;

@MythicMetaKeyword(
        name = "trim")
public class TrimMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // String.trim removes only characters up to U+0020, so " a b " becomes "a b"; the
        // resulting list cannot be modified.
        return handler.value().stream().map(String::trim).toList();
    }
}
