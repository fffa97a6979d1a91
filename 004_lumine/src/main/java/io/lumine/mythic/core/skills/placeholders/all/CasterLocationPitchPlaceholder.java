/*
 * Resolves caster.location.pitch and its short aliases to the pitch of the caster entity's current
 * location, formatted by the numeric formatter inherited from EntityNumericPlaceholder.
 */
package io.lumine.mythic.core.skills.placeholders.all;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

@MythicPlaceholder(placeholder = "caster.location.pitch", aliases = {"caster.l.pitch", "caster.pitch", "c.pitch", "c.l.p"})
public class CasterLocationPitchPlaceholder extends EntityNumericPlaceholder implements MetaPlaceholder {
	public CasterLocationPitchPlaceholder(PlaceholderExecutor manager, MythicLineConfig config, String[] args) {
		super(manager, config);
	}

	@Override
	public String apply(PlaceholderMeta meta, String s) {
		return format(meta.getCaster().getEntity().getLocation().getPitch());
	}
}
