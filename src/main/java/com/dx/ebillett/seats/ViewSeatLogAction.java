/*
 * Shows the seat history of the show selected in a show container. Once linked to a container, the
 * action follows its selection, keeps the chosen show in a field and enables itself only for a
 * show that has seats. Triggering it starts a new thread that shows a loading page and builds a
 * modal dialog. The dialog's own constructor lays out a SeatLogPanel for the stored show with a
 * close button and then makes itself visible.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ViewSeatLogAction extends GenericAction implements ListSelectionListener
	{
	/**
	 * Read by SeatLogDialog when it is built, so it must be set through valueChanged before the
	 * action fires.
	 */
	private Show show;
	private ShowContainer showContainer;
	
	public ViewSeatLogAction()
		{
		super("Seter", "Setehistorikk", null, "alt control S");
		}
	
	public void setShowContainer(ShowContainer showContainer)
		{
		this.showContainer = showContainer;
		showContainer.addListSelectionListener(this);
		// Starts disabled until the container reports a selected show with seats.
		setEnabled(false);
		}

	public void actionPerformed(ActionEvent e)
		{
		new Thread(new Runnable() {
			public void run()
				{
				try
					{
					LoadingPage.getInstance().showLoading("Laster historikk");
					// The constructor shows the dialog itself, so no further call is needed and
					// this thread waits here until the dialog is closed.
					new SeatLogDialog();
					}
				catch (DatabaseException e)
					{
					MainFrame.showError(e);
					return;
					}
				finally
					{
					LoadingPage.getInstance().dispose();
					}
				}
		}).start();
		}
	
	public void valueChanged(ListSelectionEvent e)
		{
		if (!e.getValueIsAdjusting())
			{
			show = showContainer.getSelectedShow();
			// A null show, or a show without seats, disables the action.
			setEnabled(show != null && show.hasSeats());
			}
		}

	private class SeatLogDialog extends JDialog implements ActionListener
		{
		public SeatLogDialog()
			throws HeadlessException, DatabaseException
			{
			super(MainFrame.getMainFrame(), "Setehistorikk", true);
			Container content = getContentPane();
			content.setLayout(new BorderLayout());
			
			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton btnOK = new JButton("Lukk");
			btnOK.addActionListener(this);
			pnlButtons.add(btnOK);
			content.add(pnlButtons, BorderLayout.SOUTH);
			
			// Uses the outer action's current show, so the log matches the show that was selected
			// when the action fired.
			final SeatLogPanel seatLogPanel = new SeatLogPanel(show);
			content.add(seatLogPanel);
			
			setSize(640, 480);
			GuiUtil.enableEscape(this);
			GuiUtil.center(this);
			
			// Registered before the modal dialog is shown so the open event is received
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e)
					{
					seatLogPanel.requestFocusInWindow();
					}
			});
			
			// Modal, so this blocks until the Lukk button or Escape closes the dialog.
			setVisible(true);
			}

		public void actionPerformed(ActionEvent e)
			{
			dispose();
			}
		}
	}
