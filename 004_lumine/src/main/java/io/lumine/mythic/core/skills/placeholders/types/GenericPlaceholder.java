/*
 * Base for placeholders that parse a raw value of type T and turn it into the final string. apply
 * calls the subclass's applyWithMetaKeywords and returns the configured default, or "UNDEFINED",
 * when the result is null. A non-null result goes to metaKeywordParser, which
 * initializeMetaKeywords picks once: meta keyword resolution when extra arguments remain beyond
 * those the placeholder uses, a direct cast for String results, or convertType otherwise. Any
 * exception inside apply yields the unparsed placeholder text. The arguments object also builds
 * the segment manager from which the getPlaceholder helpers resolve indexed arguments.
 */
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderExecutor;
import io.lumine.mythic.core.skills.placeholders.metakeywords.MetaKeywords;
import io.lumine.mythic.core.skills.placeholders.segments.PlaceholderSegmentResolver;
import io.lumine.mythic.core.skills.placeholders.segments.PlaceholderSegmentsManager;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.segments.types.MetaKeywordsSegment;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.GenericPlaceholderTyping;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import lombok.Getter;
import lombok.Singular;
import lombok.experimental.SuperBuilder;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * @param <T> Type of the placeholder's raw parsed value
 */
public abstract class GenericPlaceholder<T> implements Placeholder, GenericPlaceholderTyping<T> {

    /**
     * Last step of apply; it only ever receives a non-null parsed value.
     */
    @FunctionalInterface
    public interface MetaKeywordParser<T>{
        String apply(PlaceholderContext context, @NotNull T parsedPlaceholder);
    }

	@SuperBuilder(toBuilder = true)
	public static class GenericPlaceholderArguments {
		@NotNull public final PlaceholderExecutor manager;
		@Nullable public final MythicLineConfig config; // Config of skills data.. can be null for papi
		@Nullable public final String unparsedPlaceholder;
		/**
		 * A negative value defers meta keyword setup, and the constructor then resets the counter
		 * to zero.
		 */
		public final short usedPlaceholderArguments;
		@Singular @NotNull private final List<GenericPlaceholderSegment> allArgs;
		public final int extraArgsStartIndex;
		@Singular @NotNull private final List<Integer> wildcardArgs;
		@Deprecated(forRemoval = true) @Nullable public final String[] args;

		/**
		 * Each call builds a new manager from the stored argument lists.
		 */
		@Contract(" -> new")
		public PlaceholderSegmentsManager buildPlaceholderSegmentManager(){
			return PlaceholderSegmentsManager.builder()
					.allArgs(this.allArgs)
					.extraArgsStartIndex(this.extraArgsStartIndex)
					.wildcardArgsIndexes(this.wildcardArgs)
					.build();
		}
	}

    @Getter
    protected final GenericPlaceholderArguments instanceData;

    @NotNull
    @Getter protected final PlaceholderSegmentsManager placeholderSegmentsManager;
	/**
	 * Number of extra arguments the placeholder consumes itself; the extra arguments past this
	 * count are read as meta keywords.
	 */
	@Getter protected final AtomicInteger usedPlaceholderArguments;
    protected final @Nullable PlaceholderString defaultValue;
    protected @Nullable List<MetaKeywordsSegment> metaKeywords;
    /**
     * Taken from getParsedValueClass when the instance is created, and passed to meta keyword
     * resolution.
     */
    @NotNull private final Class<T> parsedValueClass = getParsedValueClass();
    @Getter protected boolean metaKeywordsHaveBeenInitialized = false;


    /**
     * Starts as type conversion, so apply still produces a string if initializeMetaKeywords never
     * runs.
     */
    protected @NotNull MetaKeywordParser<T> metaKeywordParser = this::applyWithTypeConversion;

	@NotNull protected final PlaceholderExecutor manager;

	// The array of arguments (after the name of the placeholder)
	@Deprecated(forRemoval = true) protected final String[] args;

    public GenericPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
        this.instanceData = arguments;
        this.placeholderSegmentsManager = instanceData.buildPlaceholderSegmentManager();

        this.manager = arguments.manager;
        this.args = arguments.args;
        this.usedPlaceholderArguments = new AtomicInteger(arguments.usedPlaceholderArguments);

        if (arguments.config != null) {
			// Any of these four keys sets the fallback used when the parsed value is null; if none
			// is set, the fallback is the text UNDEFINED.
			this.defaultValue = arguments.config.getPlaceholderString(new String[]{"default", "def", "fallback", "|"}, "UNDEFINED");
        } else this.defaultValue = null;

