// Stand-in for the server API (Player): a player in the stand-in server. Messages sent to it are kept
// (nextMessage) and printed to stdout, the boss bars shown to it are kept (activeBossBars); chat, commands, the open inventory view and game mode changes
// fire the events Bukkit fires.
package io.lumine.stub.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.WeatherType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

import io.papermc.paper.dialog.Dialog;
import net.kyori.adventure.bossbar.BossBar;

public class StubPlayer extends StubLivingEntity implements Player {

    /** A player of the stand-in has no client to show a block change to. */
    @Override
    public void sendBlockChange(Location loc, Material material, byte data) {
    }

    @Override
    public void sendBlockChange(Location loc, org.bukkit.block.data.BlockData block) {
    }

    /** A player of the stand-in has no client to report its settings, so each option has its default. */
    @Override
    public <T> T getClientOption(com.destroystokyo.paper.ClientOption<T> option) {
        return option.getDefaultValue();
    }


    private final String name;
    private final StubPlayerInventory inventory = new StubPlayerInventory(this);
    private Input input = new Keys(false, false, false, false, false, false, false);
    private Dialog dialog;
    private long playerTime;
    private boolean blocking;
    private boolean playerTimeRelative = true;
    private WeatherType playerWeather;
    private double healthScale = 20;
    private boolean healthScaled;
    private final EntityEquipment equipment = new StubEntityEquipment(this) {
        @Override
        public void setItem(EquipmentSlot slot, ItemStack item) {
            inventory.setItem(slot, item);
        }

        @Override
        public ItemStack getItem(EquipmentSlot slot) {
            return inventory.getItem(slot);
        }
    };
    private final StubInventory enderChest = new StubInventory(this, InventoryType.ENDER_CHEST, 27, null);
    private final StubInventory crafting = new StubInventory(this, InventoryType.CRAFTING, 5, null);
    private final Queue<String> messages = new ConcurrentLinkedQueue<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private InventoryView openView;
    private ItemStack cursor;
    private String displayName;
    private String playerListName;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean sprinting;
    private boolean flying;
    private boolean allowFlight;
    private float flySpeed = 0.1F;
    private float walkSpeed = 0.2F;
    private int level;
    private float exp;
    private int totalExperience;
    private int foodLevel = 20;
    private float saturation = 5;
    private boolean online = true;
    private final long firstPlayed;
    private final boolean playedBefore;
    private long lastPlayed;

    public StubPlayer(StubServer server, String name, UUID uuid, Location location, long firstPlayed, boolean playedBefore) {
        super(server, EntityType.PLAYER, location, uuid);
        this.name = name;
        this.displayName = name;
        this.playerListName = name;
        this.firstPlayed = firstPlayed;
        this.playedBefore = playedBefore;
        this.lastPlayed = System.currentTimeMillis();
        this.openView = defaultView();
    }

    private InventoryView defaultView() {
        return new StubInventoryView(crafting, inventory, this, "Crafting");
    }

    /** The oldest message this player has not read yet, or null. */
    public String nextMessage() {
        return messages.poll();
    }

    /** All messages this player has not read yet, which are then cleared. */
    public List<String> takeMessages() {
        List<String> list = new ArrayList<>();
        String message;
        while ((message = messages.poll()) != null) {
            list.add(message);
        }
        return list;
    }

    void setOnline(boolean online) {
        this.online = online;
        if (!online) {
            lastPlayed = System.currentTimeMillis();
        }
    }

    // ---- CommandSender

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    @Override
    public Iterable<? extends BossBar> activeBossBars() {
        return bossBars;
    }

    // ---- OfflinePlayer

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public long getLastPlayed() {
        return lastPlayed;
    }

    // ---- LivingEntity

    @Override
    public double getHeight() {
        return sneaking ? 1.5 : 1.8;
    }

    @Override
    public double getWidth() {
        return 0.6;
    }

    @Override
    public double getEyeHeight() {
        return sneaking ? 1.27 : 1.62;
    }

