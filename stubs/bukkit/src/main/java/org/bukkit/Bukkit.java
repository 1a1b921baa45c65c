// Stand-in for the Bukkit server API and its server: main loads the plug-in that the plugin.yml on
// the classpath names and reads console lines (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
	private static PluginManager pluginManager;
	private static Set<OfflinePlayer> whitelist;
	/** Every player the server knows, by lower-case name. */
	private static Map<String, Human> players;

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static Set<OfflinePlayer> getWhitelistedPlayers() {
		return whitelist;
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> new Human(name));
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		// Returns a list copied at the call, where Bukkit returns a view of the online players.
		return players.values().stream().filter(player -> player.online).toList();
	}

	/** Runs the server in the folder that the first argument names, else in the working folder. */
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Map<String, Object> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
		Map<String, Map<String, String>> commands = (Map<String, Map<String, String>>) description.get("commands");
		pluginManager = new PluginManager();
		whitelist = new HashSet<>();
		players = new LinkedHashMap<>();
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.dataFolder = new File(args.length > 0 ? args[0] : ".", "plugins/" + description.get("name"));
		plugin.dataFolder.mkdirs();
		plugin.onEnable();
		Human console = new Human("CONSOLE");
		console.op = true;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			String[] words = line.split(" ");
			CommandSender sender = console;
			switch (words[0]) {
			case "join":
				AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(words[1]);
				pluginManager.callEvent(login);
				// A non-null kick message counts as a refusal here; Bukkit decides by the login
				// result instead.
				if (login.getKickMessage() != null) {
					System.out.println(words[1] + " was refused: " + login.getKickMessage());
					continue;
				}
				Human player = (Human) getOfflinePlayer(words[1]);
				player.online = true;
				System.out.println(player.name + " joined");
				pluginManager.callEvent(new PlayerJoinEvent(player));
				continue;
			case "ping":
				ServerListPingEvent ping = new ServerListPingEvent();
				pluginManager.callEvent(ping);
				System.out.println("MOTD: " + ping.getMotd() + ", max players: " + ping.getMaxPlayers());
				continue;
			case "op":
				((Human) getOfflinePlayer(words[1])).op = true;
				continue;
			case "whitelist":
				if (words[1].equals("add")) {
					whitelist.add(getOfflinePlayer(words[2]));
					continue;
				}
				break;
			case "as":
				sender = (Human) getOfflinePlayer(words[1]);
				words = Arrays.copyOfRange(words, 2, words.length);
			}
			Map<String, String> command = commands.get(words[0]);
			if (command == null) {
				System.out.println("Unknown command: " + words[0]);
			} else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
				// The usage is sent as written, where Bukkit first puts the label in place of
				// <command>.
				sender.sendMessage(command.get("usage"));
			}
		}
	}

	/** A player, or the console: an operator has every permission. */
	private static class Human implements Player {
		final String name;
		boolean op;
		boolean online;

		Human(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean isOp() {
			return op;
		}

		public boolean hasPermission(String permission) {
			return op;
		}

		public void sendMessage(String message) {
			System.out.println(name + ": " + message);
		}

		public void kickPlayer(String message) {
			online = false;
			System.out.println(name + " was kicked: " + message);
		}
	}
}
