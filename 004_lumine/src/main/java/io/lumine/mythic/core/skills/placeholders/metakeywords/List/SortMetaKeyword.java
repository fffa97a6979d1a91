/*
 * Returns the input strings in natural String order as a new list, leaving the input list
 * unchanged.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.List;

@MythicMetaKeyword(
        name = "sort")
public class SortMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> handler) {
        // Order is lexicographic, so ["10","9","2"] becomes ["10","2","9"]; the list from toList
        // cannot be modified.
        return handler.value().stream().sorted().toList();
    }
}
