/*
 * Holds the local installation setup as a lazily made singleton. Every value is read from Settings
 * on each call, so a setting changed while the program runs takes effect at the next read.
 * initialize and disconnect both run EBConnect.initialize.
 */
package com.dx.ebillett.models;

import com.dx.common.Settings;
import com.dx.net.EBConnect;

/**
 * The installation's local setup: where its database is (settings db_host, db_port, db_schema,
 * db_user, db_password, as read by EBConnect) and its display limits. initialize points Database
 * at that database; programs call it first.
 */
public class Setup
{
	private static Setup instance;

	private Setup()
	{
	}

	public static void initialize()
	{
		EBConnect.initialize();
		// Creates the singleton so later getInstance calls find it ready.
		getInstance();
	}

	public static synchronized Setup getInstance()
	{
		if (instance == null)
			instance = new Setup();
		return instance;
	}

	/**
	 * At logout: drops the open database connections. Database opens new ones on first use, so
	 * the next login starts on fresh sessions.
	 */
	public static void disconnect()
	{
		EBConnect.initialize();
	}

	public String getDbHost()
	{
		return Settings.getInstance().getValue("db_host");
	}

	public String getDbSchema()
	{
		return Settings.getInstance().getValue("db_schema");
	}

	/** A show with at most this percentage of its tickets left is shown as "few left". */
	public int getPercentage()
	{
		// Read at every call; 20 when the setting is absent.
		return Settings.getInstance().getValueAsInteger("percentage", 20);
	}
}
