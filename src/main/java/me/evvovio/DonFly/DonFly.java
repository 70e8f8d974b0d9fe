/*
 * Greets each joining player and lets players toggle flight with the donfly command. Enabling
 * registers this same object as its own listener, so the join handler runs only after onEnable.
 * The command handler accepts only player senders. With no arguments it flips the sender's own
 * flight flag; with one argument it flips a named online player's flag, each case under its own
 * permission node.
 */
package me.evvovio.DonFly;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class DonFly extends JavaPlugin implements Listener {
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event){
		Player player = event.getPlayer();
		player.sendMessage(ChatColor.GOLD + "Running DonFly. Developed By Mapleton");
	}
	
    @Override
    public void onEnable() {
     System.out.println("DonFly Has Been Enabled! Developed By quietfox42 (mapleton)");
     // Registering this instance is what makes onPlayerJoin fire; without it the join greeting is
     // never sent.
     getServer().getPluginManager().registerEvents(this, this);
  }
    
    @Override
       public void onDisable() {
    	 System.out.println("DonFly Disabled!");
     }
    
        /**
         * Always returns true, so Bukkit never prints the command's usage text; two or more
         * arguments, or another command name, end here with no message.
         */
        public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
        	if(sender instanceof Player) {	
            if(cmd.getName().equalsIgnoreCase("donfly")) {
                Player player = (Player)sender;
            if (args.length == 0 ) {
            	if(sender.hasPermission("donfly.use")) {                	
                        // Flight is toggled from its current state: allowed becomes disallowed and
                        // the reverse.
                        if(!player.getAllowFlight()) {
                        	player.sendMessage(ChatColor.GOLD + "[DonFly] DonFly Has Been Turned On! ");
                         player.setAllowFlight(true);
                        }
                        else {
                       	 sender.sendMessage(ChatColor.DARK_RED + "[DonFly] DonFly Has Benn Turned Off! ");
                         player.setAllowFlight(false);
                        } 
            	}
            	else
            	sender.sendMessage(ChatColor.RED + "[DonFly] Im Sorry, But It Seems That You Cant Use This Command! ");
            }
            // A separate check from the zero-argument case, since both can never hold at once.
            if (args.length == 1) {
            	if(sender.hasPermission("donfly.set.fly")){
            		// Looks up online players only, so null here means no online match for the
            		// given name.
            		Player player2 = Bukkit.getPlayer(args[0]);
            		if (player2 == null){
            			sender.sendMessage(ChatColor.RED + "[DonFly] This Player Is Offline ");
            			return true;
            		}
                    if(!player2.getAllowFlight()) {
                    	sender.sendMessage(ChatColor.GOLD + "[DonFly] Has Been Turned On For " + player2.getName());
                    	player2.setAllowFlight(true);
                    	// The target is told the sender's name, not their own: when A runs
                    	// "/donfly B", B sees "Has Been Turned On For A".
                    	player2.sendMessage(ChatColor.GOLD + "[DonFly] Has Been Turned On For " + player.getName());
                    }
                    else {
                   	 sender.sendMessage(ChatColor.DARK_RED + "[DonFly] Has Been Turned Off For " + player2.getName());
                     player2.setAllowFlight(false);
                     player2.sendMessage(ChatColor.DARK_RED + "[DonFly] Has Been Turned Off For " + player.getName());
                    }
                }
            		else
            			sender.sendMessage(ChatColor.RED + "No permissions");
            	}
            
            }
            }
            else {
            	sender.sendMessage(ChatColor.RED + "You must be an user!");
            }
            return true;
        }
}
