/*
 * A modal dialog listing a show's open reservations, built entirely in its constructor. It queries
 * the database, fills a read-only table model with one row per reservation, and then sizes,
 * centres and shows itself. The constructor therefore returns only after the dialog is closed.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.ebillett.models.Show;

import java.awt.BorderLayout;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The open reservations of a show (not picked up, deleted or dropped): number, customer, phone,
 * tickets and pick-up deadline. Opens itself.
 */
public class ViewReservationsDialog extends JDialog
{
	public ViewReservationsDialog(Show show)
	{
		super(GuiUtil.getMainFrame(), "Reservasjoner: " + show.getTittel(), true);
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Nr", "Kunde", "Telefon", "Antall", "Hentefrist" }, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		ResultSet rs = null;
		try
		{
			// Detail rows are joined on the reservation id and grouped by it, so each reservation
			// gives one row, and count(*) is the number of its detail rows for this show. The left
			// join on kunde keeps reservations that have no customer; their name and phone come
			// back null. The filters on brukt, deleted and dropped keep only rows where those are
			// unset, or dropped is false.
			rs = Database.query("select reservasjon.res_nr, kunde.navn, kunde.telefon, count(*), reservasjon.hentefrist "
					+ "from reservasjon join reservasjon_detaljer on reservasjon.id = reservasjon_detaljer.reservasjon_id "
					+ "left join kunde on reservasjon.kunde_id = kunde.id where reservasjon_detaljer.show_id = ? "
					+ "and brukt is null and deleted is null and (dropped is null or not dropped) "
					+ "group by reservasjon.id order by reservasjon.res_nr", show.getShowID());
			while (rs.next())
			{
				Vector<Object> row = new Vector<Object>();
				row.add(rs.getInt(1));
				row.add(rs.getString(2));
				row.add(rs.getString(3));
				row.add(rs.getInt(4));
				// A null deadline shows as an empty cell instead of being formatted.
				row.add(rs.getTimestamp(5) == null ? "" : TextUtil.formatDateTime(rs.getTimestamp(5)));
				model.addRow(row);
			}
		}
		catch (Exception e)
		{
			// Any failure in the query or while reading is shown as an error, and the dialog still
			// opens with the rows read so far.
			GuiUtil.showError(e);
		}
		finally
		{
			// This runs whether or not the query succeeded; rs is still null here if
			// Database.query itself threw.
			Database.release(rs);
		}
		getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		GuiUtil.enableEscape(this);
		setSize(500, 350);
		GuiUtil.center(this);
		setVisible(true);
	}
}