        // A negative count skips setup and leaves metaKeywordParser at type conversion; a subclass
        // can call initializeMetaKeywords later.
        if (usedPlaceholderArguments.get() >= 0) {
            initializeMetaKeywords();
        }
        else usedPlaceholderArguments.set(0);
    }

    protected void initializeMetaKeywords() {
        List<GenericPlaceholderSegment> extraArgs = this.placeholderSegmentsManager.getExtraArgs();
        // With 3 extra arguments and 1 used, 3 > 1, so meta keyword segments are built from the
        // extra arguments with offset 1. With 1 extra argument and 1 used, there are no meta
        // keywords.
        if (extraArgs.size() > usedPlaceholderArguments.get()) {
            metaKeywords = MetaKeywordsSegment.getMetaKeywordSegments(extraArgs, usedPlaceholderArguments.get());
            metaKeywordParser = this::applyMetaKeywords;
	        metaKeywordsHaveBeenInitialized = true;
        } else {
            metaKeywords = null;
            // String results need no conversion, so applyDirectly returns them unchanged.
            if (getParsedValueClass() == String.class) {
                metaKeywordParser = this::applyDirectly;
            } else {
                metaKeywordParser = this::applyWithTypeConversion;
            }
			metaKeywordsHaveBeenInitialized = true;
        }
    }

    protected String applyMetaKeywords(PlaceholderContext context, T parsedPlaceholder) {
        return MetaKeywords.resolveMetaKeywords(new MetaKeywords.ExtractionContext(context, metaKeywords), parsedPlaceholder, parsedValueClass);
    }

    protected String applyWithTypeConversion(PlaceholderContext context, T parsedPlaceholder) {
        return convertType(parsedPlaceholder);
    }

    @Contract(value = "_, _ -> param2", pure = true)
    protected final String applyDirectly(PlaceholderContext context, T parsedPlaceholder) {
        // Selected only when the parsed class is String, so this cast holds.
        return (String) parsedPlaceholder;
    }

    // Intended to be invoked at the end of supported Placeholder interfaces calls
    public String apply(PlaceholderContext placeholderContext) {
        try {
            T parsed = applyWithMetaKeywords(placeholderContext);
            // A null parse is not an error: it yields the default, evaluated in this context, or
            // UNDEFINED when no config was given.
            if (parsed == null) return defaultValue!=null ? defaultValue.get(placeholderContext) : "UNDEFINED";
            return metaKeywordParser.apply(placeholderContext, parsed);
        }
        catch (Exception e) {
	        // Any exception from parsing or keyword handling shows the placeholder's original
	        // text, or UNDEFINED when there is none.
	        return instanceData.unparsedPlaceholder != null ? instanceData.unparsedPlaceholder : "UNDEFINED";
        }
    }

    // Supported placeholder interfaces call here. Populate in a subclass
    @Nullable
    public abstract T applyWithMetaKeywords(PlaceholderContext placeholderContext);

    // Below methods are convenience methods for index resolution as necessary

	@NotNull
	@Contract("_, _ -> new")
	public final ResolvedPlaceholderSegment<PlaceholderString> getPlaceholderString(Integer index, String... aliases){
		// Reads from the extra-argument list by default.
		return getPlaceholderString(index, SegmentSource.EXTRA_ARGS, aliases);
	}

	@NotNull
	@Contract("_, _, _ -> new")
	public final ResolvedPlaceholderSegment<PlaceholderString> getPlaceholderString(Integer index, SegmentSource source, String... aliases){
		// Pairs a config lookup by the given aliases, with null as its default, with a parser that
		// wraps raw segment text as a PlaceholderString; the resolver uses these to produce the
		// value.
		return getPlaceholder(index, source, (mlc) -> mlc.getPlaceholderString(aliases, null), PlaceholderString::of);
	}

	public final <U> PlaceholderSegmentResolver.PlaceholderSegmentResolverBuilder<U> getResolver(){
		return PlaceholderSegmentResolver.<U>builder().placeholder(this);
	}

	@Contract("_, _, _, _ -> new")
	@NotNull
	public final <U> ResolvedPlaceholderSegment<U> getPlaceholder(Integer index, SegmentSource source, Function<MythicLineConfig, U> mlcGetter, Function<String, U> segValueParser) {
		// Builds a new resolver on each call, so nothing is cached between lookups.
		return this.<U>getResolver()
				.mlcGetter(mlcGetter)
				.segIndex(index)
				.segValueParser(segValueParser)
				.listSource(source)
				.build()
				.get();
	}
}
