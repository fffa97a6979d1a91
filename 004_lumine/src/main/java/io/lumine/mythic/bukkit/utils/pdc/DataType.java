/*
 * Ready-made persistent data types: a single UUID array converter, plus factories that build a new
 * converter on every call; the map factory hands its work to MapDataType.
 */
package io.lumine.mythic.bukkit.utils.pdc;

import io.lumine.mythic.bukkit.utils.pdc.datatypes.collections.MapDataType;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;

/**
 * Persistent data types beyond the server's own {@link PersistentDataType} constants.
 */
public final class DataType {

	/**
	 * An array of UUIDs, stored as 16 bytes each (most significant half first).
	 */
	public static final PersistentDataType<byte[], UUID[]> UUID_ARRAY = new PersistentDataType<>() {
		@Override
		public Class<byte[]> getPrimitiveType() {
			return byte[].class;
		}

		@Override
		public Class<UUID[]> getComplexType() {
			return UUID[].class;
		}

		@Override
		public byte[] toPrimitive(UUID[] complex, PersistentDataAdapterContext context) {
			// Each UUID takes two longs, so two UUIDs need a 32-byte buffer.
			ByteBuffer buffer = ByteBuffer.allocate(complex.length * 16);
			for (UUID uuid : complex) {
				buffer.putLong(uuid.getMostSignificantBits());
				buffer.putLong(uuid.getLeastSignificantBits());
			}
			return buffer.array();
		}

		@Override
		public UUID[] fromPrimitive(byte[] primitive, PersistentDataAdapterContext context) {
			ByteBuffer buffer = ByteBuffer.wrap(primitive);
			// Integer division drops a tail shorter than 16 bytes, so 40 bytes give 2 UUIDs and
			// the last 8 bytes are ignored.
			UUID[] uuids = new UUID[primitive.length / 16];
			for (int i = 0; i < uuids.length; i++) {
				// Java evaluates arguments left to right, so the first long read is the most
				// significant half, matching the write order.
				uuids[i] = new UUID(buffer.getLong(), buffer.getLong());
			}
			return uuids;
		}
	};

	/**
	 * An enum constant, stored by its name.
	 */
	public static <E extends Enum<E>> PersistentDataType<String, E> asEnum(Class<E> enumClass) {
		return new PersistentDataType<>() {
			@Override
			public Class<String> getPrimitiveType() {
				return String.class;
			}

			@Override
			public Class<E> getComplexType() {
				return enumClass;
			}

			@Override
			public String toPrimitive(E complex, PersistentDataAdapterContext context) {
				return complex.name();
			}

			@Override
			public E fromPrimitive(String primitive, PersistentDataAdapterContext context) {
				// Enum.valueOf throws IllegalArgumentException when the stored name is no longer a
				// constant of the enum.
				return Enum.valueOf(enumClass, primitive);
			}
		};
	}

	/**
	 * A hash map whose keys and values are stored with the given types.
	 */
	public static <K, V> MapDataType<HashMap<K, V>, K, V> asHashMap(PersistentDataType<?, K> keyType, PersistentDataType<?, V> valueType) {
		// The HashMap supplier gives both the complex type's class and a fresh map on each read.
		return new MapDataType<>(HashMap::new, keyType, valueType);
	}

	private DataType() {
	}
}
