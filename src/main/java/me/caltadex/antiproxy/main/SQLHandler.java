/*
 * Creates the plugin's MySQL table for storing looked-up proxy IPs. The constructor reads
 * connection settings from the Local section of config and builds the MySQL helper. makeData then
 * opens a connection, creates the table if absent, sends a message to the console and closes
 * the connection.
 */
package me.caltadex.antiproxy.main;

import com.huskehhh.mysql.mysql.MySQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.ChatColor;

public class SQLHandler {

	Main main;

	public SQLHandler(Main plugin) {
		this.main = plugin;
		// Read config only after main is set
		user = main.getConfig().getString("Local.SqlUser");
		database = main.getConfig().getString("Local.SqlDatabase");
		password = main.getConfig().getString("Local.SqlPassword");
		port = main.getConfig().getString("Local.SqlPort");
		hostname = main.getConfig().getString("Local.SqlIP");
		mySql = new MySQL(hostname, port, database, user, password);
	}


	private String user;
	private String database;
	private String password;
	private String port;
	private String hostname;
	public MySQL mySql;
	public Connection c = null;

	/**
	 * Makes the Proxy Data Table.
	 */
	public void makeData() {
		try {
			c = mySql.openConnection();
			Statement statement = c.createStatement();
			// IF NOT EXISTS lets this run on every call without error; ID auto-increments while
			// every other column is required text.
			String create = "CREATE TABLE IF NOT EXISTS `proxyips` ( `ID` BIGINT NULL DEFAULT NULL AUTO_INCREMENT , `IP` TEXT NOT NULL , `country` TEXT NOT NULL , `countryCode` TEXT NOT NULL , `region` TEXT NOT NULL , `regionName` TEXT NOT NULL , `city` TEXT NOT NULL , `zip` TEXT NOT NULL , `lat` TEXT NOT NULL , `lon` TEXT NOT NULL , `timezone` TEXT NOT NULL , `isp` TEXT NOT NULL , `org` TEXT NOT NULL , `asn` TEXT NOT NULL , UNIQUE `ID` (`ID`)) ENGINE = InnoDB";
			statement.executeUpdate(create);
			main.getServer().getConsoleSender().sendMessage(ChatColor.DARK_GREEN + main.prefix + "SQLDatabase Created");
			c.close();


		} catch (SQLException ex) {
			// SQL errors and a missing driver class are only printed, and the method returns
			// normally.
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}
}
