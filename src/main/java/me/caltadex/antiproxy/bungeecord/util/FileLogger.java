/*
 * Appends lines to the daily log file that main.cf.getPluginLog() returns; formatMessage prefixes
 * a timestamp and adds a newline, then passes the text to addMessage.
 */
package me.caltadex.antiproxy.bungeecord.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.caltadex.antiproxy.bungeecord.main.Main;

public class FileLogger {
	
	Main main;

	public FileLogger(Main main)
	{
		this.main = main;
	}
	
	public void addMessage(String message)
	{
		try {
			// The file is opened in append mode and closed on each call, so every message is
			// written out at once.
			BufferedWriter bw = new BufferedWriter(new FileWriter(main.cf.getPluginLog(), true));
			bw.append(message);

			bw.close();
		} catch (IOException e) {

			e.printStackTrace();

		}
	}
	
	public void formatMessage(String msg)
	{
		DateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
		String date = dateFormat.format(new Date());
		// For example, "joined" becomes "MM/dd HH:mm:ss - joined" plus a newline; the year appears
		// only in the file name.
		String finalMessage = date + " - " + msg + "\n";
		
		addMessage(finalMessage);
	}
}
