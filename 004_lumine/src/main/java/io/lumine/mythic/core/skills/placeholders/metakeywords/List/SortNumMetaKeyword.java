/*
 * Parses each string of the list as a double and returns the numbers in ascending order.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.List;

@MythicMetaKeyword(
        name = "sortNum")
public class SortNumMetaKeyword extends AbstractMetaKeyword<List<String>, List<Double>> {

    @Override
    public List<Double> extract(MetaKeywords.ExtractionHandler<List<String>, List<Double>> handler) {
        // Unlike sort, ["10","9","2"] becomes [2.0, 9.0, 10.0]; any entry that is not a number
        // throws NumberFormatException and fails the whole call.
        return handler.value().stream().map(Double::parseDouble).sorted().toList();
    }
}
