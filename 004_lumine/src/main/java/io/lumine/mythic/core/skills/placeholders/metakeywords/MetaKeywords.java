package io.lumine.mythic.core.skills.placeholders.metakeywords;

import io.lumine.mythic.api.skills.placeholders.PolymorphicPlaceholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.MetaKeywordsSegment;
import io.lumine.mythic.core.skills.placeholders.serialization.PlaceholderClassSerializationRegistry;
import io.lumine.mythic.core.skills.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.experimental.SuperBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves chains of dotted metakeywords against typed values, for example
 * entity.toLocation.formatted. Each step's result becomes the input of the next lookup, keyed by
 * the step's declared return type.
 */
public final class MetaKeywords {

	/**
	 * Cursor over the segments of one chain. index marks the current keyword, and shift moves it
	 * forward in place, so every holder of this context sees the advance.
	 */
	public static class ExtractionContext {
		final PlaceholderContext placeholderContext;
		final List<MetaKeywordsSegment> segments;
		int index;

		public ExtractionContext(final PlaceholderContext placeholderContext, final List<MetaKeywordsSegment> segments) {
			this.placeholderContext = placeholderContext;
			this.segments = segments;
			this.index = 0;
		}

		/**
		 * i is relative to the cursor, so get(0) is the current keyword and get(1) is the one
		 * after it. Reading past the end throws IndexOutOfBoundsException.
		 */
		public PolymorphicPlaceholder get(int i) {
			return this.segments.get(this.index + i).key();
		}

		public PolymorphicPlaceholder get() {
			return this.segments.get(this.index).key();
		}

		/**
		 * Number of segments from the cursor to the end, counting the current one. With 4 segments
		 * and index 1 this returns 3.
		 */
		public int length() {
			return this.segments.size() - this.index;
		}

		public List<PolymorphicPlaceholder> getRemainingKeys() {
			return this.segments.subList(this.index, this.segments.size()).stream().map(MetaKeywordsSegment::key).collect(Collectors.toList());
		}

		/**
		 * This changes this instance and returns it rather than a copy, so callers that pass
		 * context.shift(n) also move the caller's view.
		 */
		public ExtractionContext shift(int i) {
			this.index += i;
			return this;
		}

		/**
		 * @return the object of the specified type determined by getter operation
		 */
		<T> T getObject(int index, BiFunction<PolymorphicPlaceholder, PlaceholderContext, T> getterMethod) {
			return getterMethod.apply(get(index), placeholderContext);
		}

		public int getInt(int index) {
			return get(index).getInt(placeholderContext);
		}

		public String getString(int index) {
			return get(index).getString(placeholderContext);
		}


		MetaKeywordsSegment getCurrentSegment() {
			return segments.get(index);
		}
	}

	public record ExtractionHandler<T, K>(
		T value,
		ExtractionContext context,
		MetaKeywordsDefinition<T, K> definition
	) {
		/**
		 * Resolution order is a cached attribute on the segment, then a positional key, then the
		 * default or the config value. Unregistered identifiers throw so a typo fails loudly
		 * instead of silently using a default.
		 */
		PolymorphicPlaceholder getAttribute(final String identifier) {
			final MetaKeywordsAttribute attribute = this.definition.attributes.get(identifier);

			if (attribute == null) {
				throw new IllegalStateException("MetaKeyword attribute '" +  identifier + "' not registered for key '" + this.context.getString(0) + "'");
			}

			final MetaKeywordsSegment currentSegment = getCurrentSegment();
			final PolymorphicPlaceholder existingAttribute = currentSegment.attributes().get(identifier);

			if (existingAttribute != null) return existingAttribute;

			// Without a config, the attribute comes from a positional key or falls back to its default value.
			if (currentSegment.config() == null) {

				// Positional attributes read the key that follows the current one and are not
				// stored on the segment. Index 0 means the attribute is not positional.
				if (attribute.index > 0)
					return this.context.get(attribute.index);

				// The default is stored on the segment, so later lookups return the same
				// placeholder.
				currentSegment.attributes().put(identifier, PolymorphicPlaceholder.of(attribute.defaultValue));
				return currentSegment.attributes().get(identifier);
			}

			// With a config, the attribute is looked up by any of its names, and the result is
			// stored on the segment for reuse.
			final PolymorphicPlaceholder newPolymorphicPlaceholder = currentSegment.config().getPolymorphicPlaceholder(attribute.names, attribute.defaultValue);

			currentSegment.attributes().put(identifier, newPolymorphicPlaceholder);

			return newPolymorphicPlaceholder;
		}

		MetaKeywordsSegment getCurrentSegment() {
			return context.getCurrentSegment();
		}

		public String getString(MetaKeywordsAttribute attribute) {
			return getString(attribute.identifier);
		}

		public String getString(String attribute) {
			return getAttribute(attribute).getString(context.placeholderContext);
		}

		public int getInt(MetaKeywordsAttribute attribute) {
			return getInt(attribute.identifier);
		}

		public int getInt(String attribute) {
			return getAttribute(attribute).getInt(context.placeholderContext);
		}

		/**
		 * @return the property of the polymorphic placeholder of the specified type determined by getter operation
		 */
		public <L> L getObject(MetaKeywordsAttribute attribute, BiFunction<PolymorphicPlaceholder, PlaceholderContext, L> getterMethod) {
			return getObject(attribute.identifier, getterMethod);
		}

		/**
		 * @return the property of the polymorphic placeholder of the specified type determined by getter operation
		 */
		public <L> L getObject(String attribute, BiFunction<PolymorphicPlaceholder, PlaceholderContext, L> getterMethod) {
			return getterMethod.apply(getAttribute(attribute), context.placeholderContext);
		}
	}

