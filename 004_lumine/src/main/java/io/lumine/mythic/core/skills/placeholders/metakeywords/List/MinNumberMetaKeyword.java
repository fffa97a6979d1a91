/*
 * Parses every list entry as a double and returns the smallest.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.List;

@MythicMetaKeyword(
        name = "minNumber"
)
public class MinNumberMetaKeyword extends AbstractMetaKeyword<List<String>, Double> {

    public MinNumberMetaKeyword() {
        super();
    }

    @Override
    public Double extract(MetaKeywords.ExtractionHandler<List<String>, Double> handler) {
        // Any entry that isn't numeric makes parseDouble throw NumberFormatException, and an empty
        // list yields -1 from orElse; for example, ["3", "10.5"] gives 3.0.
        return handler.value().stream().mapToDouble(Double::parseDouble).min().orElse(-1);
    }

}
