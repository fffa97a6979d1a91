/*
 * Reads villager-style trades from a mob config and installs them on any spawned entity that is a
 * Merchant. Static "Trades" entries are parsed once in the constructor into ConfigTrade records
 * and turned into recipes on each apply. "DynamicTrades" entries are only flagged at construction
 * and are re-read on each apply, where their items come from drop tables rolled for that entity.
 * Every trade that fails is logged and skipped without aborting the rest. applyProperties always
 * replaces the merchant's whole recipe list, even when it is empty.
 */
package io.lumine.mythic.bukkit.entities.properties;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.mobs.GenericCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.serialize.InventorySerialization;
import io.lumine.mythic.bukkit.utils.version.MinecraftVersions;
import io.lumine.mythic.bukkit.utils.version.ServerVersion;
import io.lumine.mythic.core.drops.Drop;
import io.lumine.mythic.core.drops.DropMetadataImpl;
import io.lumine.mythic.core.drops.DropTable;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Data;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;

@SuppressWarnings("deprecation")
public class MerchantProperty implements EntityPropertySet {
    private final MythicConfig mc;

    /**
     * Stays 0 on servers before 1.14, where it is neither read nor applied.
     */
    private int level;
    
    private boolean hasTrades = true;
    private boolean hasDynamicTrades = false;
    private List<ConfigTrade> trades;


