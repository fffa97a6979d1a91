package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.api.adapters.AbstractBlock;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.packs.Pack;

import io.lumine.mythiccrucible.items.CrucibleItem;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * What MythicCrucible provides to Mythic: its items and custom blocks, and the resource-pack
 * generation of item models, tooltips and font images. MythicCrucible implements it and registers
 * it with the CompatibilityManager.
 */
public interface CrucibleSupport {

    /**
     * The Crucible item with that name, wrapped in an Optional.
     */
    Optional<CrucibleItem> getCrucibleItem(String name);

    /**
     * The custom block of the Crucible item with that name.
     */
    AbstractBlock getCustomBlock(String name);

    /**
     * True when the tooltip style names a tooltip that Crucible generates.
     */
    boolean isGeneratedTooltip(String tooltipStyle);

    /**
     * True when item models named in configurations are generated without being asked for.
     */
    boolean isImplicitlyGenerating();

    /**
     * Queues the model for generation in the pack's resources.
     */
    ItemGenerationFeedback addItemToGeneration(Pack pack, String model);

    /**
     * Queues a model for the material and model id, described by the generation string.
     */
    ItemGenerationFeedback addItemToGeneration(Pack pack, Material material, int modelId, String generation);

    /**
     * Queues a model for the material and model id, described by a line config.
     */
    ItemGenerationFeedback addItemToGeneration(Pack pack, Material material, int modelId, MythicLineConfig config);

    /**
     * Queues a font image for generation. The definition only wraps the UIElements line config.
     */
    void addFontImageToGeneration(Pack pack, FontGenerationDef definition);

    /**
     * What generation gives back for an item: the item model to use, if any.
     */
    class ItemGenerationFeedback {
        /**
         * May be null. A feedback without a model is valid, and getItemModel returns it as an
         * empty Optional.
         */
        private final NamespacedKey itemModel;

        public ItemGenerationFeedback(NamespacedKey itemModel) {
            this.itemModel = itemModel;
        }

        public Optional<NamespacedKey> getItemModel() {
            return Optional.ofNullable(itemModel);
        }
    }

    /**
     * A font image (UI element) to generate, as configured in a menu's UIElements line.
     */
    class FontGenerationDef {
        /**
         * The raw line config. Reading its options is left to whoever generates the image.
         */
        private final MythicLineConfig config;

        public FontGenerationDef(MythicLineConfig config) {
            this.config = config;
        }

        public MythicLineConfig getConfig() {
            return config;
        }
    }
}
