/*
 * Application values built from a program name and an executable. The title and the login
 * permission are read from Connection and CashRegisterManager each time they are asked for, so
 * they follow the current login state.
 */
package com.dx.ebillett.gui;

import com.dx.common.ApplicationValues;
import com.dx.common.Util;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.CashRegister;

/**
 * The application values of the eBillett programs (box office, Backend, eGavebillett, server).
 */
public class EbillettApplicationValues extends ApplicationValues
{
	private final String applicationName;
	private final String executable;

	public EbillettApplicationValues(String applicationName, String executable)
	{
		this.applicationName = applicationName;
		this.executable = executable;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	/** The name, then the logged-in partner and the cash register of this machine. */
	public String getTitle()
	{
		StringBuilder title = new StringBuilder(applicationName);
		Connection connection = Connection.getInstance();
		// The partner is added only while connected and a partner is known; otherwise the title is
		// just the name, plus the register when one is set. Example: name A, partner P and
		// register R give "A - P - R".
		if (connection.isConnected() && connection.getPartner() != null)
			title.append(" - ").append(connection.getPartner().getPartnerDescription());
		CashRegister register = CashRegisterManager.getInstance().getCashRegister();
		if (register != null)
			title.append(" - ").append(register.getName());
		return title.toString();
	}

	public String getExecutable()
	{
		return executable;
	}

	/** The program's directory on the update server, its name in lower case ("ebillett"). */
	public String getApplicationDirectory()
	{
		return applicationName.toLowerCase();
	}

	/** Only users with eBillett access (ixusers.ebillett) may log in. */
	public boolean canLogin()
	{
		AccessToken token = Connection.getInstance().getAccessToken();
		// A missing token counts as no access.
		return token != null && token.isEbillett();
	}

	/** Installed programs fetch their patches; a development run does not. */
	public boolean shouldPatch()
	{
		return !Util.isDevel();
	}
}
