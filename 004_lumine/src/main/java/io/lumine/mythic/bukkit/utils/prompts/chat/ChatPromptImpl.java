/*
 * Waits for one chat message from a given player and hands it out through a promise. The
 * constructor subscribes to chat and quit events, binding both to one composite registry so that
 * closing the prompt unsubscribes both. The player's chat is cancelled so it is not broadcast.
 * Quitting completes the promise with null.
 */
package io.lumine.mythic.bukkit.utils.prompts.chat;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.terminable.composite.CompositeTerminable;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatPromptImpl implements ChatPrompt, Terminable {
	
	private final CompositeTerminable registry = CompositeTerminable.create();
	private final Player player;
	private final ResponseHandler handler;
	private final Promise<ChatResponse> promise = Promise.empty();
	
	public ChatPromptImpl(Player player, ResponseHandler handler) {
		this.player = player;
		this.handler = handler;
		
		Events.subscribe(AsyncPlayerChatEvent.class)
			.biHandler((sub, event) -> {
				if (event.getPlayer().getUniqueId().equals(this.player.getUniqueId())) {
					event.setCancelled(true);
					
					Response res;
					// With no handler, any message is accepted; a TRY_AGAIN answer keeps the
					// prompt open for another message.
					if (handler != null && (res = handler.handleResponse(event.getMessage())) == Response.TRY_AGAIN) {
						return;
					}
					
					this.promise.supply(new ChatResponse(event.getPlayer(), event.getMessage()));
					this.terminate();
				}
			})
			.bindWith(this.registry);
		
		Events.subscribe(PlayerQuitEvent.class)
			.handler(event -> {
				if (event.getPlayer().getUniqueId().equals(this.player.getUniqueId())) {
					// Callers of get() must expect a null response when the player leaves.
					this.promise.supply(null);
					this.terminate();
				}
			})
			.bindWith(this.registry);
	}
	
	@Override
	public void close() throws Exception {
		this.registry.closeAndReportException(); 
	}
	
	@Override
	public Promise<ChatResponse> get() {
		return this.promise;
	}

}
