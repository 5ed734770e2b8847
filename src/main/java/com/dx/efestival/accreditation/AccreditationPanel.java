/*
 * Builds the accreditation screen, with a person table on the left under its filter controls and,
 * on the right, a detail panel above front and back card previews. The radio buttons pick the
 * accreditation view and the group combo picks a group, and both act through the table's filter
 * methods. Each settled table selection goes first to the print-card singleton and then to both
 * previews and the detail panel. As a connection listener the panel reloads the table for the
 * current project order on connect and empties it on disconnect, and dispose unregisters the table
 * from the project manager.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.DXToolbar;
import com.dx.gui.LineBorder;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AccreditationPanel extends JPanel implements ListSelectionListener, ConnectionListener {

	private AccreditationPersonTable personTable;
	private AccreditPersonDetailPanel accreditPersonDetailPanel;
	private JComboBox cmbFilter = new JComboBox();
	private BatchAccreditationAction batchAccreditAction;
	/**
	 * Each preview renders the named layout file, which AccreditationPreview looks up in the
	 * partner's layout.
	 */
	private AccreditationPreview frontSide = new AccreditationPreview("accredit.vlc");
	private AccreditationPreview backSide = new AccreditationPreview("accredit-backside.vlc");

	public AccreditationPanel() throws DatabaseException {
		super(new BorderLayout());

		DXToolbar toolbar = new DXToolbar();
		toolbar.add(new SelectPrinterCombo());

		JRadioButton rdNotAccredited = new JRadioButton(new FilterAction("Ikke akkreditert", AccreditationPersonTable.SHOW_NOT_ACCREDITED));
		JRadioButton rdAccredited = new JRadioButton(new FilterAction("Akkreditert", AccreditationPersonTable.SHOW_ACCREDITED));
		JRadioButton rdAll = new JRadioButton(new FilterAction("Alle", AccreditationPersonTable.SHOW_ALL));

		// setSelected fires no action, so the table starts in the matching view only because its
		// own currentView defaults to SHOW_NOT_ACCREDITED.
		rdNotAccredited.setSelected(true);

		ButtonGroup group = new ButtonGroup();
		group.add(rdNotAccredited);
		group.add(rdAccredited);
		group.add(rdAll);

		add(toolbar, BorderLayout.NORTH);
		
		personTable = new AccreditationPersonTable();
		personTable.getSelectionModel().addListSelectionListener(this);
		// From here on the table reloads itself whenever the project changes, and dispose removes
		// this registration.
		ProjectSelectionManager.getInstance().addProjectListener(personTable);

		JPanel content = new JPanel(new SplitLayout(false, 400));
		
		JPanel pnlTable = new JPanel(new BorderLayout());
		pnlTable.setBorder(new LineBorder(false, false, true, false, new Insets(1,1,1,1)));
		pnlTable.add(new StripedScrollPane(personTable));
		cmbFilter.setModel(new ComboModel());
		cmbFilter.setRenderer(new ComboRenderer());
		cmbFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected item is null before any choice, the "Alle grupper" string, or an
				// AcreditationGroup, and the table's group filter handles all three.
				personTable.filter(cmbFilter.getSelectedItem());
			}
		});

		JPanel pnlFilter = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
		pnlFilter.add(rdNotAccredited);
		pnlFilter.add(rdAll);
		pnlFilter.add(rdAccredited);
		pnlFilter.add(cmbFilter);

		batchAccreditAction = new BatchAccreditationAction(personTable);
		pnlFilter.add(new JButton(batchAccreditAction));
		
		pnlTable.add(pnlFilter, BorderLayout.NORTH);
		
		content.add(pnlTable, "LEFT");
		add(content, BorderLayout.CENTER);


		accreditPersonDetailPanel = new AccreditPersonDetailPanel(personTable);
		accreditPersonDetailPanel.getMainPanel().setBorder(new LineBorder(false, true, false, false, new Insets(3,3,3,3)));
		// The detail panel's preferred height sets the split size, so the panel has to be built
		// before this layout.
		JPanel pnlMain = new JPanel(new com.dx.gui.SplitLayout(true, accreditPersonDetailPanel.getMainPanel().getPreferredSize().height));
		pnlMain.add(accreditPersonDetailPanel.getMainPanel(), "LEFT");
		JPanel pnlPreview = new JPanel(new com.dx.gui.SplitLayout(false, 0.5f));
		pnlPreview.add(frontSide, "LEFT");
		pnlPreview.add(backSide, "RIGHT");
		
		pnlMain.add(pnlPreview, "RIGHT");
		
		content.add(pnlMain, "RIGHT");
	}

	public void dispose() {
		ProjectSelectionManager.getInstance().removeProjectListener(personTable);
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while the user is still dragging the selection.
		if (!e.getValueIsAdjusting()) {
			// PrintAccreditCard must be selected first, because both previews evaluate their
			// templates against that singleton rather than against the person passed to them.
			PrintAccreditCard.getInstance().select(personTable.getSelectedPerson());
			frontSide.select(personTable.getSelectedPerson());
			backSide.select(personTable.getSelectedPerson());
			accreditPersonDetailPanel.select(personTable.getSelectedPerson());
		}

	}

	public void connect() throws Exception {
		personTable.load(ProjectSelectionManager.getInstance().getOrdre());
	}

	public void disconnect() {
		// A null order only clears the table.
		personTable.load(null);
	}

	public String getDescription() {
		return "Henter akkrediteringer";
	}

	private class FilterAction extends GenericAction {
		private int view;

		public FilterAction(String name, int view) {
			super(name, name);
			this.view = view;
		}

		public void actionPerformed(ActionEvent e) {
			personTable.filter(view);
		}

	}

	private class ComboRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value == null) {
				setText("Velg gruppe");
			}

			return this;
		}

	}

	/**
	 * Combo model that keeps the group list as list elements and the current selection in its own
	 * field. It loads groups on a worker thread if a connection already exists, and it registers
	 * for connection events in either case, so each connect reloads the list and each disconnect
	 * clears it.
	 */
	private class ComboModel extends DefaultListModel implements ComboBoxModel, ConnectionListener {

		private Object selectedIten;

		public ComboModel() {
			if (Connection.getInstance().isConnected()) {
				new Thread(new Runnable() {
					public void run() {
						loadComboBox();
					}
				}).start();
			}
			Connection.getInstance().addConnectionListener(this);
		}

		private void loadComboBox() {
			try {
				// Lists only the logged-in partner's active groups, where a null inaktiv counts as
				// active.
				final List<AcreditationGroup> groups = DataObject.load(AcreditationGroup.class,
						"select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false)", new Object[] {Connection.getInstance().getPartner().getPartnerID()});
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Elements are added on the event thread, with "Alle grupper" first
						// because GroupFilter reads that string as no group restriction.
						addElement("Alle grupper");
						for (int i = 0; i < groups.size(); i++) {
							AcreditationGroup group = groups.get(i);
							addElement(group);
						}
					}
				});
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}

		public void setSelectedItem(Object anItem) {
			selectedIten = anItem;
		}

		public Object getSelectedItem() {
			return selectedIten;
		}

		public void connect() throws Exception {
			// The query runs on whichever thread delivers the connect event.
			loadComboBox();
		}

		public void disconnect() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clear();
				}
			});
		}

		public String getDescription() {
			return null;
		}
	}
}
