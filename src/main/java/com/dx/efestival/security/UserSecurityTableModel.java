/*
 * Table model that loads the current partner's users and exposes ten columns: three name columns
 * followed by seven Boolean permission flags, most of them read from each user's SecuritySettings.
 */
package com.dx.efestival.security;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.User;
import com.dx.efestival.gui.StandardDataobjectTableModel;

public class UserSecurityTableModel extends StandardDataobjectTableModel<User> {

	public UserSecurityTableModel() throws DatabaseException {
		// Only active users (inaktiv false or null) with auth_level at most 2 are loaded, sorted
		// by username.
		super(User.class, "select * from ixusers where p_id = ? and (inaktiv is false or inaktiv is null) and auth_level <= ? order by username", Connection.getInstance().getPartner().getPartnerID(), 2);

	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		User user = get(rowIndex);
		SecuritySettings securitySettings = user.getSecuritySettings();
		switch (columnIndex) {
			case 0: return user.getBrukerNavn();
			case 1: return user.getFirstName();
			case 2: return user.getLastName();
			// True either for authorization level 1 or for the admin flag in the security
			// settings.
			case 3: return (user.getAuthorization() == 1 || securitySettings.isAdmin());
			case 4: return user.isEbillett();
			case 5: return securitySettings.isBooking();
			case 6: return securitySettings.isArtist();
			case 7: return securitySettings.isArtistHost();
			case 8: return securitySettings.isTransport();
			// Column 9, and any higher index, falls through here.
			default: return securitySettings.isTeamLeader();
		}
	}

}
