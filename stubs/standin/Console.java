/*
 * The console both host stand-ins (standin.BukkitServer, standin.BungeeProxy) read, a line at a time:
 *   join NAME IP       NAME joins from IP; prints whether NAME got in or was refused, and why
 *   op NAME            the online player NAME holds every permission from now on
 *   NAME /COMMAND ...  the online player NAME types /COMMAND ...
 *   stop               disables the plug-ins and ends
 *   any other line     a command typed at the console, which holds every permission
 * Everything sent to a player or the console is printed as "[to NAME] text", log lines as
 * "[LEVEL] text".
 */
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

interface Console {
	void join(String name, String ip) throws Exception;

	void op(String name);

	boolean isOnline(String name);

	/** A command line without its leading '/', typed by the online player NAME, or by the console when NAME is null. */
	void command(String name, String line);

	void stop();

	default void run() throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		System.out.println("Ready: join NAME IP, op NAME, NAME /COMMAND, a console command, or stop");
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			try {
				if (words[0].isEmpty()) {
					continue;
				} else if (words[0].equals("join") && words.length == 3) {
					join(words[1], words[2]);
				} else if (words[0].equals("op") && words.length == 2) {
					op(words[1]);
				} else if (words.length > 1 && words[1].startsWith("/") && isOnline(words[0])) {
					command(words[0], line.trim().substring(words[0].length()).trim().substring(1));
				} else {
					command(null, line.trim());
				}
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
		}
		stop();
	}

	static void print(String to, String text) {
		System.out.println("[to " + to + "] " + text);
	}

	/** A logger that prints each record, with its stack trace, to standard output. */
	static Logger logger(String name) {
		Logger logger = Logger.getLogger(name);
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + new java.util.logging.SimpleFormatter().formatMessage(record));
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(System.out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return logger;
	}
}
