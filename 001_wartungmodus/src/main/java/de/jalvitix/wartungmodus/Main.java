/*
 * A Bukkit plugin that runs a maintenance mode. While it is on, logins are refused unless the
 * player is whitelisted or an operator, and server list pings show the kick text with zero max
 * players. The on/off flag and reason are loaded from config on enable, changed by /maintenance,
 * and written back with saveConfig so they survive restarts. Message texts are read from config
 * each time a handler runs, with & turned into § color codes. All handlers share the maintenance
 * and reason fields.
 */
package de.jalvitix.wartungmodus;

import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	boolean maintenance = false;
	/**
	 * Null when no reason is configured, and the login kick then appends nothing after the color.
	 */
	String reason;
	
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);

		saveDefaultConfig();
		// A missing status key falls back to off.
		maintenance = getConfig().get("status") != null ? getConfig().getBoolean("status") : false;
		reason = getConfig().get("reason") != null ? getConfig().getString("reason") : null;
	}

	@EventHandler
	public void onLogin(AsyncPlayerPreLoginEvent event) {
		String kick = getConfig().getString("kick");
		// The kick and color keys must exist, since replaceAll is called directly on getString's
		// result.
		kick = kick.replaceAll("&", "§");

		String color = getConfig().getString("color");
		color = color.replaceAll("&", "§");
		if (maintenance) {
			// Whitelisted players and operators may still join during maintenance
			Iterator<OfflinePlayer> iterator = Bukkit.getWhitelistedPlayers().iterator();
			// Names are compared ignoring case, and a match ends the handler without refusing the
			// login.
			while (iterator.hasNext()) {
				OfflinePlayer player = iterator.next();
				if (player.getName().equalsIgnoreCase(event.getName())) {
					return;
				}
			}
			// Operators are looked up by name and pass through.
			if (!Bukkit.getOfflinePlayer(event.getName()).isOp()) {
				// With kick "Wartung", color "§c" and reason "Update", the screen reads "Wartung",
				// then "§cUpdate" on a new line.
				event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
						kick + "\n" + color + (reason == null ? "" : reason));
				return;
			}
		}
	}

	@EventHandler
	public void PlayerJoin(PlayerJoinEvent e) {
		String wadd = getConfig().getString("whitelistadd");
		wadd = wadd.replaceAll("&", "§");
		
		Player p = e.getPlayer();
		// Each operator gets the whitelistadd message on every join.
		if(p.isOp()) {
			Bukkit.getWhitelistedPlayers().add(p);
			p.sendMessage(wadd);
		}
	}

	@EventHandler
	public void onPing(ServerListPingEvent event) {
		String kick = getConfig().getString("kick");
		kick = kick.replaceAll("&", "§");

		if (this.maintenance) {
			// Shows the server as full in the list, with the kick text as MOTD.
			event.setMaxPlayers(0);
			event.setMotd(kick);
		}
	}

	/**
	 * Reused across command calls, so it is cleared before each join.
	 */
	StringBuilder builder = new StringBuilder();

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		String prefix = getConfig().getString("prefix");
		prefix = prefix.replaceAll("&", "§");
		prefix = prefix + " ";
		
		String enabled = getConfig().getString("enabled");
		enabled = enabled.replaceAll("&", "§");
		String disabled = getConfig().getString("disabled");
		disabled = disabled.replaceAll("&", "§");
		String kick = getConfig().getString("kick");
		kick = kick.replaceAll("&", "§");
		String color = getConfig().getString("color");
		color = color.replaceAll("&", "§");
		if (reason != null) {
			reason = reason.replaceAll("&", "§");
		}
		
		if (command.getName().equalsIgnoreCase("maintenance")) {
			// Returning false makes Bukkit show the command's usage.
			if (!sender.hasPermission("maintenance") && !sender.isOp()) {
				return false;
			}
			if (args.length == 0) {
				sender.sendMessage("§7------------------------------§6Maintenance§7------------------------------");
				sender.sendMessage(" §7- §e§l<> §7required");
				sender.sendMessage(" §7- §e§l[] §7optional");
				sender.sendMessage(" §7- §e§l/maintenance §7for Help");
				sender.sendMessage(" §7- §e§l/maintenance <true|false> §7Toggle Maintenance on or off");
				sender.sendMessage(" §7- §e§l/maintenance <true|false> [reason] §7Set a InGame reason");
			}
			// Any first word other than true or false leaves the status unchanged but still replaces
			// and saves the reason.
			if (args.length >= 2) {
				// Join the remaining arguments into the new reason
				this.builder.setLength(0);
				// For args true, Server, update, the loop builds "Server update", with no trailing
				// space.
				for (int i = 1; i < args.length; i++) {
					if (i == args.length - 1) {
						this.builder.append(args[i]);
					} else {
						this.builder.append(args[i] + " ");
					}
				}
				this.reason = this.builder.toString().replaceAll("&", "§");
				if (args[0].equalsIgnoreCase("true")) {
					this.maintenance = true;
					sender.sendMessage(prefix + enabled);
					for (Player playerall : Bukkit.getOnlinePlayers()) {
						playerall.kickPlayer(kick + "\n" + reason);
					}
				}
				if (args[0].equalsIgnoreCase("false")) {
					this.maintenance = false;
					sender.sendMessage(prefix + disabled);
				}
				getConfig().set("reason", this.builder.toString());
				getConfig().set("status", this.maintenance);
				saveConfig();
				return true;
			}
			if (args.length == 1) {
				// Reloading refreshes texts read per call, but the maintenance and reason fields
				// keep their values.
				if (args[0].equalsIgnoreCase("reload")) {
					reloadConfig();
				}
				if (args[0].equalsIgnoreCase("false")) {
					this.maintenance = false;
					sender.sendMessage(prefix + disabled);
				}
				if (args[0].equalsIgnoreCase("true")) {
					this.maintenance = true;
					sender.sendMessage(prefix + enabled);
					for (Player playerall : Bukkit.getOnlinePlayers()) {
						// With one argument the kick has no reason line, and the stored reason
						// stays.
						playerall.kickPlayer(kick);
					}
				}
			}
			// Also reached with no arguments, saving the status unchanged.
			getConfig().set("status", this.maintenance);
			saveConfig();
			return true;
		}
		// Any other command gets the help text and false.
		sender.sendMessage("§7------------------------------§6Maintenance§7------------------------------");
		sender.sendMessage(" §7- §e§l<> §7required");
		sender.sendMessage(" §7- §e§l[] §7optional");
		sender.sendMessage(" §7- §e§l/maintenance §7for Help");
		sender.sendMessage(" §7- §e§l/maintenance <true|false> §7Toggle Maintenance on or off");
		sender.sendMessage(" §7- §e§l/maintenance <true|false> [reason] §7Set a InGame reason");
		return false;
	}
}
