/*
 * Runs the maintenance plug-in inside the stub server: run pipes console lines through System.in
 * into Bukkit.main in a temporary folder and returns the printed text, which each test compares,
 * sometimes alongside the config.yml under plugins/Wartungmodus001. Bukkit.main rebuilds its
 * players, whitelist and listeners on every call, but the folder lasts for the whole test, so a
 * second run is a restart that reads the saved config.
 */
package de.jalvitix.wartungmodus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	static final String KICK = "§cThe server is under maintenance";
	static final String ON = "CONSOLE: §6[Maintenance] §aEnabled\n";
	static final String OFF = "CONSOLE: §6[Maintenance] §cDisabled\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One call is one whole server session that ends with the input; System.out is restored in
	 * finally so a failed run cannot hide later output.
	 */
	private String run(InputStream lines) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn(lines);
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Bukkit.main(new String[] { folder.getRoot().getPath() });
		} finally {
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}

	private static InputStream lines(String... lines) {
		return new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(UTF_8));
	}

	private Path config() {
		return folder.getRoot().toPath().resolve("plugins/Wartungmodus001/config.yml");
	}

	@Test
	public void enableWritesConfigAndRestartKeepsStatusAndReason() throws Exception {
		run(lines("maintenance true Disk swap"));
		assertTrue(Files.readString(config()).startsWith("prefix: '&6[Maintenance]'\n"));
		// The second run is a restart: the saved status and reason refuse Alex, with the reason on
		// its own line after §e.
		assertEquals("Alex was refused: " + KICK + "\n§eDisk swap\n", run(lines("join Alex")));
	}

	@Test
	public void duringMaintenanceWhitelistedNamesInAnyCaseAndOperatorsJoinAndOperatorsGetWhitelisted() throws Exception {
		// Alex, online before maintenance, is kicked; "join steve" passes because players are
		// keyed by lower-case name; Olli passes as an operator and is told he is whitelisted; Alex
		// is then refused with an empty reason, just §e.
		assertEquals("Alex joined\n" + ON + "Alex was kicked: " + KICK + "\nSteve joined\nOlli joined\nOlli: §aYou are whitelisted\n"
				+ "Alex was refused: " + KICK + "\n§e\n",
				run(lines("join Alex", "maintenance true", "whitelist add Steve", "op Olli", "join steve", "join Olli", "join Alex")));
	}

	@Test
	public void pingShowsFullServerWithKickText() throws Exception {
		// The MOTD becomes the kick text, and the server reports 0 slots.
		assertTrue(run(lines("maintenance true", "ping")).endsWith("MOTD: " + KICK + ", max players: 0\n"));
	}

	@Test
	public void commandShowsHelpAndTurnsMaintenanceOffAndOn() throws Exception {
		String out = run(lines("maintenance", "maintenance false", "join Alex", "maintenance true"));
		assertTrue(out.startsWith("CONSOLE: §7------------------------------§6Maintenance"));
		assertTrue(out.endsWith(OFF + "Alex joined\n" + ON + "Alex was kicked: " + KICK + "\n"));
		assertTrue(Files.readString(config()).contains("status: true"));
	}

	@Test
	public void commandWithWordsSetsSavedReasonThatItsKickShows() throws Exception {
		assertEquals("Alex joined\n" + ON + "Alex was kicked: " + KICK + "\nDisk §aswap\n" + OFF + "Alex joined\n",
				run(lines("join Alex", "maintenance true Disk &aswap", "maintenance false Back soon", "join Alex")));
		assertTrue(Files.readString(config()).endsWith("status: false\nreason: Back soon\n"));
	}

	@Test
	public void reloadReadsEditedConfig() throws Exception {
		InputStream edit = new InputStream() {
			// Reading this stream rewrites the saved message and then reports end of stream, so
			// the reader moves on to the reload lines; the test relies on the first line having
			// written config.yml by then.
			public int read() throws IOException {
				Files.writeString(config(), Files.readString(config()).replace("under maintenance", "closed"));
				return -1;
			}
		};
		String out = run(new SequenceInputStream(lines("maintenance true"), new SequenceInputStream(edit, lines("maintenance reload", "ping"))));
		assertTrue(out.endsWith("MOTD: §cThe server is closed, max players: 0\n"));
	}

	@Test
	public void nonOperatorGetsUsageAndNothingChanges() throws Exception {
		// Alex is no operator, so the command returns false and the usage is printed; Bob still
		// joins because nothing changed.
		assertEquals("Alex joined\nAlex: /maintenance <true|false|reload> [reason]\nBob joined\n",
				run(lines("join Alex", "as Alex maintenance true", "join Bob")));
	}
}
