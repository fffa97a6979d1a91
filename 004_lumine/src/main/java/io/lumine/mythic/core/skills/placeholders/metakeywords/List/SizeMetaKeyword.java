/*
 * Returns how many strings the incoming list holds, as an Integer.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

import java.util.List;

@MythicMetaKeyword(
        name = "size"
)
public class SizeMetaKeyword extends AbstractMetaKeyword<List<String>, Integer> {

    public SizeMetaKeyword() {
        super();
    }

    @Override
    public Integer extract(MetaKeywords.ExtractionHandler<List<String>, Integer> handler) {
        // Duplicates are counted separately and an empty list gives 0, e.g. [a, a, b] gives 3.
        return handler.value().size();
    }

}
