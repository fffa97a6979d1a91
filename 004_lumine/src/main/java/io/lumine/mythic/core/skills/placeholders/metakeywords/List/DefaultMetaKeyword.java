/*
 * Reads the keyword's first context argument and uses it as a list index when it is an integer;
 * otherwise it hands that text, with the list, to ListVariable.getWithPipeDefault.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.List;

import com.google.common.primitives.Ints;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;
import io.lumine.mythic.core.skills.variables.types.ListVariable;

import java.util.List;

@MythicMetaKeyword(
        name = "default")
public class DefaultMetaKeyword extends AbstractMetaKeyword<List<String>, String> {

    public DefaultMetaKeyword() {
        super();
    }

    @Override
    public String extract(MetaKeywords.ExtractionHandler<List<String>, String> handler) {
        // Ints.tryParse returns null rather than throwing for non-integer text, and that picks the
        // branch: "2" yields index 2, while "x|y" yields null.
        Integer ret = Ints.tryParse(handler.context().getString(0));
        if (ret == null) {
            return ListVariable.getWithPipeDefault(handler.value(), handler.context().getString(0));
        }
        // The parsed number goes straight to get, so a negative or too-large value such as -1
        // throws IndexOutOfBoundsException.
        return handler.value().get(ret);
    }

}
