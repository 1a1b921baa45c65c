/*
 * Uses the same harness against plugins/Wartungmodus002: console lines go to Bukkit.main through
 * System.in, and the printed text and config.yml are checked. In this plug-in only operators get
 * in during maintenance, the messages live in the config, and a reason follows the kick text on
 * its own line.
 */
package de.jalvitix.wartungmodus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	static final String KICK = "§4Server Currently under Maintenance";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String run(String... lines) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(UTF_8)));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Bukkit.main(new String[] { folder.getRoot().getPath() });
		} finally {
			System.setOut(console);
		}
		return out.toString("UTF-8");
	}

	private Path config() {
		return folder.getRoot().toPath().resolve("plugins/Wartungmodus002/config.yml");
	}

	@Test
	public void enableWritesConfigKeepsEditedMessagesAndRestoresStatusAndReason() throws Exception {
		run("maintenance true Update soon");
		String text = Files.readString(config());
		// The header is written as "# " comment lines, the first two of them empty.
		assertTrue(text.startsWith("# \n# \n# Plugin by ExampleAuthor\n") && text.contains("maintenance:\n  aktiv: '&aMaintenance Mode Activated'\n"));
		// Editing the join message on disk changes the refusal on the next start, so the message
		// is read from the file.
		Files.writeString(config(), text.replace("join: '&4Server Currently under Maintenance'", "join: '&4Back at six'"));
		assertEquals("Alex was refused: §4Back at six\nUpdate soon\n", run("join Alex"));
	}

	@Test
	public void loginGateLetsOnlyOperatorsInDuringMaintenance() throws Exception {
		assertEquals("Alex joined\nCONSOLE: §aMaintenance Mode Activated\nAlex was kicked: " + KICK + "\nOlli joined\nAlex was refused: " + KICK + "\n",
				run("join Alex", "maintenance true", "op Olli", "join Olli", "join Alex"));
	}

	@Test
	public void commandTurnsMaintenanceOnAndOffAndKicksAllButOperatorsWithTheReasonItSets() throws Exception {
		// Olli, an operator, survives each kick; the first enable has no reason yet, so no reason
		// line follows; the reason given with false is replaced by the later one, which config.yml
		// keeps.
		assertEquals("Olli joined\nAlex joined\nCONSOLE: §aMaintenance Mode Activated\nAlex was kicked: " + KICK + "\n"
				+ "CONSOLE: §4Maintenance Mode Deactivated\nAlex joined\nCONSOLE: §aMaintenance Mode Activated\nAlex was kicked: " + KICK + "\nBack at six\n",
				run("op Olli", "join Olli", "join Alex", "maintenance true", "maintenance false Update soon", "join Alex", "maintenance true Back at six"));
		assertTrue(Files.readString(config()).contains("Reason: Back at six\n"));
	}

	@Test
	public void nonOperatorOrNoArgumentsGetsUsage() throws Exception {
		// Both a non-operator and the console with no arguments get the usage line.
		assertEquals("Alex joined\nAlex: /maintenance <true|false> [reason]\nCONSOLE: /maintenance <true|false> [reason]\n",
				run("join Alex", "as Alex maintenance true", "maintenance"));
	}
}
