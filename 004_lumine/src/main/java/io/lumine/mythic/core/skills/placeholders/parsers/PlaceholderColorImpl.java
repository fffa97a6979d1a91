/*
 * Exposes a PlaceholderString as a Chroma color. Static text is converted to a Chroma once, at
 * construction. Dynamic text keeps the PlaceholderString, so each get overload resolves it with
 * its own arguments and converts the result through Chroma.of. The single color field holds one
 * type or the other, and isStatic, toString and serialize branch on which.
 */
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderColor;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;

public class PlaceholderColorImpl implements PlaceholderColor {

	/**
	 * Holds either a Chroma or a PlaceholderString, fixed at construction.
	 */
	private final Object color;

	public PlaceholderColorImpl(PlaceholderString string) {
		if (string.isStatic()) {
			// Converting once means each later get on a static color returns this same Chroma
			// object.
			this.color = Chroma.of(string.get());
		} else {
			this.color = string;
		}
	}

	@Override
	public Chroma get() {
		if (color instanceof PlaceholderString string) {
			return Chroma.of(string.get());
		}
		return (Chroma) color;
	}

	@Override
	public Chroma get(PlaceholderMeta meta) {
		if (color instanceof PlaceholderString string) {
			return Chroma.of(string.get(meta));
		}
		return (Chroma) color;
	}

	@Override
	public Chroma get(AbstractEntity origin) {
		if (color instanceof PlaceholderString string) {
			return Chroma.of(string.get(origin));
		}
		return (Chroma) color;
	}

	@Override
	public Chroma get(PlaceholderMeta meta, AbstractEntity origin) {
		if (color instanceof PlaceholderString string) {
			return Chroma.of(string.get(meta, origin));
		}
		return (Chroma) color;
	}

	@Override
	public Chroma get(PlaceholderMeta meta, AbstractLocation eOrigin) {
		if (color instanceof PlaceholderString string) {
			return Chroma.of(string.get(meta, eOrigin));
		}
		return (Chroma) color;
	}

	@Override
	public Chroma get(SkillCaster origin) {
		if (color instanceof PlaceholderString string) {
			return Chroma.of(string.get(origin));
		}
		return (Chroma) color;
	}

	@Override
	public Chroma get(PlaceholderContext context) {
		if (color instanceof PlaceholderString string) {
			return Chroma.of(string.get(context));
		}
		return (Chroma) color;
	}

	@Override
	public boolean isStaticallyEqualTo(Chroma other) {
		// Always false, even for a static color.
		return false;
	}

	@Override
	public Chroma get(PlaceholderMeta meta, AbstractItemStack itemStack){
		if (color instanceof PlaceholderString string) {
			return Chroma.of(string.get(meta, itemStack));
		}
		return (Chroma) color;
	}

	@Override
	public String toString() {
		if (color instanceof PlaceholderString string) {
			// A dynamic color prints its placeholder's own string form, and a static one prints
			// the short serialized form.
			return color.toString();
		}
		return ((Chroma) color).serializeShortForm();
	}
	
	@Override
	public boolean isStatic() {
		return color instanceof Chroma;
	}
	
	@Override
	public boolean isPresent() {
		return color != null;
	}

	@Override
	public String serialize() {
		if (color instanceof Chroma chroma) {
			return chroma.serializeShortForm();
		} else if (color instanceof PlaceholderString placeholderString) {
			// The dynamic branch calls the no-argument get, so it returns text resolved without
			// any caster or entity context.
			return placeholderString.get();
		}
		// Reached only when color is null.
		return "";
	}
}
