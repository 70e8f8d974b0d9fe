/*
 * Tests a flight-toggle plugin by packing its compiled plugin.yml and main class into a temporary
 * jar, then loading and enabling it through a real SimplePluginManager on a mocked Server.
 * Commands go through a real SimpleCommandMap. The static server, manager, command map and plugin
 * are set up once in load, before any test, and every test shares the one enabled plugin.
 */
package me.evvovio.DonFly;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.*;
import java.nio.file.*;
import java.util.jar.JarOutputStream;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** DonFly loaded from a jar and run through Bukkit's own plugin manager and command map, as in the server. */
public class DonFlyTest {
	@ClassRule public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * RETURNS_MOCKS makes unstubbed server calls return mocks instead of null, so the manager and
	 * loader can run against it.
	 */
	static Server server = mock(Server.class, RETURNS_MOCKS);
	static SimpleCommandMap commands = new SimpleCommandMap(server);
	/**
	 * The manager registers the plugin's commands into this map, so dispatch reaches the plugin.
	 */
	static SimplePluginManager manager = new SimplePluginManager(server, commands);
	static Plugin plugin;

	@BeforeClass public static void load() throws Exception {
		when(server.getLogger()).thenReturn(Logger.getLogger("server"));
		when(server.getPluginManager()).thenReturn(manager);
		// Stubbed to null explicitly, because RETURNS_MOCKS would otherwise hand back a mock
		// player and the offline case could not happen.
		when(server.getPlayer("Nobody")).thenReturn(null);
		Bukkit.setServer(server);
		// Without a registered loader, loadPlugin cannot recognise the jar.
		manager.registerInterface(JavaPluginLoader.class);
		File jar = folder.newFile("DonFly.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// Only these two entries are copied from target/classes, so the classes must be
			// compiled before the test runs.
			for (String name : new String[] {"plugin.yml", "me/evvovio/DonFly/DonFly.class"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(Files.readAllBytes(Paths.get("target/classes", name)));
			}
		}
		manager.enablePlugin(plugin = manager.loadPlugin(jar));
	}

	/**
	 * Only the given permission is granted, and the mock answers false for any other.
	 */
	static Player player(String name, String permission) {
		Player player = mock(Player.class);
		when(player.getName()).thenReturn(name);
		when(player.hasPermission(permission)).thenReturn(true);
		return player;
	}

	@Test public void logsWhenDisabledAndEnabled() {
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		manager.disablePlugin(plugin);
		manager.enablePlugin(plugin);
		System.setOut(console);
		assertEquals(String.format("DonFly Disabled!%nDonFly Has Been Enabled! Developed By quietfox42 (mapleton)%n"), log.toString());
	}

	@Test public void greetsJoiningPlayer() {
		Player player = mock(Player.class);
		manager.callEvent(new PlayerJoinEvent(player, "joined"));
		verify(player).sendMessage(ChatColor.GOLD + "Running DonFly. Developed By Mapleton");
	}

	@Test public void togglesOwnFlight() {
		Player player = player("Alex", "donfly.use");
		// Consecutive answers make the first dispatch turn flight on and the second turn it off.
		when(player.getAllowFlight()).thenReturn(false, true);
		commands.dispatch(player, "donfly");
		verify(player).setAllowFlight(true);
		verify(player).sendMessage(anyString());
		commands.dispatch(player, "donfly");
		verify(player).setAllowFlight(false);

		// This player holds donfly.set.fly but not donfly.use, so a bare command must not toggle.
		Player other = player("Steve", "donfly.set.fly");
		commands.dispatch(other, "donfly");
		verify(other, never()).setAllowFlight(anyBoolean());
	}

	@Test public void togglesAnotherPlayersFlight() {
		// The empty permission leaves the target without donfly.set.fly, which the last dispatch
		// relies on.
		Player sender = player("Alex", "donfly.set.fly"), target = player("Steve", "");
		when(server.getPlayer("Steve")).thenReturn(target);
		commands.dispatch(sender, "donfly Steve");
		verify(target).setAllowFlight(true);
		verify(sender).sendMessage(ChatColor.GOLD + "[DonFly] Has Been Turned On For Steve");
		verify(target).sendMessage(ChatColor.GOLD + "[DonFly] Has Been Turned On For Alex");

		commands.dispatch(sender, "donfly Nobody");
		// The expected text keeps its trailing space, since the match is exact.
		verify(sender).sendMessage(ChatColor.RED + "[DonFly] This Player Is Offline ");
		commands.dispatch(target, "donfly Alex");
		verify(target).sendMessage(ChatColor.RED + "No permissions");
	}

	@Test public void tellsConsoleItMustBeAPlayer() {
		CommandSender console = mock(ConsoleCommandSender.class);
		commands.dispatch(console, "donfly");
		verify(console).sendMessage(ChatColor.RED + "You must be an user!");
	}
}
