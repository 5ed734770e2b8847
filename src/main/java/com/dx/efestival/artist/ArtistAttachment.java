/*
 * Represents a file attached to an artist, stored across two tables: vedlegg holds the filename,
 * MIME type and binary data, while artist_vedlegg links it to the artist with a display name,
 * comment, timestamp and security settings. A new attachment is built from an artist and filename,
 * and create then inserts both rows and keeps the value returned by the first insert as id. The
 * save, delete, saveContent and readContent methods all key on that id. loadData fills the fields
 * from a query row, and isChanged and update compare and copy the editable fields between two
 * instances.
 */
package com.dx.efestival.artist;

import com.dx.common.IOUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.security.SecuritySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ArtistAttachment extends DataObject {
	private long id;
	private long artistID;
	private String name;
	private String filename;
	private String description;
	private Date timestamp;
	private String mimeType;

	/**
	 * setSecuritySettings swaps this reference, whereas update copies the value into the existing
	 * object.
	 */
	private SecuritySettings securitySettings = new SecuritySettings();

	public ArtistAttachment() {
	}

	public ArtistAttachment(final Artist artist, final String filename) {
		this.filename = filename;
		this.artistID = artist.getId();
		this.mimeType = IOUtil.getMimeType(filename);

		// Requiring index > 0 keeps a name that starts with a dot, such as ".profile", whole
		// instead of emptying it.
		int index = filename.lastIndexOf(".");
		if (index > 0) {
			name = filename.substring(0, index);
		} else {
			name = filename;
		}
		// Both replacements read the field, so they chain: "live_set.v2.mp3" becomes "live_set.v2"
		// and then "live set v2".
		this.name = name.replace('.', ' ');
		this.name = name.replace('_', ' ');
	}

	protected void loadData(final java.sql.ResultSet result) throws SQLException {
		id = result.getLong("id");
		name = result.getString("navn");
		filename = result.getString("filnavn");
		description = result.getString("kommentar");
		timestamp = result.getTimestamp("lagt_inn");
		mimeType = result.getString("mime");
		artistID = result.getLong("artist_id");
		securitySettings.setSecuritySettings(result.getLong("security_settings"));
	}

	public boolean isChanged(final DataObject object) {
		ArtistAttachment that = (ArtistAttachment) object;

		// Entries are compared by position, so both arrays must keep the same order; id, artistID
		// and timestamp are left out.
		Object[] one = new Object[] { name, filename, this.description, mimeType, this.securitySettings };
		Object[] two = new Object[] { that.name, that.filename, that.description, that.mimeType, that.securitySettings };
		return isChanged(one, two);
	}
	
	public SecuritySettings getSecuritySettings() {
		return this.securitySettings; 
	}

	public void setSecuritySettings(final SecuritySettings securitySettings) {
		this.securitySettings = securitySettings;
	}

	@Override
	public void update(final DataObject object) {
		ArtistAttachment that = (ArtistAttachment) object;

		this.name = that.name;
		this.filename = that.filename;
		this.description = that.description;
		this.mimeType = that.mimeType;
		
		// Copying the settings value keeps the two instances from sharing one SecuritySettings
		// object.
		this.securitySettings.setSecuritySettings(that.securitySettings.getSecuritySettings());
	}

	public void create(final Object... args) throws DatabaseException {
		// The comment column starts as an empty string and security_settings is not written here;
		// only save stores the description and settings.
		id = Database.execute("insert into vedlegg (filnavn, mime) values (?,?)", new Object[] { filename, mimeType });
		Database.execute("insert into artist_vedlegg (artist_id, vedlegg_id, lagt_inn, navn, kommentar) values (?,?,now(),?, '')",
				new Object[] { artistID, id, name});
	}

	public void delete() throws DatabaseException {
		Database.execute("delete from vedlegg where id = ?", new Object[] { id });
		// Both deletes use id, so they only match rows after create or loadData has set it.
		Database.execute("delete from artist_vedlegg where artist_id = ? and vedlegg_id = ?", new Object[] { artistID, id });
	}

	public void save() throws DatabaseException {
		Database.execute("update vedlegg set filnavn = ?, mime = ? where id = ?", new Object[] { filename, mimeType, id });
		Database.execute("update artist_vedlegg set navn = ?, kommentar = ?, security_settings = ? where vedlegg_id = ? and artist_id = ?",
				new Object[] { name, description, securitySettings.getSecuritySettings(), id, artistID });
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void saveContent(final byte[] data) throws DatabaseException {
		Database.execute("update vedlegg set data = ? where id = ?", new Object[] { data, id });
	}

	/**
	 * The whole stream is buffered in memory before the single update.
	 */
	public void saveContent(final InputStream inputStream) throws IOException, DatabaseException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		IOUtil.copy(inputStream, output);
		saveContent(output.toByteArray());
	}

	public byte[] readContent() throws IOException, DatabaseException {
		try {
			ResultSet result = null;
			try {
				result = Database.query("select data from vedlegg where id = ?", new Object[] { id });
				result.next();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				IOUtil.copy(result.getBinaryStream("data"), output);
				return output.toByteArray();
			} finally {
				Database.release(result);
			}
		} catch (Exception e) {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(final String filename) {
		this.filename = filename;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(final String mimeType) {
		this.mimeType = mimeType;
	}

	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ArtistAttachment)) {
			return false;
		}

		final ArtistAttachment that = (ArtistAttachment) o;

		// Identity rests on id alone, so name, filename and other fields play no part.
		if (id != that.id) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		// Folds the high 32 bits into the low ones, matching equals on id.
		return (int) (id ^ (id >>> 32));
	}
}
