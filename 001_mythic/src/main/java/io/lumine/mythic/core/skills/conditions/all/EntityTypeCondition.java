/*
 * Decides whether a target entity's type is in a configured list and, optionally, whether it has
 * specific traits such as variant, color or profession. The constructor turns each list item into
 * a type pattern plus a TypeConstraint, adds every EntityType whose name matches the pattern to
 * entityTypes, and records the constraint under that type in constraintsByType. check first tests
 * type membership, then passes if any recorded constraint for that type holds. Within a constraint
 * every field must match, and EntityFieldResolver reads the field from the entity. Configured
 * values and entity values both go through normalizeVariant, so they compare in one uppercase,
 * namespace-free form.
 */
package io.lumine.mythic.core.skills.conditions.all;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersion;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.utils.Patterns;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythic.core.utils.annotations.MythicField;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.DyeColor;
import org.bukkit.Keyed;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Axolotl;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.CopperGolem;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Frog;
import org.bukkit.entity.Horse;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.Llama;
import org.bukkit.entity.MushroomCow;
import org.bukkit.entity.Panda;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Rabbit;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.TraderLlama;
import org.bukkit.entity.TropicalFish;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.ZombieNautilus;
import org.bukkit.entity.ZombieVillager;

@MythicCondition(author = "Maintainer", name = "entityType", aliases = { "mobtype" }, description = "Tests the entity type of the target")
public class EntityTypeCondition extends SkillCondition implements IEntityCondition {
    // Minimum server versions for reading the variant of the entity types that only newer servers
    // provide; matchesVariant checks them before testing those types.
    private static final MinecraftVersion COPPER_GOLEM_VERSION = MinecraftVersion.parse("1.21.9");
    private static final MinecraftVersion ZOMBIE_NAUTILUS_VERSION = MinecraftVersion.parse("1.21.11");

    // Allowed types. When the option is missing or no constant matches, this set is empty and
    // check rejects every target.
    @MythicField(name = "type", aliases = { "types", "t" }, description = "A list of entity types to match")
    protected EnumSet<EntityType> entityTypes;
    // One list per selected type, with one TypeConstraint per config item that selected it. The
    // items in a list are alternatives: any one of them is enough to pass.
    protected final Map<EntityType, List<TypeConstraint>> constraintsByType = new EnumMap<>(EntityType.class);

    public EntityTypeCondition(String line, MythicLineConfig mlc) {
        super(line);
        String entityTypesStringList = mlc.getString(new String[] { "types", "type", "t" }, null, conditionVar);
        var collection = new HashSet<EntityType>();

        if (entityTypesStringList != null) {
            // Each item is either a bare type pattern such as "ZOMBIE" or a pattern followed by
            // braced options such as "COW{variant=warm}".
            for (String entityTypeString : mlc.parseStringList(entityTypesStringList)) {
                ParsedTypeEntry parsedTypeEntry = parseTypeEntry(entityTypeString);
                // add entity type to allowed types
                for (EntityType e : EntityType.values()) {
                    // The pattern is uppercased, turned into a regex by Patterns.toRegex and
                    // tested against every EntityType name. One item can therefore select several
                    // types, and each selected type receives the same constraint.
                    if (e.toString().matches(Patterns.toRegex(parsedTypeEntry.typePattern().toUpperCase(Locale.ROOT)))) {
                        collection.add(e);
                        // Empty constraints are stored too, and an empty constraint matches any
                        // entity of that type. For example, the items "COW" and
                        // "COW{variant=warm}" give COW two constraints, so every cow passes, not
                        // only warm ones.
                        this.constraintsByType.computeIfAbsent(e, key -> new ArrayList<>())
                                .add(parsedTypeEntry.constraint());
                    }
                }
            }
        }

        // EnumSet.copyOf throws on an empty non-EnumSet collection, so the empty case is built
        // with noneOf instead.
        this.entityTypes = !collection.isEmpty() ? EnumSet.copyOf(collection) : EnumSet.noneOf(EntityType.class);
    }

    @Override
    public boolean check(AbstractEntity targetEntity) {
        // The type filter runs first, and the trait constraints are only consulted for types that
        // passed it.
        Entity entity = targetEntity.getBukkitEntity();
        EntityType entityType = entity.getType();
        if (!entityTypes.contains(entityType)) {
            return false;
        }

        List<TypeConstraint> constraints = this.constraintsByType.get(entityType);
        // A type with no recorded constraints is treated as a plain type match.
        if (constraints == null || constraints.isEmpty()) {
            return true;
        }

        // Constraints are ORed. The first one whose fields all match ends the loop with true, and
        // the method returns false only if none match.
        for (TypeConstraint constraint : constraints) {
            if (matchesConstraint(entity, constraint)) {
                return true;
            }
        }
        return false;
    }

