package com.dx.net;

import com.dx.common.Settings;
import com.dx.db.Database;

/**
 * Points Database at the suite's MySQL/MariaDB database named by the settings db_host, db_port,
 * db_schema, db_user and db_password. Every program calls initialize first.
 */
public class EBConnect {

	public static final String DRIVER = "com.mysql.jdbc.Driver";

	public static void initialize() {
		Settings settings = Settings.getInstance();
		// zeroDateTimeBehavior=convertToNull makes the driver return null for zero dates instead
		// of failing.
		String url = String.format("jdbc:mysql://%s:%s/%s?dontTrackOpenResources=false&zeroDateTimeBehavior=convertToNull",
				settings.getValue("db_host"), settings.getValue("db_port", "3306"), settings.getValue("db_schema"));
		Database.initialize(DRIVER, url, settings.getValue("db_user"), settings.getValue("db_password", ""));
	}
}