    public MerchantProperty(MythicConfig mc) {
        this.mc = mc;

        if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_14)) {
        	this.level = mc.getInteger("Options.TradingLevel", 1);
        	// Options.Level overrides Options.TradingLevel. TradingLevel only serves as the
        	// fallback, so TradingLevel 3 with Level 5 gives 5.
        	this.level = mc.getInteger("Options.Level", level);
        }
        hasTrades = mc.getBoolean("Options.HasTrades", true);
        
        // Dynamic trades
        if (mc.isSet("DynamicTrades")) {
            // Only the presence of the section is recorded here. Its entries are parsed per entity
            // in getDynamicRecipe, so their drop tables are rolled fresh for each spawn.
            hasDynamicTrades = true;
        }

        // Static trades
        if(mc.isSet("Trades")) {
            this.trades = new ArrayList<>();
            for(MythicConfig tradeConf : mc.getNestedConfigs("Trades").values()) {
                // The try sits inside the loop, so one malformed entry is logged and dropped while
                // the others are still added.
                try {
	                String strResult = tradeConf.getString("Result", "STONE");
	                String strItem1 = tradeConf.getString("Item1", "5 EMERALD");
	                String strItem2 = tradeConf.getString("Item2", null);
	                PlaceholderInt maxUses = PlaceholderInt.of(tradeConf.getString("MaxUses", "10000"));
	
	                // "amount item" split on a space
	                String result;
	                int resultAmount;
	                // Uses the format "amount item" split on single spaces. "5 EMERALD" gives
	                // EMERALD x5, "DIAMOND" gives DIAMOND x1, and "x DIAMOND" gives an amount of
	                // 0. Tokens after the second are ignored.
	                String[] spResult = strResult.split(" ");
	                if (spResult.length == 1) {
	                    result = spResult[0];
	                    resultAmount = 1;
	                } else if (spResult.length > 1) {
	                    result = spResult[1];
	                    try {
	                        resultAmount = Integer.parseInt(spResult[0]);
	                    } catch (NumberFormatException exception) {
	                        resultAmount = 0;
	                    }
	                } else {
	                    result = "STONE";
	                    resultAmount = 0;
	                }
	
	                ConfigTrade recipe = new ConfigTrade(result, resultAmount, maxUses);
	
	                if (strItem1 != null) {
	                    String[] spItem = strItem1.split(" ");
	                    String configItem = null;
	                    int configItemAmount = 0;
	
	                    // Uses the same "amount item" parsing as the result. An all-space string
	                    // leaves the item null with amount 0, so toMerchantRecipe adds no first
	                    // ingredient.
	                    if (spItem.length == 1) {
	                        configItem = spItem[0];
	                        configItemAmount = 1;
	                    } else if (spItem.length > 1) {
	                        configItem = spItem[1];
	                        try {
	                            configItemAmount = Integer.parseInt(spItem[0]);
	                        } catch (NumberFormatException exception) {
	                            configItemAmount = 0;
	                        }
	                    }
	
	                    recipe.setConfigItem1(configItem);
	                    recipe.setAmount1(configItemAmount);
	                }
	
	                if (strItem2 != null) {
	                    String[] spItem = strItem2.split(" ");
	                    String configItem = null;
	                    int configItemAmount = 0;
	
	                    if (spItem.length == 1) {
	                        configItem = spItem[0];
	                        configItemAmount = 1;
	                    } else if (spItem.length > 1){
	                        configItem = spItem[1];
	                        try {
	                            configItemAmount = Integer.parseInt(spItem[0]);
	                        } catch (NumberFormatException exception) {
	                            configItemAmount = 0;
	                        }
	                    }
	
	                    recipe.setConfigItem2(configItem);
	                    recipe.setAmount2(configItemAmount);
	                }
	
	                this.trades.add(recipe);
                } catch (Throwable ex) {
                	MythicLogger.errorGenericConfig("A villager trade with result " + tradeConf.getString("Result", "STONE") + " is configured incorrectly.");
                }
            }
        }
    }
    
    public boolean hasTrades() {
    	// && binds tighter than ||, so this is true when the static list holds at least one trade
    	// or when a DynamicTrades section exists. The Options.HasTrades flag read in the
    	// constructor does not enter this test.
    	return this.trades != null && !this.trades.isEmpty() || this.hasDynamicTrades;
    }

    @Override
    public Entity applyProperties(Entity entity) {
        // Non-merchant entities pass through unchanged.
        if (entity instanceof Merchant) {
            Merchant merchant = (Merchant) entity;
            if(ServerVersion.isAfterOrEq(MinecraftVersions.v1_14)) {
            	if(entity instanceof Villager) {
            		Villager villager = (Villager) entity;
            		villager.setVillagerLevel(this.level);
            	}
            }
            if(hasTrades()) {
                // The list is rebuilt on every call. Static trades therefore call createItem again
                // for each spawn, and each entity gets its own recipe objects.
                List<MerchantRecipe> trades = Lists.newArrayList();
                
                // Static trades
                if(this.trades != null) {
	            	for (ConfigTrade trade : this.trades) {
	            		try {
	            			trades.add(trade.toMerchantRecipe());
	            		} catch (Throwable ex) {
	            			MythicLogger.errorGenericConfig("Failed to process Villager Trade with result " + trade.getConfigResult());
	            		}
	                }
                }
                
                // Dynamic trades
                if(hasDynamicTrades) {
                    for(MythicConfig tradeConf : mc.getNestedConfigs("DynamicTrades").values()) {
                    	// A null result means getDynamicRecipe already logged a failure, so that
                    	// trade is simply left out.
                    	MerchantRecipe recipe = getDynamicRecipe(entity, tradeConf);
                    	if(recipe != null) {
                    		trades.add(recipe);
                    	}
                    }
                }
                // setRecipes replaces the whole list, so any trades the entity had before are
                // discarded.
                merchant.setRecipes(trades);
            } else {
            	// With no trades configured, the merchant's list is cleared rather than left as it
            	// was.
            	merchant.setRecipes(Collections.emptyList());
            }
            return entity;
        }
        return entity;
    }
    
    private MerchantRecipe getDynamicRecipe(Entity entity, MythicConfig tradeConf) {
        try {
			String strResult = tradeConf.getString("Result", "STONE");
			String strItem1 = tradeConf.getString("Item1", "5 EMERALD");
			String strItem2 = tradeConf.getString("Item2", null);
			PlaceholderInt maxUses = tradeConf.getPlaceholderInt("MaxUses", "10000");

			String[] spResult = strResult.split(" ");
			// The item token is resolved through getItemFromTable, so it may name a drop table or
			// give inline drop entries.
			ItemStack result = spResult.length == 1 ? getItemFromTable(entity, spResult[0]) : getItemFromTable(entity, spResult[1]);
			// The serialization round trip makes a separate copy. Player heads are not copied this
			// way and keep the stack the table produced.
			if(result.getType() != Material.PLAYER_HEAD) result = InventorySerialization.decodeItemStack(InventorySerialization.encodeItemStackToString(result)); //Copy item (except for player heads)
			// The amount is applied only for exactly two tokens. "3 MyTable extra" still takes
			// MyTable as the item but keeps the table's amount.
			if (spResult.length == 2) {
				int amount;
				try {
					amount = Integer.parseInt(spResult[0]);
				} catch (NumberFormatException exception) {
					amount = 0;
				}
				result.setAmount(amount);
			}
			
			// maxUses is resolved with no caster context, once per recipe built.
			MerchantRecipe recipe = new MerchantRecipe(result, maxUses.get());

			if (strItem1 != null) {
				String[] spItem1 = strItem1.split(" ");
				ItemStack item1 = spItem1.length == 1 ? getItemFromTable(entity, spItem1[0]) : getItemFromTable(entity, spItem1[1]);
				item1 = InventorySerialization.decodeItemStack(InventorySerialization.encodeItemStackToString(item1)); //Copy item
				if (spItem1.length == 2) {
					int amount;
					try {
						amount = Integer.parseInt(spItem1[0]);
					} catch (NumberFormatException exception) {
						amount = 0;
					}
					item1.setAmount(amount);
				}
				recipe.addIngredient(item1);
			}

			if (strItem2 != null) {
				String[] spItem2 = strItem2.split(" ");
				ItemStack item2 = spItem2.length == 1 ? getItemFromTable(entity, spItem2[0]) : getItemFromTable(entity, spItem2[1]);
				item2 = InventorySerialization.decodeItemStack(InventorySerialization.encodeItemStackToString(item2)); //Copy item
				if (spItem2.length == 2) {
					int amount;
					try {
						amount = Integer.parseInt(spItem2[0]);
					} catch (NumberFormatException exception) {
						amount = 0;
					}
					item2.setAmount(amount);
				}
				recipe.addIngredient(item2);
			}

			return recipe;
        } catch (Exception ex) {
        	MythicLogger.errorGenericConfig("A villager trade with result " + tradeConf.getString("Result", "STONE") + " is configured incorrectly.");
        	ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Resolves an item string to one stack. A name the drop manager knows is used as that table.
     * Anything else is treated as inline, comma-separated drop entries wrapped in a throwaway
     * table. The table is rolled with the entity as both caster and trigger, and the first item
     * drop wins.
     */
    public static ItemStack getItemFromTable(Entity entity, String itemString) {
        Optional<DropTable> maybeTable = MythicBukkit.inst().getDropManager().getDropTable(itemString);

        DropTable table;
        if (maybeTable.isPresent()) {
            table = maybeTable.get();
        } else {
            // A quoted string such as "\"a,b\"" loses its first and last characters, giving a,b,
            // before special characters are parsed. A lone quote makes substring throw; the stack
            // trace is printed and the quote is kept as is.
            if (itemString.startsWith("\"")) {
                try {
                    itemString = itemString.substring(1, itemString.length() - 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                itemString = SkillString.parseMessageSpecialChars(itemString);
            }

            List<String> items = Lists.newArrayList();
            for(String s : itemString.split(",")) {
                items.add(s);
            }

            table = new DropTable("DropItemMechanic", "DropItemMechanic", items);
        }
        
        final AbstractEntity aEntity = BukkitAdapter.adapt(entity);
        final DropMetadata meta = new DropMetadataImpl(new GenericCaster(aEntity), aEntity);
        ItemStack ret = new ItemStack(Material.AIR);
        // Drops are read in the order the table generated them. Custom drops that wrap nothing are
        // skipped, and the first drop that is an item drop ends the loop.
        for(Drop type : table.generate(meta).getDrops()) {
            double amount = type.getAmount();

            IDrop drop;
            if (type instanceof CustomDrop) {
                if (((CustomDrop) type).getDrop().isEmpty()) continue;
                drop = ((CustomDrop)type).getDrop().get();
            } else {
                drop = type;
            }

            if (drop instanceof IItemDrop) {
                IItemDrop itemDrop = (IItemDrop) drop;
                ret = BukkitAdapter.adapt(itemDrop.getDrop(meta, amount));
                break;
            }
        }
        // Stays AIR when the table produced no item drop.
        return ret;
    }

    @Data
    private class ConfigTrade {
        private final String configResult;
        private final int amountResult;
        private final PlaceholderInt maxUses;
        private String configItem1 = null;
        private int amount1 = 1;
        private String configItem2 = null;
        private int amount2 = 1;

        public MerchantRecipe toMerchantRecipe() {
            ItemStack itemResult = BukkitAdapter.adapt(MythicBukkit.inst().getBootstrap().createItem(configResult));
            // The result amount is set unconditionally, so an unparsable amount yields a stack of
            // 0.
            itemResult.setAmount(amountResult);

            MerchantRecipe recipe = new MerchantRecipe(itemResult, this.maxUses.get());

            if (configItem1 != null) {
                ItemStack item1 = BukkitAdapter.adapt(MythicBukkit.inst().getBootstrap().createItem(configItem1));
                item1 = InventorySerialization.decodeItemStack(InventorySerialization.encodeItemStackToString(item1)); //Copy item
                // Amounts of 0 or 1 leave the stack size that createItem produced. So "x EMERALD"
                // parsed to 0 keeps the item's own amount, unlike the result.
                if(amount1 > 1) item1.setAmount(amount1);
                recipe.addIngredient(item1);
            }

            if (configItem2 != null) {
                ItemStack item2 = BukkitAdapter.adapt(MythicBukkit.inst().getBootstrap().createItem(configItem2));
                item2 = InventorySerialization.decodeItemStack(InventorySerialization.encodeItemStackToString(item2)); //Copy item
                if(amount2 > 1) item2.setAmount(amount2);
                recipe.addIngredient(item2);
            }

            return recipe;
        }

    }
}
