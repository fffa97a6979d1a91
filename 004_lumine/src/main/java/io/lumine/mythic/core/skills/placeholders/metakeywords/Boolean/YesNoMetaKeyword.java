/*
 * Renders the input boolean as the lowercase word "yes" or "no", and declares no attribute fields
 * of its own.
 */
package io.lumine.mythic.core.skills.placeholders.metakeywords.Boolean;

import io.lumine.mythic.core.skills.placeholders.metakeywords.AbstractMetaKeyword;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MythicMetaKeyword;

@MythicMetaKeyword(name = "yesno")
public class YesNoMetaKeyword extends AbstractMetaKeyword<Boolean, String> {
    @Override
    public String extract(MetaKeywords.ExtractionHandler<Boolean, String> handler) {
        // True gives "yes" and false gives "no".
        return handler.value() ? "yes" : "no";
    }
}
