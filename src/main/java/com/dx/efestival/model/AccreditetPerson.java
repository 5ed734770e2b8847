/*
 * A Person loaded from a joined row that also carries accreditation and category columns; loadData
 * reads these after the person's own columns. getImage reads the photo from vedlegg on first use
 * and caches it in a transient field. setImage writes a JPEG to vedlegg, either updating the
 * existing attachment or inserting a new one and pointing person.bilde_id at it.
 */
package com.dx.efestival.model;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.imageio.ImageIO;

/**
 * A person on the accreditation desk's list: a person row joined with its accreditation (if any)
 * and its category (gruppe_navn, group_id, fargekode, fargekode_forgrunn). The photo is kept as a
 * JPEG in vedlegg, pointed at by person.bilde_id.
 */
public class AccreditetPerson extends Person {
	private boolean acredited;
	private String group;
	private long groupID;
	private String background;
	private String foreground;
	private long pictureID;
	/**
	 * transient, so the decoded photo is not serialized; it is read again from the database when
	 * next needed.
	 */
	private transient Image image;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		// Accredited means the joined accreditation row exists, that is, its person_id column is
		// not SQL NULL.
		acredited = result.getObject("person_id") != null;
		group = result.getString("gruppe_navn");
		// getLong gives 0 for SQL NULL, so a person without a category has groupID 0, and one
		// without a photo has pictureID 0.
		groupID = result.getLong("group_id");
		background = result.getString("fargekode");
		foreground = result.getString("fargekode_forgrunn");
		pictureID = result.getLong("bilde_id");
	}

	public boolean isAcredited() {
		return acredited;
	}

	public void setAcredited(boolean acredited) {
		this.acredited = acredited;
	}

	public String getGroup() {
		return group;
	}

	public long getGroupID() {
		return groupID;
	}

	/** The category's background colour, as stored (e.g. "#ff0000"). */
	public String getBackground() {
		return background;
	}

	public String getForeground() {
		return foreground;
	}

	/** The photo, read from vedlegg the first time; null when the person has none. */
	public Image getImage() {
		// A pictureID of 0 skips the query. Because image stays null after a failed read, the next
		// call tries again.
		if (image == null && pictureID > 0) {
			ResultSet result = null;
			try {
				result = Database.query("select data from vedlegg where id = ?", pictureID);
				if (result.next()) {
					// try-with-resources closes the stream, and finally releases the result set
					// whether or not the read worked.
					try (InputStream in = result.getBinaryStream(1)) {
						image = ImageIO.read(in);
					}
				}
			} catch (DatabaseException | SQLException | IOException e) {
				// Read errors are swallowed, so the caller gets null, just as for a person without
				// a photo.
				image = null;
			} finally {
				Database.release(result);
			}
		}
		return image;
	}

	/** Stores the photo as the person's picture, replacing the one before. */
	public void setImage(BufferedImage image) throws DatabaseException, IOException {
		// JPEG has no alpha channel, so the picture is drawn onto a plain RGB image first.
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Drawing with a white background colour turns transparent pixels white.
		rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.white, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(rgb, "jpg", out);
		byte[] data = out.toByteArray();
		// A person who already has a photo keeps the same vedlegg id; only the data and length
		// change.
		if (pictureID > 0) {
			Database.execute("update vedlegg set data = ?, lengde = ? where id = ?", data, data.length, pictureID);
		} else {
			// The value returned by Database.execute is used as the new row's id and then stored
			// in person.bilde_id, so later saves take the update branch. The file name comes from
			// the person's id; for example, person 42 gives bilde_42.jpg.
			pictureID = Database.execute("insert into vedlegg (partner_id, filnavn, mime, data, lengde) values (?,?,?,?,?)",
					Connection.getInstance().getPartner().getPartnerID(), "bilde_" + getId() + ".jpg", "image/jpeg", data, data.length);
			Database.execute("update person set bilde_id = ? where id = ?", pictureID, getId());
		}
		// The cache holds the image passed in, not the JPEG-encoded copy, so getImage returns it
		// without reading the database.
		this.image = image;
	}
}