    @Override
    protected void die() {
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, 0, name + " died");
        Bukkit.getPluginManager().callEvent(event);
        if (!event.getKeepInventory()) {
            inventory.clear();
        }
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            server.broadcastMessage(event.getDeathMessage());
        }
        // Unlike the server, where a dead player stays dead until it respawns and its items fall
        // into the world, this stub drops nothing into the world, revives the player at once with
        // full health and moves it to the world spawn.
        dead = false;
        setHealth(getMaxHealth());
        teleport(getWorld().getSpawnLocation());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove a player; use kickPlayer");
    }

    @Override
    public boolean isValid() {
        return online && !isDead();
    }

    // ---- HumanEntity

    /** What the player wears and holds is read from and written to its inventory. */
    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        String title = inventory instanceof StubInventory ? ((StubInventory) inventory).getTitle() : inventory.getType().getDefaultTitle();
        InventoryView view = new StubInventoryView(inventory, this.inventory, this, title);
        openInventory(view);
        return openView == view ? view : null;
    }

    /** A villager's trades open as a merchant inventory titled with its name. */
    @Override
    public InventoryView openMerchant(Villager trader, boolean force) {
        return openInventory(new StubInventory(trader, InventoryType.MERCHANT, InventoryType.MERCHANT.getDefaultSize(), trader.getName()));
    }

    /** A merchant's trades open as a merchant inventory (the stand-in's merchants have no title). */
    @Override
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        InventoryHolder holder = merchant instanceof InventoryHolder ? (InventoryHolder) merchant : null;
        return openInventory(new StubInventory(holder, InventoryType.MERCHANT, InventoryType.MERCHANT.getDefaultSize(), null));
    }

    @Override
    public void openInventory(InventoryView view) {
        if (openView.getType() != InventoryType.CRAFTING) {
            closeInventory(InventoryCloseEvent.Reason.OPEN_NEW);
        }
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        openView = view;
        if (view.getTopInventory() instanceof StubInventory) {
            ((StubInventory) view.getTopInventory()).addViewer(this);
        }
    }

    @Override
    public void closeInventory() {
        closeInventory(InventoryCloseEvent.Reason.PLUGIN);
    }

    void closeInventory(InventoryCloseEvent.Reason reason) {
        InventoryView view = openView;
        if (view.getType() == InventoryType.CRAFTING) {
            return;
        }
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view, reason));
        if (view.getTopInventory() instanceof StubInventory) {
            ((StubInventory) view.getTopInventory()).removeViewer(this);
        }
        if (openView == view) {
            openView = defaultView();
        }
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor.clone();
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null || mode == gameMode) {
            return;
        }
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        this.gameMode = mode;
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) {
            allowFlight = true;
        } else {
            allowFlight = false;
            flying = false;
        }
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    /** Raises a shield (the console line block), until the item in use is cleared. */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public void clearActiveItem() {
        blocking = false;
    }

    @Override
    public boolean isHandRaised() {
        return blocking;
    }

    @Override
    public boolean isSleeping() {
        return false;
    }

    @Override
    public boolean hasCooldown(Material material) {
        return false;
    }

    @Override
    public int getCooldown(Material material) {
        return 0;
    }

    /**
     * Cooldowns are not kept in this stub: the material and ticks are ignored, and hasCooldown and
     * getCooldown always report none, unlike the server, which tracks a cooldown for each
     * material.
     */
    @Override
    public void setCooldown(Material material, int ticks) {
    }

    @Override
    public int getExpToLevel() {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + level * 2;
    }

    // ---- Player

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? this.name : name;
    }

    @Override
    public String getPlayerListName() {
        return playerListName;
    }

    @Override
    public void setPlayerListName(String name) {
        this.playerListName = name == null ? this.name : name;
    }

    @Override
    public void chat(String msg) {
        if (msg.startsWith("/")) {
            // A leading slash dispatches the rest as a command straight away, without the
            // PlayerCommandPreprocessEvent that the server fires first for a chatted command.
            performCommand(msg.substring(1));
            return;
        }
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(!Bukkit.isPrimaryThread(), this, msg, recipients);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        server.getLogger().info(line);
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) {
            throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        }
        this.flying = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        if (!flight) {
            flying = false;
        }
        this.allowFlight = flight;
    }

    @Override
    public float getFlySpeed() {
        return flySpeed;
    }

    @Override
    public void setFlySpeed(float value) {
        checkSpeed(value);
        this.flySpeed = value;
    }

    @Override
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @Override
    public void setWalkSpeed(float value) {
        checkSpeed(value);
        this.walkSpeed = value;
    }

    private static void checkSpeed(float value) {
        if (value < -1 || value > 1) {
            throw new IllegalArgumentException(value + " is not between -1 and 1");
        }
    }

    /**
     * The empty body means nothing is resent here, since there is no client; the server sends the
     * inventory contents to the client again.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public String getLocale() {
        // This stub always gives a fixed locale, while the server gives the locale the client
        // reported.
        return "en_us";
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = Math.max(0, level);
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        if (exp < 0 || exp > 1) {
            throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        }
        this.exp = exp;
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public void setTotalExperience(int exp) {
        this.totalExperience = Math.max(0, exp);
    }

    @Override
    public void giveExp(int amount) {
        exp += (float) amount / getExpToLevel();
        totalExperience = Math.max(0, totalExperience + amount);
        while (exp >= 1.0F) {
            exp = (exp - 1.0F) * getExpToLevel();
            level++;
            exp /= getExpToLevel();
        }
        while (exp < 0.0F && level > 0) {
            level--;
            exp = 1.0F + exp;
        }
        exp = Math.max(0, exp);
    }

    @Override
    public void giveExpLevels(int amount) {
        setLevel(level + amount);
    }

    @Override
    public float getAttackCooldown() {
        // This stub always gives a full attack charge, while on the server the value depends on
        // how long ago the player last swung.
        return 1.0F;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public void setSaturation(float value) {
        this.saturation = value;
    }

    @Override
    public void kickPlayer(String message) {
        server.removePlayer(this, message);
    }

    /** The dialog shown, until closed (a stand-in player has no screen). */
    @Override
    public void showDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void closeDialog() {
        this.dialog = null;
    }

    public Dialog getShownDialog() {
        return dialog;
    }

    @Override
    public Input getCurrentInput() {
        return input;
    }

    /** The player presses or lets go of movement keys: PlayerInputEvent is fired with the new keys. */
    public void setCurrentInput(Input input) {
        this.input = input;
        Bukkit.getPluginManager().callEvent(new PlayerInputEvent(this, input));
    }

    /** The movement keys held. */
    public record Keys(boolean isForward, boolean isBackward, boolean isLeft, boolean isRight, boolean isJump, boolean isSneak, boolean isSprint) implements Input {
    }

    // ---- the player's own time and weather, and the health scale of its display

    @Override
    public void setPlayerTime(long time, boolean relative) {
        this.playerTime = time;
        this.playerTimeRelative = relative;
    }

    @Override
    public long getPlayerTime() {
        return playerTimeRelative ? getWorld().getFullTime() + playerTime : playerTime;
    }

    @Override
    public long getPlayerTimeOffset() {
        return playerTime;
    }

    @Override
    public boolean isPlayerTimeRelative() {
        return playerTimeRelative;
    }

    @Override
    public void resetPlayerTime() {
        setPlayerTime(0, true);
    }

    @Override
    public void setPlayerWeather(WeatherType type) {
        this.playerWeather = type;
    }

    @Override
    public WeatherType getPlayerWeather() {
        return playerWeather;
    }

    @Override
    public void resetPlayerWeather() {
        this.playerWeather = null;
    }

    @Override
    public void setHealthScale(double scale) {
        if (scale <= 0) {
            throw new IllegalArgumentException("Must be greater than 0");
        }
        this.healthScale = scale;
    }

    @Override
    public double getHealthScale() {
        return healthScale;
    }

    @Override
    public void setHealthScaled(boolean scale) {
        this.healthScaled = scale;
    }

    @Override
    public boolean isHealthScaled() {
        return healthScaled;
    }

    @Override
    public int getPing() {
        // This stub always reports zero latency, while the server reports the player's measured
        // connection latency.
        return 0;
    }

    @Override
    public void hidePlayer(Player player) {
        hidePlayer(null, player);
    }

    @Override
    public void showPlayer(Player player) {
        showPlayer(null, player);
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        // The plugin is ignored, so one showPlayer call from any plugin undoes every hide; in
        // Bukkit, a player hidden by several plugins stays hidden until each of them shows it
        // again.
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void hideEntity(Plugin plugin, Entity entity) {
        hidden.add(entity.getUniqueId());
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
        hidden.remove(entity.getUniqueId());
    }

    @Override
    public boolean canSee(Entity entity) {
        return !hidden.contains(entity.getUniqueId());
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The title is printed to stdout rather than shown, and the fade-in, stay and fade-out
        // times are ignored.
        System.out.println("[" + name + " title] " + (title == null ? "" : title) + (subtitle == null ? "" : " / " + subtitle));
    }

    /** The stand-in player hears nothing: sounds are accepted and dropped. */
    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        playSound(location, sound.getKey().toString(), volume, pitch);
    }

    @Override
    public void playSound(Entity entity, String sound, float volume, float pitch) {
        playSound(entity.getLocation(), sound, volume, pitch);
    }

    @Override
    public void playSound(Entity entity, Sound sound, float volume, float pitch) {
        playSound(entity.getLocation(), sound, volume, pitch);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count);
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count) {
        spawnParticle(particle, x, y, z, count, null);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count, data);
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {
        spawnParticle(particle, x, y, z, count, 0, 0, 0, data);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ);
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ) {
        spawnParticle(particle, x, y, z, count, offsetX, offsetY, offsetZ, null);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ, data);
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, T data) {
        spawnParticle(particle, x, y, z, count, offsetX, offsetY, offsetZ, 1, data);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ, extra);
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, x, y, z, count, offsetX, offsetY, offsetZ, extra, null);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ, extra, data);
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        spawnParticle(particle, x, y, z, count, offsetX, offsetY, offsetZ, extra, data, false);
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) {
        spawnParticle(particle, location.getX(), location.getY(), location.getZ(), count, offsetX, offsetY, offsetZ, extra, data, force);
    }

    @Override
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data, boolean force) {
        // Only the particle's data is checked here; no particles are spawned or sent, and the
        // position, count, offsets, extra and force arguments are ignored.
        StubWorld.checkParticleData(particle, data);
    }
}
