package me.caltadex.antiproxy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.LookupService;

/**
 * A stand-in host started on target/AntiProxy.jar as the README starts it: its own JVM, working in
 * a folder that holds plugins/, reaching the lookup stand-in through http.proxyHost/Port.
 */
final class Host {
	static final String BUKKIT = "standin.BukkitServer";
	static final String BUNGEE = "standin.BungeeProxy";
	private static int lookupPort;

	private final String main;
	private final Path dir;

	/** Installs the jar; given settings ("Key: value"), config.yml is written first with them. */
	Host(String main, Path dir, String... settings) throws IOException {
		this.main = main;
		this.dir = dir;
		Files.createDirectories(file(""));
		Files.copy(Paths.get("target/AntiProxy.jar"), dir.resolve("plugins/AntiProxy.jar"), StandardCopyOption.REPLACE_EXISTING);
		if (settings.length > 0) {
			set(settings);
		}
	}

	Path file(String name) {
		return dir.resolve("plugins/AntiProxy/" + name);
	}

	/** Rewrites each setting's line in config.yml (the jar's, until there is one in the data folder). */
	void set(String... settings) throws IOException {
		String config = Files.exists(file("config.yml")) ? read(file("config.yml")) : resource("config.yml");
		for (String setting : settings) {
			String key = setting.substring(0, setting.indexOf(':'));
			config = config.replaceAll("(?m)^(\\s*)" + Pattern.quote(key) + ":.*$", "$1" + Matcher.quoteReplacement(setting));
		}
		Files.write(file("config.yml"), config.getBytes(StandardCharsets.UTF_8));
	}

	String run(String... lines) throws Exception {
		return run(null, lines);
	}

	/** Starts the host, runs afterEnable once the plug-in is enabled, types the lines and stop; returns all it printed. */
	String run(Step afterEnable, String... lines) throws Exception {
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + lookupPort(), "-cp",
				Paths.get("target/AntiProxy-stubs.jar").toAbsolutePath() + File.pathSeparator + Paths.get("target/lib").toAbsolutePath() + File.separator + "*",
				main).directory(dir.toFile()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		StringBuilder printed = new StringBuilder();
		for (String line; (line = out.readLine()) != null;) {
			printed.append(line).append('\n');
			if (line.startsWith("Ready")) {
				break;
			}
		}
		if (afterEnable != null) {
			afterEnable.run();
		}
		try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line : lines) {
				in.write(line + "\n");
			}
			in.write("stop\n");
		}
		for (String line; (line = out.readLine()) != null;) {
			printed.append(line).append('\n');
		}
		process.waitFor();
		return printed.toString();
	}

	interface Step {
		void run() throws IOException;
	}

	private static synchronized int lookupPort() throws IOException {
		if (lookupPort == 0) {
			LookupService lookup = new LookupService(0, Paths.get("stubs/lookup-ranges.tsv"));
			Thread thread = new Thread(lookup::serve);
			thread.setDaemon(true);
			thread.start();
			lookupPort = lookup.getPort();
		}
		return lookupPort;
	}

	static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	static String resource(String name) throws IOException {
		try (InputStream in = Host.class.getResourceAsStream("/" + name); Scanner scanner = new Scanner(in, "UTF-8")) {
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** Each expected text is printed, in this order. */
	static void assertPrinted(String printed, String... expected) {
		int from = 0;
		for (String text : expected) {
			int at = printed.indexOf(text, from);
			assertTrue(at >= 0, "expected, after what came before it: " + text + "\n--- printed:\n" + printed);
			from = at + text.length();
		}
	}
}
