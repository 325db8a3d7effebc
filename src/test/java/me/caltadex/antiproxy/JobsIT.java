/*
 * Integration tests that run the packaged plug-in in a separate host JVM, type console lines into
 * it, and check what it prints and the files it leaves in the data folder. Most tests run twice
 * through @ValueSource, once per host main class, so the Bukkit and BungeeCord sides are held to
 * the same behaviour; the plain @Test methods cover where the two differ. Tests that start more
 * than one host give each host its own subfolder, so config and lists never carry over between
 * them. Lookups go to the lookup service that Host sets up from stubs/lookup-ranges.tsv.
 */
package me.caltadex.antiproxy;

import static me.caltadex.antiproxy.Host.BUKKIT;
import static me.caltadex.antiproxy.Host.BUNGEE;
import static me.caltadex.antiproxy.Host.assertPrinted;
import static me.caltadex.antiproxy.Host.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Each job through a stand-in host started on the packaged jar, with the lookup stand-in behind it.
 * Addresses: 192.0.2.5 VPN, 192.0.2.70 proxy, 192.0.2.130 Tor, 198.51.100.1 crawler,
 * 203.0.113.1 mobile (stubs/lookup-ranges.tsv); 8.8.x.x residential.
 */
class JobsIT {
	/**
	 * Expected texts are matched as printed, with their section-sign colour codes.
	 */
	static final String NO_PERMISSION = "§cYou do not have permission to do that.";
	static final String BLACKLISTED = "§cYour IP is blacklisted on this server.";