	@FunctionalInterface
	public interface MetaKeywordsExtractor<T, K> {
		K extract(ExtractionHandler<T, K> handler);
	}

	@SuperBuilder(toBuilder = true)
	public static class MetaKeywordsAttribute {
		/**
		 * Key offset from the current keyword, where 0 means the attribute is not positional. A
		 * positive value should stay below the definition's requiredSegments, or the read can run
		 * past the chain.
		 */
		int index;
		@NotNull
		String identifier;
		@NotNull
		String[] names;
		@NotNull
		String defaultValue;
	}

	public record MetaKeywordsDefinition<T, K>(
		MetaKeywordsExtractor<T, K> extractor,
		int requiredSegments, // how many metakeywords you use in this one
		Map<String, MetaKeywordsAttribute> attributes,
		Class<K> returnType
	) {
		/**
		 * When two attributes share an identifier, the last one wins. The returned map is
		 * read-only.
		 */
		static Map<String, MetaKeywordsAttribute> registerAttributes(final Collection<MetaKeywordsAttribute> attributeCollection) {
			final Map<String, MetaKeywordsAttribute> result = new HashMap<>();
			attributeCollection.forEach(attribute -> result.put(attribute.identifier, attribute));
			return Collections.unmodifiableMap(result);
		}
	}

	/**
	 * Maps each start class to its keywords, keyed by lowercase name. Inner maps are concurrent so
	 * they can be added to after the outer entry exists.
	 */
	final static Map<Class<?>, Map<String, MetaKeywordsDefinition<?, ?>>> metaKeywordsRegistry = new ConcurrentHashMap<>();

	/**
	 * These keys are stored as given and are not lowercased, while lookups are lowercased, so a
	 * mixed-case key here can never match.
	 */
	public static <T> void registerMetaKeywords(Class<T> startClass, final Map<String, MetaKeywordsDefinition<T, ?>> extractors) {
		final Map<String, MetaKeywordsDefinition<?, ?>> castedMap = new ConcurrentHashMap<>(extractors);
		if (metaKeywordsRegistry.containsKey(startClass)) {
			metaKeywordsRegistry.get(startClass).putAll(castedMap);
			return;
		}

		metaKeywordsRegistry.put(startClass, castedMap);
	}

	public static <T, K> void registerMetaKeyword(Class<T> startClass, String key, MetaKeywordsDefinition<T, K> definition) {
		metaKeywordsRegistry.computeIfAbsent(startClass, k -> new ConcurrentHashMap<>()).put(key.toLowerCase(), definition);
	}

	public static <T, K> void registerMetaKeyword(Class<T> startClass, String key, MetaKeywordsExtractor<T, K> extractor, Class<K> returnType) {
		Map.Entry<String, MetaKeywordsDefinition<T, K>> entry = add(key, extractor, returnType);
		if (!metaKeywordsRegistry.containsKey(startClass)) metaKeywordsRegistry.put(startClass, new ConcurrentHashMap<>());
		metaKeywordsRegistry.get(startClass).put(entry.getKey(), entry.getValue());
	}