    // Fields are ANDed: one failing field rejects the whole constraint. A constraint with no
    // requirements loops zero times and returns true.
    private static boolean matchesConstraint(Entity entity, TypeConstraint constraint) {
        for (Map.Entry<EntityField, Set<String>> requirement : constraint.requirements().entrySet()) {
            if (!EntityFieldResolver.matches(entity, requirement.getKey(), requirement.getValue())) {
                return false;
            }
        }
        return true;
    }

    // Splits one list item into its type pattern and its constraint. A null item yields an entry
    // with no pattern text and an empty constraint.
    private static ParsedTypeEntry parseTypeEntry(String rawTypeEntry) {
        if (rawTypeEntry == null) {
            return new ParsedTypeEntry("", TypeConstraint.empty());
        }

        String typeEntry = rawTypeEntry.trim();
        int optionsStart = typeEntry.indexOf('{');
        // Braced options are recognised only when the item contains a '{' and also ends with '}'.
        // "COW{variant=warm" has no closing brace, so the whole text stays the pattern.
        if (optionsStart < 0 || !typeEntry.endsWith("}")) {
            return new ParsedTypeEntry(typeEntry, TypeConstraint.empty());
        }

        // For "cow {variant=warm}" the type becomes "cow" and the options become "variant=warm".
        // The split is at the first '{', and the last character is dropped.
        String type = typeEntry.substring(0, optionsStart).trim();
        String options = typeEntry.substring(optionsStart + 1, typeEntry.length() - 1);

        // The options are wrapped in a condition-style line so the ordinary line-config parser can
        // read them as key=value pairs.
        TypeConstraint constraint = parseConstraintOptions(new MythicLineConfigImpl("entityType{" + options + "}"));
        return new ParsedTypeEntry(type, constraint);
    }

    // Each EntityField is read under its own set of keys. TypeConstraint.add keeps only fields
    // that produce at least one value, so keys left out of the options impose no requirement.
    private static TypeConstraint parseConstraintOptions(MythicLineConfig options) {
        TypeConstraint constraint = new TypeConstraint();
        constraint.add(EntityField.VARIANT, options.getStringList(new String[] { "variant", "v" }, null));
        constraint.add(EntityField.COLOR, options.getStringList(new String[] { "color", "c" }, null));
        constraint.add(EntityField.STYLE, options.getStringList(new String[] { "style", "s" }, null));
        constraint.add(EntityField.MAIN_GENE, options.getStringList(new String[] { "mainGene", "maingene", "main", "mg" }, null));
        constraint.add(EntityField.HIDDEN_GENE, options.getStringList(new String[] { "hiddenGene", "hiddengene", "hidden", "hg" }, null));
        constraint.add(EntityField.BIOME, options.getStringList(new String[] { "biome", "b" }, null));
        constraint.add(EntityField.PROFESSION, options.getStringList(new String[] { "profession", "prof", "proffesion" }, null));
        constraint.add(EntityField.CRACK, options.getStringList(new String[] { "crack", "cracks", "crackedness", "crackiness" }, null));
        constraint.add(EntityField.BODY_COLOR, options.getStringList(new String[] { "bodyColor", "bodycolor", "body", "bc" }, null));
        constraint.add(EntityField.PATTERN_COLOR, options.getStringList(new String[] { "patternColor", "patterncolor", "pc" }, null));
        constraint.add(EntityField.PATTERN, options.getStringList(new String[] { "pattern", "p" }, null));
        return constraint;
    }

    // Converts raw option values into a set of normalized strings. Null or blank values are
    // dropped, and values that become equal after normalizing collapse into one.
    private static Set<String> parseValueList(List<String> rawValues) {
        Set<String> values = new HashSet<>();
        if (rawValues == null) {
            return values;
        }

        for (String rawValue : rawValues) {
            String normalized = normalizeVariant(rawValue);
            if (normalized != null) {
                values.add(normalized);
            }
        }

        return values;
    }

    // Both configured values and entity values pass through here, so matching ignores case and
    // namespace. For example, "minecraft:warm-ocean" becomes "WARM_OCEAN", and "Oxidised" becomes
    // "OXIDISED" and then "OXIDIZED". Null or blank input returns null, and callers treat that as
    // no value.
    private static String normalizeVariant(String rawVariant) {
        if (rawVariant == null) {
            return null;
        }

        String normalized = rawVariant.trim();
        if (normalized.isEmpty()) {
            return null;
        }

        int namespaceSplit = normalized.indexOf(':');
        if (namespaceSplit >= 0) {
            normalized = normalized.substring(namespaceSplit + 1);
        }

        normalized = normalized.replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
        normalized = normalized.replace("OXIDISED", "OXIDIZED");

        return normalized;
    }

