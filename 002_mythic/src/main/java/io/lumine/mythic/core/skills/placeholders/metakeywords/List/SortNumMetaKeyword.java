/*
 * Meta keyword that sorts a list of strings by numeric value and returns a new list. Every entry
 * must parse as a double.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.Comparator;
import java.util.List;

@MythicMetaKeyword(name = "sortNum")
public class SortNumMetaKeyword extends AbstractMetaKeyword<List<String>, List<String>> {

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<List<String>, List<String>> context) {

        final List<String> entries = context.value();
        // Double.parseDouble throws NumberFormatException on any entry that is not a number, so
        // one bad entry fails the whole sort. The list is ordered, so the stream sort is stable
        // and equal values such as "1" and "1.0" keep their input order.
        return entries.stream()
                .sorted(Comparator.comparingDouble(Double::parseDouble))
                .toList();

    }

}