	public static <T, K> Map.Entry<String, MetaKeywordsDefinition<T, K>> add(
			String key,
			MetaKeywordsExtractor<T, K> extractor,
			Class<K> returnType
	) {
		return add(key, 0, new HashMap<>(), extractor, returnType);
	}

	public static <T, K> Map.Entry<String, MetaKeywordsDefinition<T, K>> add(
		String key,
		int additionalKeys,
		Collection<MetaKeywordsAttribute> attributes,
		MetaKeywordsExtractor<T, K> extractor,
		Class<K> returnType
	) {
		return add(key, additionalKeys, MetaKeywordsDefinition.registerAttributes(attributes), extractor, returnType);
	}

	/**
	 * @param additionalKeys basically additional keys required inbetween .key1.key2 etc after the key of this metakeyword
	 */
	public static <T, K> Map.Entry<String, MetaKeywordsDefinition<T, K>> add(
		String key,
		int additionalKeys,
		Map<String, MetaKeywordsAttribute> attributes,
		MetaKeywordsExtractor<T, K> extractor,
		Class<K> returnType
	) {
		// requiredSegments counts this keyword plus its additional keys. For example,
		// additionalKeys 2 gives 3.
		return Map.entry(key.toLowerCase(), new MetaKeywordsDefinition<>(
			extractor,
			additionalKeys + 1,
			attributes,
			returnType
		));
	}

	/**
	 * Cache entries are never removed, so each distinct value and chain keeps one entry for the
	 * life of the process.
	 */
	final static Map<String, String> metaKeywordsCache = new ConcurrentHashMap<>();

	/**
	 * Just an optimizer when using MetaKeywords.
	 * Used to avoid repeated calculations when using MetaKeywords.
	 * <br><br>
	 * Returns a full cache key.
	 *
	 * @param key string representation of an object
	 * @param metaKeywords list of keys after the object, e.g. [nail, size, label] (without the cache key)
	 * @param placeholderContext the context the keys are resolved in
	 * @return the full cache key
	 */
	static String getCacheKey(String key, List<PolymorphicPlaceholder> metaKeywords, PlaceholderContext placeholderContext) {
		final StringBuilder sb = new StringBuilder(key);
		if (metaKeywords != null && !metaKeywords.isEmpty()) {
			sb.append("@");
			for (int i = 0; i < metaKeywords.size(); i++) {
				sb.append(metaKeywords.get(i).getString(placeholderContext));
				if (i < metaKeywords.size() - 1) {
					sb.append(".");
				}
			}
		}

		return sb.toString();
	}

	static <T> String processCacheOperation(
			T value,
			Class<T> startClass,
			ExtractionContext context
	) {
		// The key depends on the value's toString, so values with equal strings share a cached
		// result.
		final String cacheKey = getCacheKey(startClass.getName() + ":" + value.toString(), context.getRemainingKeys(), context.placeholderContext);
		// Only the string form is cached. A cached entry makes the whole rest of the chain skip
		// evaluation, so attributes resolved at run time are not re-evaluated.
		return metaKeywordsCache.computeIfAbsent(cacheKey, k -> String.valueOf(processMetaKeywords(value, startClass, context)));
	}

	public static void registerConversionMetaKeywords() {
		// here we register conversion metakeywords for SerializationMap
		// IF you added a new type to PlaceholderClassSerializationRegistry.SerializationMap, make sure to do 2 things:
		// 1. add the type to PlaceholderClassSerializationRegistry.NameMap
		// 2. add the type to PlaceholderClassSerializationRegistry.DeserializationMap

		PlaceholderClassSerializationRegistry.SerializationMap.forEach((startClass, serializer) -> {

			// all objects have a .formatted metakeyword that will return their String representation based on the type of the object
			final Function<Object, String> formatter = (Function<Object, String>) PlaceholderClassSerializationRegistry.FormattingMap.get(startClass);
			registerMetaKeyword(startClass, "formatted", handler -> formatter.apply(handler.value), String.class);

			// all objects have a .typeName metakeyword that will return their type name
			final String typeName = PlaceholderClassSerializationRegistry.NameMap.get(startClass);
			registerMetaKeyword(startClass, "typeName", handler -> typeName, String.class);

			// First for non-attribute related metakeywords
			PlaceholderClassSerializationRegistry.DeserializationMap.forEach((finalClass, deserializer) -> {

				// if the object can be converted INTO a specific type, add a generic "to" + type name metakeyword that will convert it for you
				// e.g. entity.toLocation
				final String keyword = "to" + PlaceholderClassSerializationRegistry.NameMap.get(finalClass);
				// Conversion round-trips through the string form. The source type is serialized,
				// then parsed as the target type.
				final MetaKeywordsExtractor<Object, Object> extractor = handler -> deserializer.apply(
						((Function<Object, String>) serializer).apply(handler.value)
				);

				registerMetaKeyword(
						(Class<Object>) startClass,
						keyword,
						extractor,
						(Class<Object>) finalClass
				);
			});
		});
	}


