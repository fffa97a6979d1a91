package io.lumine.mythic.bukkit.utils.prompts.chat;

import io.lumine.mythic.bukkit.utils.promise.Promise;

import org.bukkit.entity.Player;

/**
 * Captures a player's next chat message(s): each message goes to the handler, which either
 * accepts it, completing the prompt, or asks the player to try again.
 */
public interface ChatPrompt {

	/**
	 * Starts a prompt for the player; the promise completes with the accepted message, or with
	 * null when the player quits first.
	 */
	static Promise<ChatResponse> listen(Player player, ResponseHandler handler) {
		return new ChatPromptImpl(player, handler).get();
	}

	Promise<ChatResponse> get();

	enum Response {
		ACCEPTED,
		TRY_AGAIN
	}

	@FunctionalInterface
	interface ResponseHandler {
		/**
		 * Called with each message while the prompt is open. TRY_AGAIN keeps the prompt open for
		 * the next message, and ACCEPTED ends it with this input.
		 */
		Response handleResponse(String input);
	}

	/**
	 * The accepted message and who sent it.
	 */
	class ChatResponse {
		private final Player player;
		private final String response;

		/**
		 * The player is the sender of the accepted message.
		 */
		public ChatResponse(Player player, String response) {
			this.player = player;
			this.response = response;
		}

		public Player getPlayer() {
			return this.player;
		}

		public String getResponse() {
			return this.response;
		}
	}
}
