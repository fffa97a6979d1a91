/*
 * The map is converted to a nested container and back. toPrimitive writes entries in the map's
 * iteration order, with indices counted up from zero. fromPrimitive reads indices upward from zero
 * until a key is missing and puts each pair into a fresh map from the supplier. The only state is
 * the four final fields set in the constructor.
 */
package io.lumine.mythic.bukkit.utils.pdc.datatypes.collections;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * A map stored as a nested container: entry i keeps its key under "k&lt;i&gt;" and its value under
 * "v&lt;i&gt;", numbered from 0 with no gaps. Null keys or values cannot be stored.
 */
public class MapDataType<M extends Map<K, V>, K, V> implements PersistentDataType<PersistentDataContainer, M> {

	private final Supplier<M> mapSupplier;
	private final Class<M> mapClass;
	private final PersistentDataType<?, K> keyType;
	private final PersistentDataType<?, V> valueType;

	@SuppressWarnings("unchecked")
	public MapDataType(Supplier<M> mapSupplier, PersistentDataType<?, K> keyType, PersistentDataType<?, V> valueType) {
		Preconditions.checkNotNull(mapSupplier, "mapSupplier");
		Preconditions.checkNotNull(keyType, "keyType");
		Preconditions.checkNotNull(valueType, "valueType");
		this.mapSupplier = mapSupplier;
		// The supplier is called once here just to learn the runtime map class, for example
		// HashMap for HashMap::new; that map is then discarded.
		this.mapClass = (Class<M>) mapSupplier.get().getClass();
		this.keyType = keyType;
		this.valueType = valueType;
	}

	@Override
	public Class<PersistentDataContainer> getPrimitiveType() {
		return PersistentDataContainer.class;
	}

	@Override
	public Class<M> getComplexType() {
		return this.mapClass;
	}

	@Override
	public PersistentDataContainer toPrimitive(M complex, PersistentDataAdapterContext context) {
		PersistentDataContainer container = context.newPersistentDataContainer();
		// The counter keeps indices consecutive, so a three-entry map is stored under k0..k2 and
		// v0..v2.
		int i = 0;
		for (Map.Entry<K, V> entry : complex.entrySet()) {
			container.set(keyOf(i), this.keyType, entry.getKey());
			container.set(valueOf(i), this.valueType, entry.getValue());
			i++;
		}
		return container;
	}

	@Override
	public M fromPrimitive(PersistentDataContainer primitive, PersistentDataAdapterContext context) {
		M map = this.mapSupplier.get();
		// Reading stops at the first missing key index, so if k1 is absent, the entries stored at
		// k2 and above are not read.
		for (int i = 0; primitive.has(keyOf(i), this.keyType); i++) {
			// A key with no matching value entry is put with a null value, since the container
			// returns null for an absent key.
			map.put(primitive.get(keyOf(i), this.keyType), primitive.get(valueOf(i), this.valueType));
		}
		return map;
	}

	private static NamespacedKey keyOf(int index) {
		// The keys live in the "minecraft" namespace, so index 2 becomes minecraft:k2 inside the
		// nested container.
		return NamespacedKey.minecraft("k" + index);
	}

	private static NamespacedKey valueOf(int index) {
		return NamespacedKey.minecraft("v" + index);
	}
}
