package io.lumine.mythic.bukkit.utils.version.wrappers.v1_19_R3;

import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.CompoundTag;
import io.lumine.mythic.bukkit.utils.items.nbt.jnbt.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * An item's NBT compound, converted from and to the server's own compound tag. Nested compounds
 * become VolatileCompoundTags; every other server tag is kept as it is, wrapped in a NativeTag, so
 * it goes back unchanged.
 */
public class VolatileCompoundTag extends CompoundTag {

	public VolatileCompoundTag(Map<String, Tag> value) {
		super(value);
	}

	/**
	 * The builder of CompoundTag makes its new compound through this, so edits keep this kind.
	 */
	@Override
	public CompoundTag setValue(Map<String, Tag> value) {
		return new VolatileCompoundTag(value);
	}

	public static VolatileCompoundTag fromNMSTag(net.minecraft.nbt.CompoundTag tag) {
		Map<String, Tag> value = new HashMap<>();
		// Values go into a HashMap, so the server's key order is not kept.
		for (String key : tag.getAllKeys()) {
			net.minecraft.nbt.Tag nms = tag.get(key);
			if (nms instanceof net.minecraft.nbt.CompoundTag compound) {
				value.put(key, fromNMSTag(compound));
			} else if (nms != null) {
				// Copied, so later edits to the item's tag and to this wrapper stay apart.
				value.put(key, new NativeTag(nms.copy()));
			}
		}
		return new VolatileCompoundTag(value);
	}

	/**
	 * A new server compound with a copy of every tag. Compounds of another kind are converted the
	 * same way; other tags that do not come from the server have no server form and are left out.
	 */
	public net.minecraft.nbt.CompoundTag toNMSTag() {
		net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
		for (Map.Entry<String, Tag> entry : getValue().entrySet()) {
			Tag value = entry.getValue();
			// Checked before the CompoundTag case, which also matches this subclass and would
			// rebuild it first.
			if (value instanceof VolatileCompoundTag compound) {
				tag.put(entry.getKey(), compound.toNMSTag());
			} else if (value instanceof CompoundTag compound) {
				tag.put(entry.getKey(), new VolatileCompoundTag(compound.getValue()).toNMSTag());
			} else if (value instanceof NativeTag nativeTag) {
				// Copied again on the way out, so one NativeTag can go into several compounds
				// without them sharing a tag.
				tag.put(entry.getKey(), nativeTag.getValue().copy());
			}
		}
		return tag;
	}

	/**
	 * A server tag that is not a compound (number, string, list, array), held as it is.
	 */
	public static class NativeTag extends Tag {
		private final net.minecraft.nbt.Tag value;

		public NativeTag(net.minecraft.nbt.Tag value) {
			this.value = value;
		}

		@Override
		public net.minecraft.nbt.Tag getValue() {
			return value;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
}
