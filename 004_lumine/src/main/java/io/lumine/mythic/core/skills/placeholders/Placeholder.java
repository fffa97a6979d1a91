/*
 * Static factories that wrap a plain function in a placeholder type chosen by the function's
 * inputs. The inputs can be the argument string alone, a PlaceholderMeta, an entity (for both
 * entity and parent), a location, a spawner, a meta with a target entity, or a world. Every
 * factory is marked for removal. Each one first raises a deprecation warning through its caller's
 * ClassInfo, then returns the new placeholder. The function is not called here; the returned type
 * stores it for later use.
 */
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractWorld;
import io.lumine.mythic.bukkit.utils.interfaces.TriFunction;
import io.lumine.mythic.core.logging.ClassInfo;
import io.lumine.mythic.core.skills.placeholders.all.FunctionalEntityPlaceholder;
import io.lumine.mythic.core.skills.placeholders.all.FunctionalMetaPlaceholder;
import io.lumine.mythic.core.skills.placeholders.all.FunctionalPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.EntityPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GeneralPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.LocationPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.MetaPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.ParentPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.SpawnerPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.TargetPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.WorldPlaceholder;
import io.lumine.mythic.core.spawning.spawners.MythicSpawner;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface Placeholder {

	/**
	 * Shared warning text passed to every factory's warning call. As an interface field it is
	 * implicitly public, static and final.
	 */
	String deprecationMessage = "You should create a separate class for each placeholder, and register them via the CustomComponentRegistry https://wiki.example/API/Placeholders#registering-the-placeholders";

	/*
	 * Deprecated methods
	 */

	@Deprecated(forRemoval = true)
	static GeneralPlaceholder general(Function<String, String> transformer) {
		// Records Placeholder.class and the function's type as the used method on the calling
		// class's info, then warns with the shared text before building the placeholder.
		ClassInfo.ofCaller().setUsedMethod(Placeholder.class, Function.class).warnClassIsUsingDeprecatedAPI(deprecationMessage);
		return new FunctionalPlaceholder(transformer);
	}

	@Deprecated(forRemoval = true)
	static MetaPlaceholder meta(BiFunction<PlaceholderMeta, String, String> transformer){
		// All six BiFunction factories pass the same Placeholder.class and BiFunction.class pair,
		// so they record identical used-method data.
		ClassInfo.ofCaller().setUsedMethod(Placeholder.class, BiFunction.class).warnClassIsUsingDeprecatedAPI(deprecationMessage);
		return new FunctionalMetaPlaceholder(transformer);
	}

	@Deprecated(forRemoval = true)
	static EntityPlaceholder entity(BiFunction<AbstractEntity, String, String> transformer){
		ClassInfo.ofCaller().setUsedMethod(Placeholder.class, BiFunction.class).warnClassIsUsingDeprecatedAPI(deprecationMessage);
		return new FunctionalEntityPlaceholder(transformer);
	}

	@Deprecated(forRemoval = true)
	static LocationPlaceholder location(BiFunction<AbstractLocation, String, String> transformer){
		ClassInfo.ofCaller().setUsedMethod(Placeholder.class, BiFunction.class).warnClassIsUsingDeprecatedAPI(deprecationMessage);
		// From here on each type is constructed directly with the function, whereas general, meta
		// and entity use the Functional subclasses.
		return new LocationPlaceholder(transformer);
	}

	@Deprecated(forRemoval = true)
	static ParentPlaceholder parent(BiFunction<AbstractEntity, String, String> transformer){
		ClassInfo.ofCaller().setUsedMethod(Placeholder.class, BiFunction.class).warnClassIsUsingDeprecatedAPI(deprecationMessage);
		return new ParentPlaceholder(transformer);
	}

	@Deprecated(forRemoval = true)
	static SpawnerPlaceholder spawner(BiFunction<MythicSpawner, String, String> transformer){
		ClassInfo.ofCaller().setUsedMethod(Placeholder.class, BiFunction.class).warnClassIsUsingDeprecatedAPI(deprecationMessage);
		return new SpawnerPlaceholder(transformer);
	}

	@Deprecated(forRemoval = true)
	static TargetPlaceholder target(TriFunction<PlaceholderMeta, AbstractEntity, String, String> transformer){
		ClassInfo.ofCaller().setUsedMethod(Placeholder.class, TriFunction.class).warnClassIsUsingDeprecatedAPI(deprecationMessage);
		// The only factory with three inputs (meta, entity and argument string), recorded with
		// TriFunction.class.
		return new TargetPlaceholder(transformer);
	}

	@Deprecated(forRemoval = true)
	static WorldPlaceholder world(BiFunction<AbstractWorld, String, String> transformer){
		ClassInfo.ofCaller().setUsedMethod(Placeholder.class, BiFunction.class).warnClassIsUsingDeprecatedAPI(deprecationMessage);
		return new WorldPlaceholder(transformer);
	}
}
