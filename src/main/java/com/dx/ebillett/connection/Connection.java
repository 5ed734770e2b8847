/*
 * Process-wide singleton that performs the login, holds the session (access token, partner,
 * profile, settlement condition) and drives connect and disconnect of the registered listeners.
 * login looks up the user and checks its login level, then loads the partner data and marks the
 * session connected. After that it calls connect on every ConnectionListener in registration
 * order, and it undoes the listeners already connected if one fails. disconnect runs listener
 * teardown off the Swing thread, releases the database watches, clears the token and then notifies
 * the DisconnectedListeners. setApplicationValues has to be called before login, because login
 * reads canLogin and the application name from those values.
 */
package com.dx.ebillett.connection;

import com.dx.common.ApplicationValues;
import com.dx.common.BCrypt;
import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.PartnerProfile;
import com.dx.ebillett.models.SettlementCondition;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.User;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.update.PatchException;
import com.dx.ebillett.version.Version;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Connection implements DataObjectContainer
{
	private static Connection instance = null;
	
	private ArrayList<ConnectionListener> listeners;
	private AccessToken accessToken;
	private boolean connected;
	private Partner partner;
	/**
	 * This is the highest authorization number allowed to log in, and lower numbers carry more
	 * rights. With the default of 9, a user at level 3 may log in and a user at level 10 is
	 * rejected.
	 */
	private int loginAuthorizationLevel;
	private PartnerProfile profile;
	private ArrayList<DisconnectedListener> disconnectListeners = new ArrayList<DisconnectedListener>();
	/**
	 * Set while a login is in progress so that a second login call backs off instead of running in
	 * parallel.
	 */
	private boolean connecting = false;
	private ApplicationValues applicationValues;
	private SettlementCondition settlementCondition;
	
	private Connection()
	{
		listeners = new ArrayList<ConnectionListener>();
		connected = false;
		loginAuthorizationLevel = 9;
	}
	
	public static Connection getInstance()
	{
		if (instance == null)
			instance = new Connection();
		return instance;
	}
	
	public ApplicationValues getApplicationValues()
	{
		return applicationValues;
	}
	
	public void setApplicationValues(ApplicationValues applicationValues)
	{
		this.applicationValues = applicationValues;
		applicationValues.setInstance(applicationValues);
		Logger.log(Logger.LogType.INFO, 
			String.format("Starter %s (%s, %s)", 
			applicationValues.getApplicationName(), 
			Version.getInstance().getVersionString(), 
			Version.getInstance().getFormattedDate()));
	}
	
	public void setLoginAuthorizationLevel(int newLevel)
	{
		this.loginAuthorizationLevel = newLevel;
	}
	
	public void addConnectionListener(ConnectionListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}
	
	public void removeConnectionListener(ConnectionListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	
	public Partner getPartner()
	{
		return partner;
	}
	
	public SettlementCondition getSettlementCondition()
	{
		return settlementCondition;
	}
	
	public AccessToken login(String username, String password) 
		throws ConnectionException
	{
		long start = System.currentTimeMillis();
		// The check and the set happen under one lock, so only one login proceeds. A call made
		// while already connected or connecting returns null instead of throwing.
		synchronized (this)
		{
			if (connected || connecting)
				return null;
			connecting = true;
		}
		try
		{
			// Sørg for at proxy er konfigurert
			String proxyStr = Settings.getInstance().getValue("proxy");
			IOUtil.configureProxy(proxyStr);
			LoadingPage.getInstance().showLoading("Kobler til");
			// The token is created before the user lookup because tryLoginEbillett passes it as
			// the container that will receive change notifications for the loaded user.
			accessToken = new AccessToken();
			
			User user = null;
			user = tryLoginEbillett(username, password);
			accessToken.load(user);
			// Sjekk at brukeren har rettigheter til å logge inn
			if (accessToken.getAuthorizationLevel() > loginAuthorizationLevel
				|| !applicationValues.canLogin())
				throw new ConnectionException(username + " har ikke rettigheter til å logge inn");
			// Hent ut partner det tilhører
			LoadingPage.getInstance().setText("Henter partnere");
			
			List<Partner> partners = DataObject.load(Partner.class, this, 
					"select * from ixpartner where partner_id = ?", user.getPartnerID());
			if (partners.isEmpty())
				throw new ConnectionException("Kunne ikke finne partner for bruker " + username);
			partner = partners.get(0);
			
			// Reads the same ixpartner row that was just found, mapped as a PartnerProfile, so
			// get(0) is expected to have a row.
			profile = DataObject.load(PartnerProfile.class, 
					"select * from ixpartner where partner_id = ?", partner.getPartnerID()).get(0);
			
			List<SettlementCondition> settlementConditions = DataObject.load(SettlementCondition.class, 
					"SELECT * FROM settlement_condition WHERE partner_id = ? AND type = 'culture' AND valid_from < NOW() ORDER BY id DESC LIMIT 1", partner.getPartnerID());
			// When no culture settlement condition is valid yet, a SettlementCondition built with
			// 3 is used instead. ORDER BY id DESC LIMIT 1 picks the newest valid row.
			if (settlementConditions == null || settlementConditions.size() == 0)
				settlementCondition = new SettlementCondition(3);
			else
				settlementCondition = settlementConditions.get(0);
			// Set before the login log insert and fireConnected, so listeners see an open session
			// while they connect.
			connected = true;
			// Actions that ask a right (GenericAction) follow the signed-in user's level.
			GenericAction.setUserAuthorizationLevel(() -> { AccessToken t = accessToken; return connected && t != null ? t.getAuthorizationLevel() : Integer.MAX_VALUE; });
			Database.execute("insert into user_login_log (p_id, user_id, username, ip_adress, dato, tid, status, applikasjon_beskrivelse) values (?, ?, ?, ?, date(now()), time(now()), 'ok', ?)", partner.getPartnerID(), user.getBrukerID(), username, "", ApplicationValues.getInstance().getApplicationName());
			// Koble til alle lyttere
			fireConnected();
			// Initialisere printere
			PrinterManager.initialize();
		} catch (SQLException e)
		{
			try
			{
				// A successful ping means the network is up, so the database failure is blamed on
				// blocked database access. If the ping throws IOException, the message blames the
				// network connection instead.
				Util.ping("network-check.example");
				throw new ConnectionException("Kunne ikke koble til: Sjekk nettverkstilkobling og at det er åpnet for databasetilkobling ut.", e);
			} catch (IOException e1) 
			{
				throw new ConnectionException("Kunne ikke koble til: Sjekk at netttilkoblingen er OK", e);
			}
		} catch (PatchException e)
		{
			throw new ConnectionException("Kunne ikke laste ned oppdatering: " + e.getMessage(), e);
		} catch (ConnectionException e)
		{
			e.printStackTrace();
			connected = false;
			throw e;
		} catch (Exception e)
		{
			e.printStackTrace();
			connected = false;
			throw new ConnectionException(e.getMessage(), e);
		}
		finally
		{
			// Always closes the loading page and clears connecting, on success and on every
			// failure path, so that a later login can be attempted.
			LoadingPage.getInstance().dispose();
			connecting = false;
		}
		System.out.println(String.format("Spent %dms login in", 
				System.currentTimeMillis() - start));
		return accessToken;
	}
	
	private User tryLoginEbillett(String username, String password) 
			throws DatabaseException, IOException, ConnectionException
	{
		// The first pass accepts only rows whose stored value starts with $2a$ or $2y$ and checks
		// them with BCrypt in Java. Any other row is left for the second query.
		List<User> users = DataObject.load(User.class, accessToken, 			
			"select * from ixusers where username=? and (inaktiv is null or not inaktiv)",username);

		for (int i = 0; i < users.size(); i++)
		{
			User user = users.get(i);
			if ((user.getPassword().startsWith("$2a$") 
				|| user.getPassword().startsWith("$2y$")) 
				&& BCrypt.checkpw(password, user.getPassword()))
				return user;
		}
		
		// The second query compares the stored value directly in SQL and excludes the hashed rows.
		// Typing a stored hash as the password therefore matches nothing here.
		users = DataObject.load(User.class, 
			"select * from ixusers where username = ? and password = ? and password not like '$2a$%' and password not like '$2y$%' and (inaktiv is null or not inaktiv)",
			username, password);
		
		if (users != null && users.size() > 0)
			return users.get(0);
		else
		{
			// Failed attempts are logged with the public address before the exception ends the
			// login.
			Database.execute("insert into user_login_log (username, ip_adress, dato, tid, status, applikasjon_beskrivelse) values (?, ?, date(now()), time(now()), 'failed', ?)", username, IOUtil.getPublicAddress(), ApplicationValues.getInstance().getApplicationName());
			throw new ConnectionException("Ugyldig bruker eller passord");
		}
	}
	
	public PartnerProfile getProfile()
	{
		return profile;
	}
	
	public void disconnect(String message)
	{
		MainFrame.showError(message, "Disconnecting");
		disconnect(false);
	}
	
	public void disconnect(final boolean exit)
	{
		// When no session is open, this exits at once, whatever the value of exit.
		if (connected)
		{
			// The teardown is posted to run later, so the caller returns before it completes. The
			// order inside matters: listeners are told first, then the watches are released and
			// the token is cleared, and only after fireDisconnected may the process exit.
			GuiUtil.runNotSwingSafeLater(new Runnable() {
				@Override
				public void run()
				{
					try
					{
						LoadingPage.getInstance().showLoading("Logger ut...");
						fireDisconnecting();
						Setup.disconnect();
						DatabaseWatcher.getInstance().release(accessToken);
						DatabaseWatcher.getInstance().release(Connection.this);
						accessToken = null;
						connected = false;
						fireDisconnected();
						if (exit)
							System.exit(0);
					} finally
					{
						LoadingPage.getInstance().dispose();
					}
				}
			});
		}
		else
			System.exit(0);
	}
	
	private void fireDisconnecting()
	{
		synchronized (listeners)
		{
			// The loop runs over a copy so a listener can remove itself during its disconnect.
			// Each failure is handled and the remaining listeners still run.
			ArrayList<ConnectionListener> copy = new ArrayList<ConnectionListener>(listeners);
			for (int i = 0; i < copy.size(); i++)
			{
				try
				{
					copy.get(i).disconnect();
				} catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
		}
	}
	
	public AccessToken getAccessToken()
	{
		return accessToken;
	}
	
	private void fireConnected() throws Exception
	{
		// Tracks only the listeners whose connect succeeded, so the rollback undoes those and
		// never calls disconnect on the listener that threw.
		ArrayList<ConnectionListener> connectedListeners = new ArrayList<ConnectionListener>();
		try
		{
			synchronized (listeners)
			{
				for (int i = 0; i < listeners.size(); i++)
				{
					ConnectionListener connectionListener = 
							listeners.get(i);
					String description = connectionListener.getDescription();
					if (description != null)
						LoadingPage.getInstance().setText(description);
					long start = System.currentTimeMillis();
					connectionListener.connect();
					Logger.log(Logger.LogType.DEBUG, "%s brukte %dms", 
											   connectionListener.getClass().getName(), 
											   System.currentTimeMillis() - start);
					connectedListeners.add(connectionListener);
				}
			}
		}
		catch (Exception e)
		{
			for (int i = 0; i < connectedListeners.size(); i++)
			{
				ConnectionListener listener = connectedListeners.get(i);
				try
				{
					listener.disconnect();
				} catch (Exception e1)
				{
					ExceptionHandler.handle(e1);
				}
			}
			// The original exception is rethrown, and login turns it into a ConnectionException.
			throw e;
		}
	}
	
	private void fireDisconnected()
	{
		for (int i = 0; i < disconnectListeners.size(); i++)
			disconnectListeners.get(i).disconnected();
	}
	
	public static boolean isAuthorized(SecureObject secureObject)
	{
		// The user qualifies when the object's required level is at or above the user's level. For
		// an object at 5, a user at level 3 passes and a user at level 7 fails. When not
		// connected, this returns false without reading the token.
		return getInstance().isConnected() && 
			secureObject.getAuthorizationLevel() >= 
			instance.accessToken.getAuthorizationLevel();
	}

	public boolean isConnecting()
	{
		return connecting;
	}

	public boolean isConnected()
	{
		return connected;
	}

	@Override
	public void objectsRemoved(List list)
	{
	}

	@Override
	public void objectsAdded(List list)
	{
	}

	@Override
	public void objectsChanged(List list)
	{
	}

	public void addDisconnectListener(DisconnectedListener listener)
	{
		disconnectListeners.add(listener);
	}

	public void removeDisconnectListener(DisconnectedListener listener)
	{
		disconnectListeners.remove(listener);
	}

}
