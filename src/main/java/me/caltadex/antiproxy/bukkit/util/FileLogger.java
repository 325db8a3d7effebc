package me.caltadex.antiproxy.bukkit.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.caltadex.antiproxy.main.Main;

/**
 * Bukkit twin of bungeecord/util/FileLogger: appends one dated line per message to
 * logs/yyyy-MM-dd.log in the data folder, so a new file starts after midnight.
 */
public class FileLogger {

	Main main;

	public FileLogger(Main main)
	{
		this.main = main;
	}

	public void formatMessage(String msg)
	{
		Date now = new Date();
		File logdir = new File(main.getDataFolder(), "logs");
		logdir.mkdirs();
		String finalMessage = new SimpleDateFormat("MM/dd HH:mm:ss").format(now) + " - " + msg + "\n";
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(logdir, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log"), true))) {
			bw.append(finalMessage);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
