/*
 * Meta keyword that sorts a set of strings by numeric value into a list. Unlike the list version,
 * it does not fail on entries that are not numbers.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Set;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

@MythicMetaKeyword(name = "sortNum")
public class SortNumMetaKeyword extends AbstractMetaKeyword<Set<String>, List<String>> {

    @Override
    public List<String> extract(MetaKeywords.ExtractionHandler<Set<String>, List<String>> context) {

        final Set<String> entries = context.value();
        return entries.stream()
                .sorted(Comparator.comparingDouble(entry -> {
                    // Text that does not parse maps to NaN. Comparator.comparingDouble compares
                    // with Double.compare, which ranks NaN above every number, so for {"3", "x",
                    // "1"} the result is [1, 3, x].
                    try {
                        return Double.parseDouble(entry);
                    } catch (NumberFormatException e) {
                        return Double.NaN;
                    }
                }))
                .toList();

    }

}