    // A sheep counts as rainbow only when its custom name, as plain text, is exactly "jeb_". A
    // sheep with no custom name is never rainbow.
    private static boolean isRainbowSheep(Sheep sheep) {
        if (sheep.customName() == null) {
            return false;
        }
        return "jeb_".equals(PlainTextComponentSerializer.plainText().serialize(sheep.customName()));
    }

    // Maps remaining health to a crack level. Below 25% of maximum health is HIGH, below 50% is
    // MEDIUM, below 75% is LOW, and anything else is NONE. For example, 30 of 100 health gives
    // 0.3, which is MEDIUM, while exactly 50 gives 0.5, which is LOW. A golem without a max-health
    // attribute reports NONE.
    private static String getIronGolemCrackState(IronGolem ironGolem) {
        AttributeInstance maxHealthAttr = ironGolem.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealthAttr == null) {
            return "NONE";
        }

        double healthRatio = ironGolem.getHealth() / maxHealthAttr.getValue();
        if (healthRatio < 0.25) {
            return "HIGH";
        }
        if (healthRatio < 0.5) {
            return "MEDIUM";
        }
        if (healthRatio < 0.75) {
            return "LOW";
        }
        return "NONE";
    }

    // Pairs the raw type pattern of one list item with the constraint parsed from its braces.
    private record ParsedTypeEntry(String typePattern, TypeConstraint constraint) {
    }

    // One constant per trait that a braced option can require. EntityFieldResolver.matches
    // switches over all of them.
    private enum EntityField {
        VARIANT,
        COLOR,
        STYLE,
        MAIN_GENE,
        HIDDEN_GENE,
        BIOME,
        PROFESSION,
        CRACK,
        BODY_COLOR,
        PATTERN_COLOR,
        PATTERN
    }

    // Holds the accepted values for each required trait. An entity satisfies the constraint only
    // when, for every stored field, its value is in that field's set.
    private static final class TypeConstraint {
        private final Map<EntityField, Set<String>> requirements = new EnumMap<>(EntityField.class);

        static TypeConstraint empty() {
            return new TypeConstraint();
        }

        /**
         * Fields whose values normalize to nothing are not stored, so an option like "color=" adds
         * no requirement.
         */
        void add(EntityField field, List<String> rawValues) {
            Set<String> values = parseValueList(rawValues);
            if (!values.isEmpty()) {
                this.requirements.put(field, values);
            }
        }

        boolean isEmpty() {
            return this.requirements.isEmpty();
        }

        Map<EntityField, Set<String>> requirements() {
            return this.requirements;
        }
    }

    // Reads a trait from a live entity and compares it, after normalizing, with the accepted
    // values.
    private static final class EntityFieldResolver {
        private static boolean matches(Entity entity, EntityField field, Set<String> required) {
            // When the entity's class does not have the requested trait, the result is false. A
            // constraint with style set on a pig therefore never matches.
            return switch (field) {
                case VARIANT -> matchesVariant(entity, required);
                case COLOR -> matchesColor(entity, required);
                case STYLE -> entity instanceof Horse horse && matchesValue(required, horse.getStyle().toString());
                case MAIN_GENE -> entity instanceof Panda panda && matchesValue(required, panda.getMainGene().toString());
                case HIDDEN_GENE -> entity instanceof Panda panda && matchesValue(required, panda.getHiddenGene().toString());
                case BIOME -> matchesBiome(entity, required);
                case PROFESSION -> matchesProfession(entity, required);
                case CRACK -> entity instanceof IronGolem ironGolem && matchesValue(required, getIronGolemCrackState(ironGolem));
                case BODY_COLOR -> entity instanceof TropicalFish fish && matchesValue(required, fish.getBodyColor().toString());
                case PATTERN_COLOR -> entity instanceof TropicalFish fish && matchesValue(required, fish.getPatternColor().toString());
                case PATTERN -> entity instanceof TropicalFish fish && matchesValue(required, fish.getPattern().toString());
            };
        }

        /**
         * Only the first branch whose instanceof test succeeds decides the result. An entity that
         * has none of the listed variant sources fails.
         */
        private static boolean matchesVariant(Entity entity, Set<String> required) {
            if (entity instanceof Frog frog) {
                return matchesKeyedValue(required, frog.getVariant());
            }
            if (entity instanceof Axolotl axolotl) {
                return matchesValue(required, axolotl.getVariant().name());
            }
            if (entity instanceof Cat cat) {
                return matchesKeyedValue(required, cat.getCatType());
            }
            if (entity instanceof Rabbit rabbit) {
                return matchesValue(required, rabbit.getRabbitType().name());
            }
            if (entity instanceof Fox fox) {
                return matchesValue(required, fox.getFoxType().name());
            }
            if (entity instanceof Villager villager) {
                return matchesKeyedValue(required, villager.getVillagerType());
            }
            // The version check comes before the instanceof test, so these entity classes are only
            // tested on servers new enough to have them.
            if (ServerVersion.isAfterOrEq(ZOMBIE_NAUTILUS_VERSION) && entity instanceof ZombieNautilus zombieNautilus) {
                return matchesKeyedValue(required, zombieNautilus.getVariant());
            }
            if (ServerVersion.isAfterOrEq(COPPER_GOLEM_VERSION) && entity instanceof CopperGolem copperGolem) {
                return matchesValue(required, copperGolem.getWeatheringState().name());
            }
            // Mooshrooms are tested before the cow branch, so a mooshroom is judged by its own
            // variant.
            if (entity instanceof MushroomCow mooshroom) {
                return matchesValue(required, mooshroom.getVariant().name());
            }
            if (entity instanceof Cow cow) {
                // The compatibility handler supplies a set of names for the variant. Any one of
                // them matching is enough, and a null set fails.
                return matchesValues(required, MythicBukkit.inst().getVolatileCodeHandler().getCompatibilityHandler().getCowVariantValues(cow));
            }
            if (entity instanceof Chicken chicken) {
                return matchesValues(required, MythicBukkit.inst().getVolatileCodeHandler().getCompatibilityHandler().getChickenVariantValues(chicken));
            }
            if (entity instanceof Pig pig) {
                return matchesValues(required, MythicBukkit.inst().getVolatileCodeHandler().getCompatibilityHandler().getPigVariantValues(pig));
            }
            if (entity instanceof Wolf wolf) {
                return matchesValues(required, MythicBukkit.inst().getVolatileCodeHandler().getCompatibilityHandler().getWolfVariantValues(wolf));
            }
            return false;
        }

        private static boolean matchesColor(Entity entity, Set<String> required) {
            if (entity instanceof Horse horse) {
                return matchesValue(required, horse.getColor().toString());
            }
            if (entity instanceof Sheep sheep) {
                // A rainbow sheep reports only "RAINBOW", so its dye color is not considered.
                if (isRainbowSheep(sheep)) {
                    return matchesValue(required, "RAINBOW");
                }
                DyeColor sheepColor = sheep.getColor();
                // A sheep or shulker with no color fails instead of being compared.
                return sheepColor != null && matchesValue(required, sheepColor.toString());
            }
            if (entity instanceof Shulker shulker) {
                DyeColor shulkerColor = shulker.getColor();
                return shulkerColor != null && matchesValue(required, shulkerColor.toString());
            }
            if (entity instanceof Parrot parrot) {
                return matchesValue(required, parrot.getVariant().toString());
            }
            if (entity instanceof TraderLlama traderLlama) {
                return matchesValue(required, traderLlama.getColor().toString());
            }
            if (entity instanceof Llama llama) {
                return matchesValue(required, llama.getColor().toString());
            }
            return false;
        }

        /**
         * Biome is read from the villager type of villagers and zombie villagers. Every other
         * entity fails.
         */
        private static boolean matchesBiome(Entity entity, Set<String> required) {
            if (entity instanceof Villager villager) {
                return matchesKeyedValue(required, villager.getVillagerType());
            }
            return entity instanceof ZombieVillager zombieVillager
                    && matchesKeyedValue(required, zombieVillager.getVillagerType());
        }

        private static boolean matchesProfession(Entity entity, Set<String> required) {
            if (entity instanceof Villager villager) {
                return matchesKeyedValue(required, villager.getProfession());
            }
            return entity instanceof ZombieVillager zombieVillager
                    && matchesKeyedValue(required, zombieVillager.getVillagerProfession());
        }

        /**
         * The entity value is normalized the same way as the configured values before the set
         * lookup. A null or blank value never matches.
         */
        private static boolean matchesValue(Set<String> required, String rawValue) {
            String normalized = normalizeVariant(rawValue);
            return normalized != null && required.contains(normalized);
        }

        /**
         * Tries three string forms of a keyed value: its toString, its full key and its bare key.
         * Because normalizing strips the namespace, "minecraft:plains" and "plains" in the config
         * both match a plains villager type.
         */
        private static boolean matchesKeyedValue(Set<String> required, Keyed value) {
            return matchesValue(required, value.toString())
                    || matchesValue(required, value.getKey().toString())
                    || matchesValue(required, value.getKey().getKey());
        }

        /**
         * Passes when any of the entity's candidate values is accepted. A null candidate set
         * fails.
         */
        private static boolean matchesValues(Set<String> required, Set<String> rawValues) {
            if (rawValues == null) {
                return false;
            }
            for (String rawValue : rawValues) {
                if (matchesValue(required, rawValue)) {
                    return true;
                }
            }
            return false;
        }
    }
}
