// Stand-in for the Bukkit server API.
package org.bukkit.event.server;

public class ServerListPingEvent {
	/**
	 * Both values are fixed here; Bukkit takes them from the server's settings.
	 */
	private String motd = "A Minecraft Server";
	private int maxPlayers = 20;

	public String getMotd() {
		return motd;
	}

	public void setMotd(String motd) {
		this.motd = motd;
	}

	public int getMaxPlayers() {
		return maxPlayers;
	}

	public void setMaxPlayers(int maxPlayers) {
		this.maxPlayers = maxPlayers;
	}
}
