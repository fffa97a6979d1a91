package io.lumine.mythic.core.drops;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.ICommandDrop;
import io.lumine.mythic.api.drops.IDrop;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.api.drops.ILocationDrop;
import io.lumine.mythic.api.drops.IMessagingDrop;
import io.lumine.mythic.api.drops.IMultiDrop;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.drops.droppables.CustomDrop;
import io.lumine.mythic.core.drops.droppables.ExperienceDrop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The rolled result of a drop table: the drops that came out, which can then be given to a player,
 * dropped at a location or put into a container.
 */
public class LootBag {

    @Getter private final DropMetadata metadata;
    /**
     * Drops are kept in the order they were added. getDrops and getLootTable both return this same
     * list, not a copy.
     */
    private final List<Drop> drops = new ArrayList<>();

    public LootBag(DropMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Adds a drop; a drop that stands for several drops (a nested table) is rolled and its drops
     * are added instead.
     */
    public LootBag add(DropMetadata meta, Drop drop) {
        // A null drop is ignored.
        if (drop == null) {
            return this;
        }
        IDrop resolved = drop;
        // A CustomDrop is looked through to see whether it stands for a nested table. With nothing
        // supplied it resolves to null, and the CustomDrop itself is added; it is skipped when
        // handed out.
        if (drop instanceof CustomDrop custom) {
            resolved = custom.getDrop().orElse(null);
        }
        if (resolved instanceof IMultiDrop multi) {
            // The nested table is rolled with the meta given here, not with the bag's own
            // metadata. A null result adds nothing, and the inner drops are added flat.
            final LootBag inner = multi.get(meta);
            if (inner != null) {
                this.drops.addAll(inner.getDrops());
            }
        } else {
            // The original drop is stored, not the resolved one; it is resolved again whenever it
            // is handed out.
            this.drops.add(drop);
        }
        return this;
    }

    /**
     * other must not be null.
     */
    public LootBag addAll(LootBag other) {
        this.drops.addAll(other.getDrops());
        return this;
    }

    public Collection<Drop> getDrops() {
        return drops;
    }

    public Collection<Drop> getLootTable() {
        return drops;
    }

    public int size() {
        return drops.size();
    }

    public boolean isEmpty() {
        return drops.isEmpty();
    }

    private static Optional<IDrop> resolve(Drop drop) {
        if (drop instanceof CustomDrop custom) {
            return custom.getDrop();
        }
        return Optional.of(drop);
    }

    /**
     * The first item of the bag, or null when no item came out.
     */
    public AbstractItemStack getSingleItem() {
        // Stops at the first item drop and returns its result even when that result is null.
        for (Drop drop : drops) {
            final Optional<IDrop> resolved = resolve(drop);
            if (resolved.isPresent() && resolved.get() instanceof IItemDrop itemDrop) {
                return itemDrop.getDrop(metadata, drop.getAmount());
            }
        }
        return null;
    }

    public List<AbstractItemStack> getItems() {
        final List<AbstractItemStack> items = new ArrayList<>();
        for (Drop drop : drops) {
            final Optional<IDrop> resolved = resolve(drop);
            if (resolved.isPresent() && resolved.get() instanceof IItemDrop itemDrop) {
                final AbstractItemStack item = itemDrop.getDrop(metadata, drop.getAmount());
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Gives the whole bag to a player: items go into the inventory (what does not fit is dropped
     * at the player's feet), experience is added, and the other drops are handed out. With
     * messages, the reward messages of the messaging drops are sent.
     */
    public void give(AbstractPlayer player, boolean messages) {
        final Player bukkitPlayer = BukkitAdapter.adapt(player);
        // Amounts of the same messaging drop are summed so that it sends one message. For example,
        // 5 and 2.5 give one message for 7.5. Insertion order keeps the messages in the order the
        // drops were first met.
        final Map<IMessagingDrop, Double> rewards = new LinkedHashMap<>();

        for (Drop drop : drops) {
            final Optional<IDrop> resolved = resolve(drop);
            if (resolved.isEmpty()) continue;
            final IDrop type = resolved.get();
            final double amount = drop.getAmount();

            if (type instanceof IItemDrop itemDrop) {
                final AbstractItemStack item = itemDrop.getDrop(metadata, amount);
                if (item != null) {
                    final ItemStack stack = BukkitAdapter.adapt(item);
                    // addItem returns what did not fit; those stacks are dropped at the player's
                    // location.
                    bukkitPlayer.getInventory().addItem(stack).values()
                            .forEach(rest -> bukkitPlayer.getWorld().dropItem(bukkitPlayer.getLocation(), rest));
                }
            } else if (type instanceof ExperienceDrop) {
                bukkitPlayer.giveExp((int) amount);
            } else if (type instanceof IIntangibleDrop intangible) {
                intangible.giveDrop(player, metadata, amount);
            } else if (type instanceof ILocationDrop locationDrop) {
                locationDrop.drop(player.getLocation(), metadata, amount);
            } else if (type instanceof ICommandDrop commandDrop) {
                commandDrop.dispatchCommand(player, metadata, amount);
            }
            // Checked apart from the branches above, so every messaging drop counts toward its
            // message.
            if (type instanceof IMessagingDrop messaging) {
                rewards.merge(messaging, amount, Double::sum);
            }
        }

        // Messages are sent only after every drop has been handed out.
        if (messages) {
            for (Map.Entry<IMessagingDrop, Double> entry : rewards.entrySet()) {
                final String message = entry.getKey().getRewardMessage(metadata, entry.getValue());
                if (message != null) {
                    bukkitPlayer.sendMessage(message);
                }
            }
        }
    }

    /**
     * Drops the bag at a location: items, experience orbs and location drops. Drops that need a
     * player are skipped; commands run without one.
     */
    public void drop(AbstractLocation target, boolean naturally) {
        final Location location = BukkitAdapter.adapt(target);
        for (Drop drop : drops) {
            final Optional<IDrop> resolved = resolve(drop);
            if (resolved.isEmpty()) continue;
            final IDrop type = resolved.get();
            final double amount = drop.getAmount();

            if (type instanceof IItemDrop itemDrop) {
                final AbstractItemStack item = itemDrop.getDrop(metadata, amount);
                if (item != null) {
                    final ItemStack stack = BukkitAdapter.adapt(item);
                    if (naturally) {
                        location.getWorld().dropItemNaturally(location, stack);
                    } else {
                        location.getWorld().dropItem(location, stack);
                    }
                }
            } else if (type instanceof ExperienceDrop) {
                // An amount under 1 truncates to 0 and spawns no orb; 0.7 gives nothing.
                if ((int) amount > 0) {
                    final ExperienceOrb orb = (ExperienceOrb) location.getWorld().spawnEntity(location, EntityType.EXPERIENCE_ORB);
                    orb.setExperience((int) amount);
                }
            } else if (type instanceof ILocationDrop locationDrop) {
                locationDrop.drop(target, metadata, amount);
            } else if (type instanceof ICommandDrop commandDrop) {
                // With a null player, CommandDrop leaves <trigger.name> as written.
                commandDrop.dispatchCommand(null, metadata, amount);
            }
        }
    }

    /**
     * Puts the items of the bag into the container at the location; what does not fit, and a
     * location without a container, gets the items dropped there.
     */
    public void putInContainer(AbstractLocation target) {
        final Location location = BukkitAdapter.adapt(target);
        // The block state is read once, before the loop, and used for every item.
        final BlockState state = location.getBlock().getState();
        for (AbstractItemStack item : getItems()) {
            final ItemStack stack = BukkitAdapter.adapt(item);
            if (state instanceof Container container) {
                container.getInventory().addItem(stack).values()
                        .forEach(rest -> location.getWorld().dropItemNaturally(location, rest));
            } else {
                location.getWorld().dropItemNaturally(location, stack);
            }
        }
    }
}
