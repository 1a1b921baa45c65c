// Stand-in for the Bukkit server API.
package org.bukkit.event.player;

public class AsyncPlayerPreLoginEvent {
	public enum Result {
		KICK_OTHER
	}

	private final String name;
	private String kickMessage;

	public AsyncPlayerPreLoginEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Ignores result, which Bukkit stores as the login result.
	 */
	public void disallow(Result result, String message) {
		kickMessage = message;
	}

	public String getKickMessage() {
		return kickMessage;
	}
}