	/**
	 * Conversion keywords are registered first. Annotated registrars run afterwards and override
	 * any conversion keyword with the same name.
	 */
	public static void registerAll() {
		registerConversionMetaKeywords();
		MetaKeywordRegistrar.registerAll("io.lumine.mythic.core.skills.placeholders.metakeywords");
	}

	public static <T> String resolveMetaKeywords(ExtractionContext context, T object, Class<T> startClass) {
		final Object ret = processMetaKeywords(object, startClass, context);
		return String.valueOf(ret);
	}

	public static String resolveMetaKeywords(ExtractionContext context, Variable variable) {
		final Object ret = processMetaKeywords(variable.getValueClone(), variable.getValueClass(), context);
		return String.valueOf(ret);
	}

	public static <T> Object processMetaKeywords(
			T value,
			Class<T> startClass,
			ExtractionContext context
	) {

		// Lookups are case-insensitive, because registered keys are lowercased.
		final String keyToMatch = context.getString(0).toLowerCase();

		if (keyToMatch.equals("cache")) {
			// This is where so-call cache operator is invoked.
			// It's expected to be used somewhere between the key shift operations to
			// properly cache the value of the metaKeywords chain.

			return processCacheOperation(value, startClass, context.shift(1));
		}

		// Types without their own map fall back to the Object keywords. The match is on the exact
		// class only, so subclasses are not looked up under their superclasses.
		final Map<String, MetaKeywordsDefinition<?, ?>> extractorMap = metaKeywordsRegistry
				.getOrDefault(startClass, metaKeywordsRegistry.get(Object.class));

		final MetaKeywordsDefinition<T, ?> specificDefinition =
				(MetaKeywordsDefinition<T, ?>) extractorMap.get(keyToMatch);

		if (specificDefinition != null) {
			return executeMetadataExtraction(specificDefinition, value, context);
		}

		// A "default" entry catches any keyword the type does not define, and it still receives
		// the unmatched keyword as get(0).
		final MetaKeywordsDefinition<T, ?> defaultDefinitionForSpecificType =
				(MetaKeywordsDefinition<T, ?>) extractorMap.get("default");
		if (defaultDefinitionForSpecificType != null) {
			return executeMetadataExtraction(defaultDefinitionForSpecificType, value, context);
		}

		return "NO_MATCHING_METADATA";
	}

	static <T, K> Object executeMetadataExtraction(
		MetaKeywordsDefinition<T, K> definition,
		T value,
		ExtractionContext context
	) {
		final ExtractionHandler<T, K> handler =
			new ExtractionHandler<>(value, context, definition);

		// Config (placeholder) metakeywords must know their attributes for all of their lifespan.
		final int requiredSegments = handler.getCurrentSegment().config() != null
				? 1
				: definition.requiredSegments();

		// Chains shorter than the keyword needs produce a marker string instead of throwing.
		if (requiredSegments > context.length()) {
			return "NOT_ENOUGH_KEYS_IN_VARIABLE_METADATA";
		}

		final K extracted = definition.extractor().extract(handler);

		if (extracted == null) {
			return "UNDEFINED";
		}

		// Leftover keys continue the chain on the extracted value, after moving past the keys this
		// keyword consumed.
		if (requiredSegments < context.length()) {
			return processMetaKeywords(extracted, definition.returnType, context.shift(requiredSegments));
		}

		// When the chain ends, the value is turned into a string by the serializer for the
		// declared return type.
		final Function<Object, String> finalConversion = (Function<Object, String>) PlaceholderClassSerializationRegistry.SerializationMap.get(definition.returnType);
		return finalConversion.apply(extracted);
	}
}