	/**
	 * JUnit gives each test invocation a new empty folder, so lists, config and logs start fresh
	 * every time.
	 */
	@TempDir
	Path dir;

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void enableWritesTheConfigAndBothLists(String main) throws Exception {
		// No settings are passed, so Host writes no config.yml, and the one read below must have
		// been created by the plug-in.
		Host host = new Host(main, dir);
		host.run();
		// The written config must equal the jar's config.yml text exactly.
		assertEquals(Host.resource("config.yml"), read(host.file("config.yml")));
		assertEquals("WhiteList: []\n", read(host.file("Whitelist.yml")));
		assertEquals("BlackList: []\n", read(host.file("Blacklist.yml")));
	}

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void whitelistedIpGetsInWithNoLookup(String main) throws Exception {
		// Only Wes's address is whitelisted; Nia's is not on either list, so only Nia's login
		// reaches the lookup.
		String printed = new Host(main, dir).run("ap whitelist add 192.0.2.70", "join Wes 192.0.2.70", "join Nia 8.8.4.4");
		// The empty key's lookup error shows only for the player who is not listed.
		assertPrinted(printed, "Wes joined", "No API key was given.", "Nia joined");
		// assertPrinted checks order only, so this check proves that nothing about the key was
		// printed before the whitelisted login.
		assertFalse(printed.substring(0, printed.indexOf("Wes joined")).contains("No API key"), printed);
	}

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void blacklistedIpIsRefused(String main) throws Exception {
		// The second join comes after the removal, with no reload, so the list edit must take
		// effect at once.
		String printed = new Host(main, dir).run("ap blacklist add 8.8.1.1", "join Ann 8.8.1.1", "ap blacklist remove 8.8.1.1", "join Ann 8.8.1.1");
		assertPrinted(printed, "Ann was refused (", BLACKLISTED, "Ann joined");
	}

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void lookupErrorsAreReportedAndThePlayerGetsIn(String main) throws Exception {
		// With the default config and its empty key, the lookup fails and reports it, yet the
		// login still goes through.
		String light = new Host(main, dir.resolve("light")).run("join Ann 192.0.2.70");
		assertPrinted(light, "No API key was given.", "The query was not checked.", "Ann joined");
		// With the full lookup switched on, the bracketed error list is printed instead, and Ann
		// still joins.
		String full = new Host(main, dir.resolve("full"), "UseLightweight: false").run("join Ann 192.0.2.70");
		assertPrinted(full, "[Invalid or unauthorized key.]", "Ann joined");
	}

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void fullLookupRefusesVpnProxyTorAndCrawlersWithPlaceholdersFilled(String main) throws Exception {
		// The message chains every placeholder with '|' so that each looked-up value can be
		// checked in the refusal text.
		String printed = new Host(main, dir, "APIKey: 'k1'", "UseLightweight: false",
				"PunishmentMessage: '{prefix}{isp}|{asn}|{country}|{region}|{city}|{lat},{lon}|{timezone}|{host}|{score}|{status}|{message}|{isvpn}{isproxy}{istor}{ismobile}{iscrawler}'")
				.run("join Vic 192.0.2.5", "join Pat 192.0.2.70", "join Tom 192.0.2.130", "join Cra 198.51.100.1", "join Mob 203.0.113.1", "join Res 8.8.4.4");
		// For Vic, {prefix} becomes §8[§9AntiProxy§8]§r, and the five flags in the order vpn,
		// proxy, tor, mobile, crawler read true,false,false,false,false; Mob, flagged only as
		// mobile, and Res are not refused.
		assertPrinted(printed,
				"Vic was refused (", "§8[§9AntiProxy§8]§rExample VPN B.V.|64496|NL|North Holland|Amsterdam|52.37,4.89|Europe/Amsterdam|192.0.2.5|60|true|Success|truefalsefalsefalsefalse)",
				"Pat was refused (", "Example Proxy Hosting|64497|US|Virginia|Ashburn|39.04,-77.49|America/New_York|192.0.2.70|80|true|Success|falsetruefalsefalsefalse)",
				"Tom was refused (", "|100|true|Success|falsefalsetruefalsefalse)",
				"Cra was refused (", "|40|true|Success|falsefalsefalsefalsetrue)",
				"Mob joined", "Res joined");
	}

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void refusalNotifiesHoldersOfTheNotifyPermissionAndIsLogged(String main) throws Exception {
		Host host = new Host(main, dir);
		// Admin is made op after joining, while Bob never is, so only Admin should be told about
		// Eve's refusal.
		String printed = host.run("join Admin 8.8.4.4", "op Admin", "join Bob 8.8.4.5", "ap blacklist add 8.8.1.1", "join Eve 8.8.1.1");
		assertPrinted(printed, "[to Admin] ", "§eEve tried to join with a potential proxied IP: 8.8.1.1", "Eve was refused (");
		// A non-op player must receive no notice at all.
		assertFalse(printed.contains("[to Bob]"), printed);
		File[] logs = host.file("logs").toFile().listFiles();
		// Only Eve's refusal is logged, so one dated file holding a single line is expected.
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("\\d{4}-\\d\\d-\\d\\d\\.log"), logs[0].getName());
		assertTrue(read(logs[0].toPath()).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d - Player: Eve UUID: \\S+ Has tried to login with a potential proxied IP of 8\\.8\\.1\\.1\n"),
				read(logs[0].toPath()));
	}

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void reloadUsesTheEditedSettings(String main) throws Exception {
		Host host = new Host(main, dir);
		// The settings are edited after the plug-in is enabled, so the first join still uses the
		// old messages and only "ap reload" picks up the new ones.
		String printed = host.run(() -> host.set("ReloadMessage: '&bReloaded again'", "BlackListPunishMessage: 'Go away'"),
				"ap blacklist add 8.8.1.1", "join Ann 8.8.1.1", "ap reload", "join Ann 8.8.1.1");
		// After the reload, the refusal carries the edited BlackListPunishMessage in place of the
		// default.
		assertPrinted(printed, BLACKLISTED, "[to console] ", "§bReloaded again", "Ann was refused (", "Go away)");
	}

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void listEditsAreSavedAndAnswered(String main) throws Exception {
		Host host = new Host(main, dir);
		// A repeated add, a repeated remove and removing an address that was never added each test
		// the answer for a no-op edit.
		String printed = host.run("ap whitelist add 1.1.1.1", "ap whitelist add 1.1.1.1", "ap blacklist add 2.2.2.2", "ap blacklist add 3.3.3.3",
				"ap get whitelist", "ap get blacklist", "ap blacklist remove 2.2.2.2", "ap blacklist remove 2.2.2.2", "ap whitelist remove 4.4.4.4");
		// Each listed address is coloured and followed by "§r, ", the last one included, which
		// gives the trailing ", ]".
		assertPrinted(printed, "§aIP added to the whitelist.", "§cThat IP is already in the list.", "§aIP added to the blacklist.", "§aIP added to the blacklist.",
				"§aWhitelisted IPs:", "[§a1.1.1.1§r, ]", "§cBlacklisted IPs:", "[§c2.2.2.2§r, §c3.3.3.3§r, ]",
				"§aIP removed from the blacklist.", "§cThat IP is not in the list.", "§cThat IP is not in the list.");
		assertEquals("WhiteList:\n- 1.1.1.1\n", read(host.file("Whitelist.yml")));
		assertEquals("BlackList:\n- 3.3.3.3\n", read(host.file("Blacklist.yml")));
	}

	@ParameterizedTest
	@ValueSource(strings = {BUKKIT, BUNGEE})
	void playersWithoutPermissionGetTheNoPermissionAnswer(String main) throws Exception {
		Host host = new Host(main, dir);
		// Both the /ap and /antiproxy labels are refused for a non-op; after "op Gus", the same
		// reload succeeds.
		String printed = host.run("join Gus 8.8.4.4", "Gus /ap reload", "Gus /ap get whitelist", "Gus /ap get blacklist",
				"Gus /ap whitelist add 1.1.1.1", "Gus /antiproxy blacklist add 1.1.1.1", "op Gus", "Gus /ap reload");
		assertPrinted(printed, NO_PERMISSION, NO_PERMISSION, NO_PERMISSION, NO_PERMISSION, NO_PERMISSION, "§aAntiProxy reloaded.");
		// The refused add commands must not have written to either list.
		assertEquals("WhiteList: []\n", read(host.file("Whitelist.yml")));
		assertEquals("BlackList: []\n", read(host.file("Blacklist.yml")));
	}

	@Test
	void bukkitBlacklistPunishesByKickBanOrIpBan() throws Exception {
		// The same lines drive all three hosts: Ann comes back from a new address after her IP
		// leaves the blacklist, and Bob then uses her old address.
		String[] lines = {"ap blacklist add 8.8.1.1", "join Ann 8.8.1.1", "ap blacklist remove 8.8.1.1", "join Ann 8.8.1.2", "join Bob 8.8.1.1"};
		String kick = new Host(BUKKIT, dir.resolve("kick"), "PunishmentType: kick").run(lines);
		assertPrinted(kick, "Ann was refused (KICK_OTHER: " + BLACKLISTED + ")", "Ann joined", "Bob joined");
		String ban = new Host(BUKKIT, dir.resolve("ban"), "PunishmentType: ban").run(lines);
		assertPrinted(ban, "Ann was refused (KICK_BANNED: " + BLACKLISTED + ")", "Ann was refused (banned: ", "Bob joined");
		String ipban = new Host(BUKKIT, dir.resolve("ipban"), "PunishmentType: ipban").run(lines);
		assertPrinted(ipban, "Ann was refused (KICK_BANNED: " + BLACKLISTED + ")", "Ann joined", "Bob was refused (IP banned: ");
	}

	@Test
	void bukkitLightweightLookupRefusesAProxyWithThePunishmentMessage() throws Exception {
		// The lightweight lookup refuses the proxy and VPN addresses with the punishment message
		// but lets the crawler in, unlike the full lookup.
		String printed = new Host(BUKKIT, dir, "APIKey: 'k1'").run("join Pat 192.0.2.70", "join Vic 192.0.2.5", "join Cra 198.51.100.1");
		assertPrinted(printed, "Pat was refused (KICK_OTHER: §cVPNs, proxies and Tor are not allowed on this server.)",
				"Vic was refused (KICK_OTHER: ", "Cra joined");
	}

	@Test
	void bungeeLightweightLookupCancelsAProxyWithTheBlacklistMessage() throws Exception {
		String printed = new Host(BUNGEE, dir, "APIKey: 'k1'").run("join Pat 192.0.2.70", "join Cra 198.51.100.1");
		// On BungeeCord the lightweight refusal carries the blacklist message, prefixed with §f.
		assertPrinted(printed, "Pat was refused (cancelled: §f" + BLACKLISTED + ")", "Cra joined");
	}

	@Test
	void anIpOnBothListsIsRefusedOnBukkitAndLetInOnBungee() throws Exception {
		String[] lines = {"ap whitelist add 8.8.1.1", "ap blacklist add 8.8.1.1", "join Ann 8.8.1.1"};
		assertPrinted(new Host(BUKKIT, dir.resolve("bukkit")).run(lines), "Ann was refused (KICK_OTHER: " + BLACKLISTED);
		assertPrinted(new Host(BUNGEE, dir.resolve("bungee")).run(lines), "Ann joined");
	}

	@Test
	void bukkitBlockListRefusesEachSwitchedOnCategoryAndLocalhost() throws Exception {
		// Online checks every login, listed or not; the whitelist keeps BukkitLoginListener out of it.
		// Localhost is switched on after the start, by a reload.
		Host host = new Host(BUKKIT, dir, "APIKey: 'k1'", "VPN: true", "Proxy: true", "Tor: true", "Mobile: true",
				"PunishmentMessage: '{type} {playerName} {ip} {org}'");
		String printed = host.run(() -> host.set("Localhost: true"), "ap whitelist add 192.0.2.5", "ap whitelist add 192.0.2.70", "ap whitelist add 192.0.2.130",
				"ap whitelist add 203.0.113.1", "ap whitelist add 198.51.100.1", "join Vic 192.0.2.5", "join Pat 192.0.2.70", "join Tom 192.0.2.130",
				"join Mob 203.0.113.1", "join Cra 198.51.100.1", "ap reload", "join Loc 127.0.0.1", "join Res 8.8.4.4");
		assertPrinted(printed, "Vic was refused (KICK_OTHER: VPN Vic 192.0.2.5 Example VPN B.V.)",
				"Pat was refused (KICK_OTHER: Proxy Pat 192.0.2.70 Example Proxy Hosting)",
				"Tom was refused (KICK_OTHER: Tor Tom 192.0.2.130 Example Tor Exit Relay)",
				"Mob was refused (KICK_OTHER: Mobile Mob 203.0.113.1 Example Mobile Telecom)",
				"Cra joined", "Loc was refused (KICK_OTHER: §cJoining from localhost is not allowed.)", "Res joined");
	}

	@Test
	void bukkitHelpListsTheCommandsToThoseAllowed() throws Exception {
		// The same help command is refused before "op Gus" and answered with the command list
		// after it.
		String printed = new Host(BUKKIT, dir).run("join Gus 8.8.4.4", "Gus /ap help", "op Gus", "Gus /ap help");
		assertPrinted(printed, "[to Gus] " + NO_PERMISSION, "[to Gus] §7Base Command can be /ap or /antiproxy", "/AntiProxy reload");
	}
}
