package io.lumine.mythic.bukkit.utils;

import io.lumine.mythic.bukkit.utils.plugin.LoaderUtils;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

/**
 * Subscribes handlers to server events without a listener class, and calls events.
 *
 * <pre>
 * Events.subscribe(PlayerQuitEvent.class)
 *     .filter(e -&gt; ...)
 *     .handler(e -&gt; ...)
 *     .bindWith(module);
 * </pre>
 */
public final class Events {

	/**
	 * Throws even when reached by reflection, so no instance ever exists.
	 */
	private Events() {
		throw new UnsupportedOperationException("This class cannot be instantiated");
	}

	/**
	 * Starts a subscription to the event at normal priority.
	 */
	public static <T extends Event> SubscriptionBuilder<T> subscribe(Class<T> eventClass) {
		return subscribe(eventClass, EventPriority.NORMAL);
	}

	public static <T extends Event> SubscriptionBuilder<T> subscribe(Class<T> eventClass, EventPriority priority) {
		return new SubscriptionBuilder<>(eventClass, priority);
	}

	/**
	 * Calls the event on the current thread.
	 */
	public static void call(Event event) {
		// Every listener runs before this returns, on the calling thread.
		Bukkit.getPluginManager().callEvent(event);
	}

	/**
	 * Calls the event and returns it, so its outcome (for example whether it was cancelled) can
	 * be read.
	 */
	public static <T extends Event> T callAndReturn(T event) {
		call(event);
		return event;
	}

	/**
	 * Calls the event on the main thread: now when already there, otherwise on the next tick.
	 */
	public static void callSync(Event event) {
		Schedulers.ensureSync(() -> call(event));
	}

	/**
	 * Calls the event on the async pool.
	 */
	public static void callAsync(Event event) {
		Schedulers.async().execute(() -> call(event));
	}

	/**
	 * Collects the filters and limits of a subscription; a handler method registers it.
	 */
	public static final class SubscriptionBuilder<T extends Event> {
		private final Class<T> eventClass;
		private final EventPriority priority;
		private final List<Predicate<? super T>> filters = new ArrayList<>();
		private boolean handleSubclasses = false;
		/**
		 * -1 means no limit. expireAfter accepts only 1 or more, so -1 never collides with a real
		 * limit.
		 */
		private long maxCalls = -1;
		/**
		 * -1 means no deadline. Otherwise this is an absolute time in epoch milliseconds.
		 */
		private long expiresAt = -1;

		private SubscriptionBuilder(Class<T> eventClass, EventPriority priority) {
			this.eventClass = eventClass;
			this.priority = priority;
		}

		/**
		 * Also handles events of subclasses of the event class, not just the class itself.
		 */
		public SubscriptionBuilder<T> handleSubclasses() {
			this.handleSubclasses = true;
			return this;
		}

		/**
		 * Only events that pass every filter reach the handler.
		 */
		public SubscriptionBuilder<T> filter(Predicate<? super T> predicate) {
			this.filters.add(predicate);
			return this;
		}

		/**
		 * Ends the subscription after the handler has run this many times.
		 */
		public SubscriptionBuilder<T> expireAfter(long maxCalls) {
			if (maxCalls < 1) throw new IllegalArgumentException("maxCalls must be at least 1");
			this.maxCalls = maxCalls;
			return this;
		}

		/**
		 * Ends the subscription once this much time has passed.
		 */
		public SubscriptionBuilder<T> expireAfter(long duration, TimeUnit unit) {
			if (duration < 1) throw new IllegalArgumentException("duration must be at least 1");
			// The clock starts when the builder method is called, not at registration. For
			// example, 5 seconds becomes now plus 5000 ms.
			this.expiresAt = System.currentTimeMillis() + unit.toMillis(duration);
			return this;
		}

		public Subscription<T> handler(Consumer<? super T> handler) {
			return biHandler((subscription, event) -> handler.accept(event));
		}

		/**
		 * Registers the subscription with a handler that also receives the subscription, so it can
		 * end it.
		 */
		public Subscription<T> biHandler(BiConsumer<Subscription<T>, ? super T> handler) {
			Subscription<T> subscription = new Subscription<>(this, handler);
			// Registered at once. The subscription copies the builder's filters, so filters added
			// to the builder afterwards have no effect on it.
			subscription.register();
			return subscription;
		}
	}

	/**
	 * A registered handler. Closing it unregisters it.
	 */
	public static final class Subscription<T extends Event> implements Terminable, Listener, EventExecutor {
		private final Class<T> eventClass;
		private final EventPriority priority;
		private final List<Predicate<? super T>> filters;
		private final boolean handleSubclasses;
		private final long maxCalls;
		private final long expiresAt;
		private final BiConsumer<Subscription<T>, ? super T> handler;
		private final AtomicLong callCount = new AtomicLong();
		private final AtomicBoolean active = new AtomicBoolean(true);

		private Subscription(SubscriptionBuilder<T> builder, BiConsumer<Subscription<T>, ? super T> handler) {
			this.eventClass = builder.eventClass;
			this.priority = builder.priority;
			// A copy, so later changes to the builder do not reach this subscription.
			this.filters = new ArrayList<>(builder.filters);
			this.handleSubclasses = builder.handleSubclasses;
			this.maxCalls = builder.maxCalls;
			this.expiresAt = builder.expiresAt;
			this.handler = handler;
		}

		private void register() {
			// Registered under the library's plugin, with this object as both listener and
			// executor. ignoreCancelled is false, so cancelled events reach the handler too.
			Bukkit.getPluginManager().registerEvent(this.eventClass, this, this.priority, this, LoaderUtils.getPlugin(), false);
		}

		@Override
		public void execute(Listener listener, Event event) {
			// The server hands over every event of the handler list, which may be shared with
			// other event classes.
			if (this.handleSubclasses ? !this.eventClass.isInstance(event) : event.getClass() != this.eventClass) return;
			// An event already being dispatched when unregister() ran is dropped here.
			if (!this.active.get()) return;
			// Expiry is checked only when an event arrives. An expired subscription stays
			// registered until the next event.
			if (this.expiresAt != -1 && System.currentTimeMillis() > this.expiresAt) {
				unregister();
				return;
			}

			T typed = this.eventClass.cast(event);
			// A throwing filter or handler is printed and swallowed, so the remaining listeners
			// still run.
			try {
				for (Predicate<? super T> filter : this.filters) {
					if (!filter.test(typed)) return;
				}
				this.handler.accept(this, typed);
			} catch (Throwable ex) {
				new RuntimeException("Error handling " + this.eventClass.getSimpleName(), ex).printStackTrace();
			}

			// Events stopped by a filter return before this line and do not count. A handler that
			// threw does count. For example, expireAfter(3) unregisters after the third handled
			// event.
			if (this.maxCalls != -1 && this.callCount.incrementAndGet() >= this.maxCalls) unregister();
		}

		/**
		 * Stops the handler; returns false when it was stopped already.
		 */
		public boolean unregister() {
			// compareAndSet lets only the first caller on any thread unregister.
			if (!this.active.compareAndSet(true, false)) return false;
			// Removes this listener from every handler list it is in.
			HandlerList.unregisterAll(this);
			return true;
		}

		@Override
		public void close() {
			unregister();
		}

		@Override
		public boolean isClosed() {
			return !this.active.get();
		}
	}
}
