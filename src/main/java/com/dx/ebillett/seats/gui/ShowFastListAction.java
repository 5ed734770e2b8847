/*
 * Opens a modal dialog over the main frame with a search field above a list of shows. The shows
 * are copied from the ShowList when the action fires. A filter runnable rebuilds the list model
 * from that copy on every edit of the field and selects the first match. Enter in the field or a
 * double click in the list runs the choose runnable. It closes the dialog and, if a show was
 * selected, selects that show in the ShowList and gives the ShowList focus.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.ebillett.models.Show;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import com.dx.gui.DocumentChangeAdapter;

/**
 * A quick list of the shows: typing narrows it to the titles holding the text, Enter (or a double
 * click) selects the show in the show list.
 */
public class ShowFastListAction extends GenericAction
{
	private final ShowList showList;

	public ShowFastListAction(ShowList showList)
	{
		super("Hurtigliste", "Finn forestilling", null, "F12");
		this.showList = showList;
	}

	public void actionPerformed(ActionEvent e)
	{
		final JDialog dialog = new JDialog(GuiUtil.getMainFrame(), "Finn forestilling", true);
		final JTextField txtSearch = new JTextField();
		final DefaultListModel<Show> listModel = new DefaultListModel<Show>();
		final JList<Show> list = new JList<Show>(listModel);
		// This is a snapshot taken when the dialog opens, so changes to the ShowList while the
		// dialog is open are not seen.
		final List<Show> shows = new ArrayList<Show>();
		for (int i = 0; i < showList.getRowCount(); i++)
		{
			shows.add(showList.getShowAt(i));
		}
		list.setCellRenderer(new javax.swing.DefaultListCellRenderer()
		{
			public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus)
			{
				Show show = (Show) value;
				// Only the shown text is built here; the model still holds Show objects, so choose
				// gets the show itself.
				return super.getListCellRendererComponent(l, show.getTittel() + "  " + TextUtil.formatDate(show.getDato()) + " " + TextUtil.formatTime(show.getStartDateTime()), index, selected, focus);
			}
		});
		Runnable filter = new Runnable()
		{
			public void run()
			{
				listModel.clear();
				// Matching is case-insensitive on trimmed text. An empty text matches every title
				// because contains("") is true, so the dialog opens with all shows listed.
				String text = txtSearch.getText().trim().toLowerCase();
				for (Show show : shows)
				{
					if (show.getTittel().toLowerCase().contains(text))
					{
						listModel.addElement(show);
					}
				}
				// With no matches, index 0 is past the list's end and JList ignores it, so nothing
				// is selected and choose only closes the dialog.
				list.setSelectedIndex(0);
			}
		};
		// The filter runs once before the listener is added, so the list is filled when the dialog
		// opens.
		filter.run();
		txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter()
		{
			public void documentChanged(DocumentEvent ev)
			{
				filter.run();
			}
		});
		Runnable choose = new Runnable()
		{
			public void run()
			{
				// The value is read before dispose; the show is selected in the ShowList only
				// after the dialog has closed.
				Show show = list.getSelectedValue();
				dialog.dispose();
				if (show != null)
				{
					showList.selectShow(show);
					showList.requestFocusInWindow();
				}
			}
		};
		txtSearch.addActionListener(ev -> choose.run());
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent ev)
			{
				if (ev.getClickCount() > 1)
				{
					choose.run();
				}
			}
		});
		GuiUtil.enableEscape(dialog);
		dialog.getContentPane().add(txtSearch, BorderLayout.NORTH);
		dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		dialog.setSize(400, 300);
		GuiUtil.center(dialog);
		// The dialog is modal, so this call blocks until choose or Escape closes it.
		dialog.setVisible(true);
	}
}
