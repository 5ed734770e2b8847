/*
 * DataObject for one akkrediterings_kort row. loadData copies the columns. The XML design is
 * parsed lazily, on the first call to getElements or to the background accessors, into a list of
 * CardElement objects and a background image, and edits are made on those. create and save turn
 * the parsed state back into XML through design(). If the design could not be parsed and nothing
 * has been added since, the stored text is written unchanged. update takes another card's fields
 * and drops the parsed state so that it is parsed again. copy gives an unsaved card with the same
 * settings and current design.
 */
package com.dx.efestival.accreditation;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A card layout (akkrediterings_kort): the size of the card in millimetres, how it is printed, and
 * its design, kept as XML in the row: a background image and the elements (texts, fields, images,
 * boxes, bar codes) placed on it in inches. Accreditation cards and (eBillett) ticket cards.
 */
public class Card extends DataObject {

	public enum Type {
		ACCREDITATION, TICKET
	}

	/** Dots per inch of the images made of a card. */
	private static final int RESOLUTION = 300;

	private long id;
	/**
	 * A new card takes the current CardSystem type; loadData replaces it for stored rows.
	 */
	private Type type = CardSystem.getType();
	private String name;
	/**
	 * New cards start at 85.6 by 54 mm, the ID-1 card size.
	 */
	private double width = 85.6;
	private double height = 54;
	private boolean printBackground = true;
	private boolean edgeLess;
	private boolean tryPageSize;
	private String design;
	/**
	 * Null means the design has not been parsed yet; getElements fills it.
	 */
	private transient List<CardElement> elements;
	private transient BufferedImage backgroundImage;
	/**
	 * Set when parsing failed, so that saving does not replace the stored design with an empty
	 * one.
	 */
	private transient boolean unreadable;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		// valueOf throws IllegalArgumentException for a type string that is not a constant name.
		type = Type.valueOf(result.getString("type"));
		name = result.getString("navn");
		width = result.getDouble("bredde");
		height = result.getDouble("hoyde");
		printBackground = result.getBoolean("skriv_bakgrunn");
		edgeLess = result.getBoolean("kantlos");
		tryPageSize = result.getBoolean("papirstorrelse");
		design = result.getString("design");
	}

	private Object[] values() {
		// The order must match on both sides of the comparison. id and type are not listed, so
		// they never count as a change.
		return new Object[] { name, width, height, printBackground, edgeLess, tryPageSize, design };
	}

	@Override
	public boolean isChanged(DataObject object) {
		return isChanged(values(), ((Card) object).values());
	}

	@Override
	public void update(DataObject object) {
		Card that = (Card) object;
		name = that.name;
		width = that.width;
		height = that.height;
		printBackground = that.printBackground;
		edgeLess = that.edgeLess;
		tryPageSize = that.tryPageSize;
		design = that.design;
		// The next getElements parses the new design. Unsaved edits to the old element list are
		// lost.
		elements = null;
		backgroundImage = null;
	}

	/**
	 * Reads the design into elements and background image. A card without a design is empty.
	 */
	public void loadFile() throws IOException, DocumentException {
		List<CardElement> list = new ArrayList<CardElement>();
		BufferedImage background = null;
		// A null or blank design gives an empty element list and no background.
		if (design != null && design.trim().length() > 0) {
			Element root = DocumentHelper.parseText(design).getRootElement();
			String image = root.elementText("background");
			if (image != null && image.length() > 0) {
				// The background is base64 text of the PNG written by toXml. ImageIO.read returns
				// null for data it cannot decode, which leaves the card without a background.
				background = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image)));
			}
			for (Element element : root.elements("element")) {
				try {
					// The class attribute must name a CardElement class with an accessible
					// no-argument constructor.
					CardElement cardElement = (CardElement) Class.forName(element.attributeValue("class")).getDeclaredConstructor().newInstance();
					// init takes width and height before x and y.
					cardElement.init(Double.parseDouble(element.attributeValue("width")), Double.parseDouble(element.attributeValue("height")),
							Double.parseDouble(element.attributeValue("x")), Double.parseDouble(element.attributeValue("y")));
					cardElement.read(element);
					list.add(cardElement);
				} catch (ReflectiveOperationException | RuntimeException e) {
					throw new DocumentException("Ukjent element i kortet: " + element.attributeValue("class"), e);
				}
			}
		}
		elements = list;
		backgroundImage = background;
		unreadable = false;
	}

	/** The design as XML, from the elements and background image. */
	private String toXml() throws IOException {
		// Writes <card> with an optional <background> and one <element> for each CardElement,
		// carrying class, x, y, width and height; each element then adds its own content through
		// write. getElements makes sure the list is parsed before it is written.
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("card");
		if (backgroundImage != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(backgroundImage, "png", out);
			root.addElement("background").setText(Base64.getEncoder().encodeToString(out.toByteArray()));
		}
		for (CardElement cardElement : getElements()) {
			Element element = root.addElement("element");
			element.addAttribute("class", cardElement.getClass().getName());
			element.addAttribute("x", String.valueOf(cardElement.getX()));
			element.addAttribute("y", String.valueOf(cardElement.getY()));
			element.addAttribute("width", String.valueOf(cardElement.getWidth()));
			element.addAttribute("height", String.valueOf(cardElement.getHeight()));
			cardElement.write(element);
		}
		return document.asXML();
	}

	/** The elements on the card; read from the design the first time. */
	public List<CardElement> getElements() {
		// A parse failure does not throw here. It leaves an empty list and marks the card
		// unreadable, so editors still get a list.
		if (elements == null) {
			try {
				loadFile();
			} catch (IOException | DocumentException e) {
				elements = new ArrayList<CardElement>();
				unreadable = true;
			}
		}
		return elements;
	}

	public BufferedImage getBackgroundImage() {
		// Parsing first makes the background available together with the elements.
		getElements();
		return backgroundImage;
	}

	public void setBackgroundImage(BufferedImage backgroundImage) {
		// Parsing before assignment keeps a later getElements from parsing again and overwriting
		// the new image.
		getElements();
		this.backgroundImage = backgroundImage;
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		// The partner comes from the current connection, and id becomes what Database.execute
		// returns.
		id = Database.execute("insert into akkrediterings_kort (partner_id, type, navn, bredde, hoyde, skriv_bakgrunn, kantlos, papirstorrelse, design) "
				+ "values (?,?,?,?,?,?,?,?,?)", Connection.getInstance().getPartner().getPartnerID(), type, name, width, height, printBackground,
				edgeLess, tryPageSize, design());
		state = 2;
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update akkrediterings_kort set navn = ?, bredde = ?, hoyde = ?, skriv_bakgrunn = ?, kantlos = ?, papirstorrelse = ?, design = ? "
				+ "where id = ?", name, width, height, printBackground, edgeLess, tryPageSize, design(), id);
	}

	private String design() throws DatabaseException {
		// Three cases. Never parsed (elements null): the stored text is returned. Parsed: the XML
		// is rebuilt. Parse failed and the card is still empty with no background: the stored text
		// is kept, so a failed parse does not erase it. Adding an element or an image to an
		// unreadable card rebuilds the XML and replaces the old text.
		if (elements != null && !(unreadable && elements.isEmpty() && backgroundImage == null)) {
			try {
				// The field is updated as well, so this object holds exactly what is written.
				design = toXml();
			} catch (IOException e) {
				throw new DatabaseException("Kan ikke lagre bakgrunnsbildet: " + e.getMessage(), e);
			}
		}
		return design;
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from akkrediterings_kort where id = ?", id);
		state = 4;
	}

	/** A new card (not yet stored) with this card's settings and design. */
	public Card copy() {
		Card card = new Card();
		card.type = type;
		card.name = name;
		card.width = width;
		card.height = height;
		card.printBackground = printBackground;
		card.edgeLess = edgeLess;
		card.tryPageSize = tryPageSize;
		try {
			// The same rule as design(), but this card's design field is left as it is. An
			// IOException falls back to the stored text. The copy's id stays 0.
			card.design = elements != null && !(unreadable && elements.isEmpty() && backgroundImage == null) ? toXml() : design;
		} catch (IOException e) {
			card.design = design;
		}
		return card;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Card)) return false;
		// Cards that have not been stored (id 0) equal only themselves.
		return id != 0 && id == ((Card) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int, matching equals: two cards that are equal have the same
		// id and so the same hash.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Millimetres. */
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	/** Millimetres. */
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getResolution() {
		return RESOLUTION;
	}

	/** Whether the background image is printed too (pre-printed cards leave it out). */
	public boolean isPrintBackground() {
		return printBackground;
	}

	public void setPrintBackground(boolean printBackground) {
		this.printBackground = printBackground;
	}

	/** Printed without margins, to the edge of the card. */
	public boolean isEdgeLess() {
		return edgeLess;
	}

	public void setEdgeLess(boolean edgeLess) {
		this.edgeLess = edgeLess;
	}

	/** Whether the printer is asked for paper of the card's size. */
	public boolean tryPageSize() {
		return tryPageSize;
	}

	public void setTryPageSize(boolean tryPageSize) {
		this.tryPageSize = tryPageSize;
	}

	/** The width in points (1/72 inch). */
	public double getImageableWidth() {
		// Example: 85.6 mm becomes 85.6 / 25.4 × 72, about 242.6 points.
		return width / 25.4 * 72;
	}

	public double getImageableHeight() {
		// Example: 54 mm becomes about 153.1 points.
		return height / 25.4 * 72;
	}
}
