/*
 * Runs a server maintenance switch that turns away players at login and kicks online ones while it
 * is on. The flag and reason are kept in fields, read at startup from the Maintenance section, and
 * written back on each accepted command. Message texts live in the lowercase maintenance section,
 * and every & in them becomes a § colour code before sending. Login checks and commands share
 * state, so both handlers lock the plugin instance.
 */
package de.jalvitix.wartungmodus;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Shared between the async login thread and command calls; it is only read or written inside
	 * synchronized methods.
	 */
	boolean maintenance = false;
	String reason;

	@Override
	public void onEnable()
	{

		Bukkit.getPluginManager().registerEvents(this, this);

		loadConfig();
		saveConfig();

		// Lookups are case-sensitive, so the Maintenance keys are separate from the lowercase
		// message keys; a missing status means maintenance is off.
		this.maintenance = getConfig().get("Maintenance.Status") != null ? getConfig().getBoolean("Maintenance.Status") : false;
		this.reason = (getConfig().get("Maintenance.Reason") != null ? getConfig().getString("Maintenance.Reason") : null);
	}

	private void loadConfig()
	{
		// copyDefaults adds only missing message keys, so edited texts in the file stay as they
		// are.
		getConfig().options().header("\n\nPlugin by ExampleAuthor\nSubscribe on my Youtube Chanel: https://channel.example/\n\n\nChange Messages");

		getConfig().addDefault("maintenance.aktiv" , "&aMaintenance Mode Activated");
		getConfig().addDefault("maintenance.inactiv" , "&4Maintenance Mode Deactivated");
		getConfig().addDefault("maintenance.kick" , "&4Server Currently under Maintenance");
		getConfig().addDefault("maintenance.join" , "&4Server Currently under Maintenance");

		getConfig().options().copyDefaults(true);
		saveConfig();
		// Reloading makes getConfig reflect what was just written to disk.
		reloadConfig();
	}

	@EventHandler
	public synchronized void onLogin(AsyncPlayerPreLoginEvent event)
	{

		if (this.maintenance)
		{
			// Operators are matched by name and always get through.
			if (!
					Bukkit.getOfflinePlayer(event.getName()).isOp())
			{
				String msg = getConfig().getString("maintenance.join");
				msg = msg.replaceAll("&", "\u00a7");

				if (this.reason != null)
				{
					// The reason is converted and stored back, so later kicks reuse the § form.
					this.reason = (this.reason.replaceAll("&", "\u00a7"));
				}
				event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, this.reason == null ? msg : msg + "\n" + this.reason);
			}
		}
	}

	/**
	 * Reused across commands; setLength(0) clears the previous reason first.
	 */
	StringBuilder builder = new StringBuilder();

	@Override
	public synchronized boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		if (command.getName().equalsIgnoreCase("maintenance"))
		{
			// Returning false makes Bukkit show the command's usage text.
			if ((!sender.hasPermission("maintenance")) && (!sender.isOp()))
			{
				return false;
			}
			// With two or more arguments, the words from args[1] on always replace the saved
			// reason, even when args[0] is neither true nor false. For example,
			// ["true","Update","soon"] gives "Update soon".
			if (args.length >= 2)	
				{
					// Join the remaining arguments into the reason text
					this.builder.setLength(0);
					for (int i = 1; i < args.length; i++)
					{
					// Only the last word gets no trailing space, so ["x","a","b"] builds "a b".
					if (i == args.length - 1)
					{
						this.builder.append(args[i]);
					}
					else
					this.builder.append(args[i] + " ");
					}
					this.reason = this.builder.toString();
					if (args[0].equalsIgnoreCase("true"))
					{
						this.maintenance = true;

						String msg = getConfig().getString("maintenance.aktiv");
						msg = msg.replaceAll("&", "\u00a7");
						sender.sendMessage(msg);

						// Players with kickall.ignore stay online.
						for (Player playerall : 								Bukkit.getOnlinePlayers())
							if (!playerall.hasPermission("kickall.ignore"))
							{
							String msg1 = getConfig().getString("maintenance.kick");
							msg1 = msg1.replaceAll("&", "\u00a7");
				
							if (this.reason != null)
							{
								this.reason = (this.reason.replaceAll("&", "\u00a7"));
							}
				
							playerall.kickPlayer(this.reason == null ? msg1 : msg1 + "\n" + this.reason);
							}
					}
					if (args[0].equalsIgnoreCase("false"))
					{
						this.maintenance = false;

						String msg = getConfig().getString("maintenance.inactiv");
						msg = msg.replaceAll("&", "\u00a7");
						sender.sendMessage(msg);
					}
					
					// This saves the builder text, which keeps the & codes even after the
					// in-memory reason was converted.
					getConfig().set("Maintenance.Reason", this.builder.toString());
					getConfig().set("Maintenance.Status", this.maintenance);
					saveConfig();
					
					return true;
				}
			
			// A single argument keeps the stored reason, but this kick message leaves it out.
			if (args.length == 1)
			{
				if (args[0].equalsIgnoreCase("true"))
				{
					this.maintenance = true;

					String msg = getConfig().getString("maintenance.aktiv");
					msg = msg.replaceAll("&", "\u00a7");
					sender.sendMessage(msg);

										for (Player playerall : 								Bukkit.getOnlinePlayers())
						if (!playerall.hasPermission("kickall.ignore"))
						{
							String msg1 = getConfig().getString("maintenance.kick");
							msg1 = msg1.replaceAll("&", "\u00a7");
							
							playerall.kickPlayer(msg1);
						}
				}

				if (args[0].equalsIgnoreCase("false"))
				{
					this.maintenance = false;

					String msg = getConfig().getString("maintenance.inactiv");
					msg = msg.replaceAll("&", "\u00a7");
					sender.sendMessage(msg);
				}
				
				// Only the status is saved here, and an argument other than true or false leaves
				// it unchanged.
				getConfig().set("Maintenance.Status", this.maintenance);
				saveConfig();
				return true;
			}
		}
		// Having no arguments also ends here.
		return false;
	}
}
