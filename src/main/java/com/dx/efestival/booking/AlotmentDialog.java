/*
 * Collects the period, room count, cancellation date, room type, beds, agreed price, standard and
 * note for a new allotment at one booking place. The fields are prefilled from a template
 * allotment or from defaults. The create button validates the period and room count, builds a
 * RoomAlotment and runs its creation in a progress dialog. It then reloads RoomAlotment through
 * the DatabaseWatcher and closes the dialog only after that succeeds.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.gui.OkCancelDialog;
import com.dx.gui.DateField;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Creates a room allotment at a booking place for the open project: a number of rooms of one type
 * from one date to another. Creating it has the server make the rooms, one per night. An existing
 * allotment given to the dialog serves as the template for the fields.
 */
public class AlotmentDialog extends OkCancelDialog {
	private final BookingPlace place;
	private final DateField dfFrom = new DateField();
	private final DateField dfTo = new DateField();
	private final DateField dfCancel = new DateField();
	private final NumberTextField txtRooms = new NumberTextField(NumberTextField.INTEGER);
	private final NumberTextField txtBeds = new NumberTextField(NumberTextField.INTEGER);
	private final NumberTextField txtPrice = new NumberTextField(NumberTextField.FLOAT);
	private final JComboBox cmbType = new JComboBox();
	private final TypeModel typeModel = new TypeModel(cmbType);
	private final JTextField txtStandard = new JTextField();
	private final JTextArea txtNote = new JTextArea(3, 20);

	public AlotmentDialog(BookingPlace place, RoomAlotment template) {
		super("Ny alotment - " + place.getName());
		this.place = place;
		cmbType.setModel(typeModel);
		// The cancellation date is optional, unlike the two period dates, so only this field may
		// be left empty.
		dfCancel.setAllowNull(true);
		// Without a template both dates start on today, with one double room, two beds, price 0
		// and empty texts.
		Date now = new Date();
		dfFrom.setDate(template != null ? template.getFrom() : now);
		dfTo.setDate(template != null ? template.getTo() : now);
		dfCancel.setDate(template != null ? template.getCancelDate() : null);
		txtRooms.setValue(template != null ? template.getNumber() : 1);
		typeModel.select(template != null ? template.getType() : RoomType.dobbel);
		txtBeds.setValue(template != null ? template.getBeds() : 2);
		txtPrice.setValue(template != null ? template.getAgreedPrice() : 0);
		txtStandard.setText(template != null ? template.getStandard() : "");
		txtNote.setText(template != null ? template.getNote() : "");
		GuiUtil.configureLineWrap(txtNote);
		// Picking a single sets one bed and a double two beds; any other type keeps the bed count
		// already entered.
		cmbType.addActionListener(e -> {
			if (typeModel.get() == RoomType.enkel) {
				txtBeds.setValue(1);
			} else if (typeModel.get() == RoomType.dobbel) {
				txtBeds.setValue(2);
			}
		});

		// Four columns pair each label with its field, two pairs per row.
		JPanel fields = new JPanel(new GridLayout(0, 4, 4, 4));
		fields.add(new JLabel("Fra"));
		fields.add(dfFrom);
		fields.add(new JLabel("Til"));
		fields.add(dfTo);
		fields.add(new JLabel("Antall rom"));
		fields.add(txtRooms);
		fields.add(new JLabel("Kanselleringsdato"));
		fields.add(dfCancel);
		fields.add(new JLabel("Type"));
		fields.add(cmbType);
		fields.add(new JLabel("Antall senger"));
		fields.add(txtBeds);
		fields.add(new JLabel("Avtalt pris"));
		fields.add(txtPrice);
		fields.add(new JLabel("Standard"));
		fields.add(txtStandard);
		JPanel main = new JPanel(new BorderLayout(4, 4));
		main.setBorder(new EmptyBorder(6, 6, 6, 6));
		main.add(fields, BorderLayout.NORTH);
		// The note area takes the space left below the field grid.
		main.add(new JScrollPane(txtNote), BorderLayout.CENTER);

		// The create button runs create, which closes the dialog itself after a successful
		// creation.
		addContent(main, "Opprett", e -> create());
	}

	private void create() {
		Date from = dfFrom.getDate(), to = dfTo.getDate();
		// An empty room field counts as 0 so it fails the check below.
		int rooms = txtRooms.getValue() != null ? txtRooms.getValue().intValue() : 0;
		// A period ending before it starts, or no rooms, is refused before any database work;
		// equal dates pass this check.
		if (from == null || to == null || to.before(from) || rooms <= 0) {
			GuiUtil.showError("Oppgi en gyldig periode og antall rom.", "Kan ikke opprette");
			return;
		}
		// Empty bed and price fields become 0, and the cancellation date may be null.
		final RoomAlotment alotment = new RoomAlotment(place, rooms, from, to, typeModel.get(),
				txtBeds.getValue() != null ? txtBeds.getValue().intValue() : 0, txtPrice.getValue() != null ? txtPrice.getValue().floatValue() : 0f,
				txtStandard.getText(), txtNote.getText(), dfCancel.getDate());
		// Creation runs as a task under a progress dialog. On a database error the message is
		// shown and this dialog stays open with its values.
		new RunnableDialog(this, "Oppretter alotment", "Oppretter rom", new RunnableTask() {
			@Override
			public void run() {
				try {
					alotment.create();
					// Reloading RoomAlotment lets views watching that class show the new
					// allotment.
					DatabaseWatcher.getInstance().reload(RoomAlotment.class);
					dispose();
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}, true);
	}
}
