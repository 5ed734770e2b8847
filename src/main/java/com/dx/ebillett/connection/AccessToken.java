/*
 * Holds a snapshot of the logged-in user's identity, authorization level and security settings,
 * which load copies from a User row. Connection creates the token, passes it as the container for
 * the user lookup and then calls load. As a DataObjectContainer it receives change notifications
 * for that user and forces a disconnect when the user is removed, has its authorization changed or
 * changes its active flag. As a ConnectionListener it releases itself from the DatabaseWatcher
 * when the session ends.
 */
package com.dx.ebillett.connection;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.User;
import com.dx.efestival.security.SecuritySettings;

import java.io.Serializable;
import java.util.List;

/**
 * Tilgangstoken som inneholder brukerrelatert informasjon
 */
public class AccessToken implements DataObjectContainer, Serializable, ConnectionListener
{
	private long partnerID;
	private long userID;
	private long locationPos;
	private int authorizationLevel;
	/**
	 * load fills this from user.isActive(), and objectsChanged only compares it for a change, so
	 * any flip of that flag triggers a disconnect.
	 */
	private boolean inactive;
	private String username;
	private String password;
	private SecuritySettings securitySettings = new SecuritySettings();
	private boolean ebillett;
	private User user;
	
	public AccessToken()
	{
	}
	
	/**
	 * Håndter en ny ibruktaking, henter ut informasjon om brukeren
	 */
	public void load(User user)
	{
		this.user = user;
		this.partnerID = user.getPartnerID();
		this.userID = user.getBrukerID();
		this.locationPos = user.getLocationPos();
		this.authorizationLevel = user.getAuthorization();
		this.username = user.getBrukerNavn();
		this.inactive = user.isActive();
		this.password = user.getPassword();
		// The settings value is copied into this token's own SecuritySettings instead of keeping a
		// reference to the user's object.
		this.securitySettings.setSecuritySettings(user.getSecuritySettings().getSecuritySettings());
		this.ebillett = user.isEbillett();
	}
	
	public User getUser()
	{
		return user;
	}
	
	/**
	 * Sjekker om brukeren har en spesiell innstilling
	 */
	public boolean isAuthorized(long setting)
	{
		// Level 1 grants every setting. For any other level the setting is looked up in the copied
		// security settings, so level 1 returns true whatever value is passed.
		return authorizationLevel == 1 || 
			securitySettings.is(setting);
	}
	
	public boolean isEbillett()
	{
		return ebillett;
	}
	
	public long getPartnerID()
	{
		return partnerID;
	}
	
	public long getUserID()
	{
		return userID;
	}
	
	public long getLocationPos()
	{
		return locationPos;
	}
	
	public int getAuthorizationLevel()
	{
		return authorizationLevel;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	@Override
	public void objectsRemoved(List<DataObject> objects)
	{
		Connection.getInstance().disconnect(username + " har blitt fjernet");
	}

	@Override
	public void objectsAdded(List<DataObject> objects)
	{
		
	}

	@Override
	public void objectsChanged(List<DataObject> objects)
	{
		// Only the first changed object is examined, and an empty notification is ignored.
		if (objects.isEmpty())
			return;
		User user = (User)objects.get(0);
		int authorization = user.getAuthorization();
		// Both checks can fire for one change, and each requests its own disconnect with its own
		// message.
		if (authorization != authorizationLevel)
			Connection.getInstance().disconnect(username + " har fått endret rettigheter, vennligst logg inn igjen");
		if (inactive != user.isActive())
			Connection.getInstance().disconnect(username + " er blitt inaktivert");
		// The token keeps following the row's level, partner, name and location even after a
		// disconnect is requested. The password, security settings and active flag stay as they
		// were loaded.
		this.authorizationLevel = authorization;
		this.partnerID = user.getPartnerID();
		this.username = user.getBrukerNavn();
		this.locationPos = user.getLocationPos();
	}

	@Override
	public void connect() throws Exception
	{

	}

	@Override
	public void disconnect()
	{
		DatabaseWatcher.getInstance().release(this);

	}

	@Override
	public String getDescription()
	{
		return null;
	}
	
	public String getPassword()
	{
		return password;
	}
}
