package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.reports.FromToSelector;
import com.dx.ebillett.reports.HttpLoginHandler;
import com.dx.ebillett.util.DXUrl;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.StripedViewport;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class KundeDialog extends JDialog implements ListSelectionListener, ActionListener {

	private javax.swing.JTextField txtTlf;
	private javax.swing.JTextField txtNavn;
	private javax.swing.JTextField txtEpost;
	private javax.swing.JTextField txtAddresse;
	private JPanel pnlDetails;
	private javax.swing.JTextField txtPostnummer;
	private javax.swing.JTextField txtSted;
	private javax.swing.JTextField txtKontaktperson;
	private javax.swing.JCheckBox chkCredit;
	private javax.swing.JTextField txtReskonto;
	private KundeTable kundeTable;
	private Kunde kunde;
	private KundeReservationTable kundeReservationTable;
	private JButton btnOK;
	private JButton btnCancel;
	private JButton btnHent;
	private AggregatedTicketTable ticketTable;
	
	public KundeDialog() throws DatabaseException {
		super(MainFrame.getMainFrame(), "Kunder", true);
		$$$setupUI$$$();
		Container content = getContentPane();
		JPanel pnlMain = new JPanel(new SplitLayout(false, 380));
		kundeTable = new KundeTable(false);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewport(new StripedViewport(kundeTable));
		scrollPane.setOpaque(true);
		scrollPane.setBackground(Color.white);
		pnlMain.add(scrollPane, "LEFT");
		JPanel pnlDetails = new JPanel(new SplitLayout(true, 190));
		GuiUtil.enableEscape(this);
		pnlMain.add(pnlDetails, "RIGHT");
		pnlDetails.add(this.pnlDetails, "LEFT");
		GuiUtil.setEnabled(pnlDetails, false);
		kundeReservationTable = new KundeReservationTable();
		JScrollPane resScroll = new JScrollPane();
		resScroll.setViewport(new StripedViewport(kundeReservationTable));
		resScroll.setOpaque(true);
		resScroll.setBackground(Color.white);
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(resScroll, "Reservasjoner");
		ticketTable = new AggregatedTicketTable();
		tabbedPane.add(new StripedScrollPane(ticketTable), "Kredittkjøp");
		pnlDetails.add(tabbedPane, "RIGHT");
		content.add(pnlMain, BorderLayout.CENTER);
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(new AddAction());
		toolbar.add(new RemoveAction());
		toolbar.add(new CreditReportAction());
		content.add(toolbar, BorderLayout.NORTH);
		kundeTable.getSelectionModel().addListSelectionListener(this);
		btnOK = new JButton("Lagre");
		btnCancel = new JButton("Lukk");
		btnHent = new JButton("Hent");
		btnHent.setEnabled(false);
		btnOK.setEnabled(false);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnHent);
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnHent.addActionListener(this);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		kundeReservationTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					btnHent.setEnabled(ShoppingBasket.isInitialized() && kundeReservationTable.getSelectedRow() >= 0 && ShoppingBasket.getInstance().getReservation() == null);
				}
			}

		});
		content.add(pnlButtons, BorderLayout.SOUTH);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			kunde = kundeTable.getSelectedKunde();
			GuiUtil.setEnabled(pnlDetails, kunde != null);
			kundeReservationTable.update(kunde);
			btnOK.setEnabled(kunde != null);
			setDetailInfo();
		}
	}

	private void setDetailInfo() {
		if (kunde != null) {
			txtAddresse.setText(kunde.getAddresse());
			txtEpost.setText(kunde.getEmail());
			txtNavn.setText(kunde.getName());
			txtTlf.setText(kunde.getTlf());
			chkCredit.setSelected(kunde.isKreditt());
			txtKontaktperson.setText(kunde.getContactPerson());
			txtPostnummer.setText(kunde.getPostalCode());
			txtSted.setText(kunde.getPost());
			txtReskonto.setText(kunde.getReskontoNr());
			ticketTable.clear();
			ticketTable.load(" and ixshow.dato >= date(now()) and ixshow_tickets.kunde_id = " + kunde.getId());
		} else {
			txtAddresse.setText("");
			txtEpost.setText("");
			txtNavn.setText("");
			txtTlf.setText("");
			chkCredit.setSelected(false);
			txtKontaktperson.setText("");
			txtPostnummer.setText("");
			txtSted.setText("");
			txtReskonto.setText("");
			ticketTable.clear();
		}
	}

	public void display() {
		setSize(760, 480);
		GuiUtil.center(this);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			kunde.setAddresse(txtAddresse.getText());
			kunde.setEmail(txtEpost.getText());
			kunde.setName(txtNavn.getText());
			kunde.setTlf(txtTlf.getText());
			kunde.setKreditt(chkCredit.isSelected());
			kunde.setContactPerson(txtKontaktperson.getText());
			kunde.setPostalCode(txtPostnummer.getText());
			kunde.setPost(txtSted.getText());
			kunde.setReskontoNr(txtReskonto.getText());
			new Thread(new Runnable() {

				@Override
				public void run() {
					LoadingDialog loadingDialog = new LoadingDialog("Lagrer kunde");
					try {
						kunde.save();
						kundeTable.selectedRowChanged();
					} catch (DatabaseException e1) {
						MainFrame.showError(e1);
					} finally {
						LoadingPage.getInstance().dispose();
					}
					loadingDialog.dispose();
				}

			}).start();
		} else if (e.getSource() == btnHent) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Laster reservasjon");
						long reservationNumber = kundeReservationTable.getSelectedReservationNumber();
						List<Reservation> reservations = DataObject.load(Reservation.class, "select * from reservasjon where res_nr = ? and p_id = ? and hentefrist > now()", new Object[] {reservationNumber, Connection.getInstance().getPartner().getPartnerID()});
						if (reservations == null || reservations.size() == 0) {
							MainFrame.showInfo("Fant ingen reservasjoner på " + reservationNumber, "Ingen reservasjoner");
						} else {
							ShoppingBasket.getInstance().loadReservation(reservations.get(0));
						}
					} catch (DatabaseException e1) {
						MainFrame.showError(e1);
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
				
			}).start();;
			dispose();
		} else {
			dispose();
		}
	}

	private class AddAction extends GenericAction {

		public AddAction() {
			super("Ny kunde", "Legg til ny kunde", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			kundeTable.createKunde();
		}
	}

	private class RemoveAction extends GenericAction implements ListSelectionListener {

		public RemoveAction() {
			super("Fjern kunde", "Fjern kunde", ImageLoader.loadImageIcon("dx", "remove.png"));
			kundeTable.getSelectionModel().addListSelectionListener(this);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			new RunnableDialog("Fjerner kunde", "Fjerner kunde", new RunnableTask() {

				@Override
				public void run() {
					try {
						Kunde kunde = kundeTable.getSelectedKunde();
						boolean hasReservations = !Database.isEmpty("select count(*) from reservasjon_detaljer, reservasjon where reservasjon.kunde_id = ? and reservasjon.id = reservasjon_detaljer.reservasjon_id", new Object[] {kunde.getId()});
						boolean hasKredittSalg = !Database.isEmpty("select count(*) from ixshow_tickets where kunde_id = ?", new Object[] {kunde.getId()});
						if (hasReservations || hasKredittSalg) {
							JOptionPane.showMessageDialog(KundeDialog.this, "Denne kunden har historikk på reservasjoner/kredittsalg", "Kan ikke slette", JOptionPane.ERROR_MESSAGE);
						} else {
							kunde.delete();
							kundeTable.remove(kunde);
						}
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}
				
			}, true);
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			setEnabled(kundeTable.getSelectedKunde() != null);
		}

	}
	
	public class CreditReportAction extends GenericAction implements ListSelectionListener {

		public CreditReportAction() {
			super("Kredittsalg", "Rapport kredittsalg kunde", ImageLoader.loadImageIcon("icons", "database_table.png"));
			setEnabled(false);
			kundeTable.getSelectionModel().addListSelectionListener(this);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			FromToSelector fromToSelector = new FromToSelector();
			fromToSelector.display();
			if (!fromToSelector.wasCancelled()) {
				try {
					Date from = fromToSelector.getFrom();
					Date to = fromToSelector.getTo();
					String url = DXUrl.createUrl(String.format("/ebillett/kredittsalg.php?p_id=%d&kid=%d&%s", Connection.getInstance().getPartner().getPartnerID(), kundeTable.getSelectedKunde().getId(), from.equals(to) ? "dato=" + Database.formatDate(from) : "fra=" + Database.formatDate(from) + "&til=" + Database.formatDate(to))).toString();
					url += "&pid=" + Connection.getInstance().getPartner().getPartnerID() + "&uid=" + Connection.getInstance().getAccessToken().getUserID() + "&PHPSESSID=" + HttpLoginHandler.getInstance().getSessionID();
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
				} catch (IOException e1) {
					GuiUtil.showError(e1);
				}
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			Kunde kunde = kundeTable.getSelectedKunde();
			setEnabled(kunde != null && kunde.isKreditt());
		}
		
	}

	/**
	 * Method generated by IntelliJ IDEA GUI Designer
	 * >>> IMPORTANT!! <<<
	 * DO NOT edit this method OR call it in your code!
	 *
	 * @noinspection ALL
	 */
	private void $$$setupUI$$$() {
		pnlDetails = new JPanel();
		pnlDetails.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
		pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Opplysninger", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblTelefonnummer = new JLabel();
		lblTelefonnummer.setText("Telefonnummer");
		pnlDetails.add(lblTelefonnummer, new com.jgoodies.forms.layout.CellConstraints(1, 9, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtTlf = new JTextField();
		pnlDetails.add(txtTlf, new com.jgoodies.forms.layout.CellConstraints(3, 9, 5, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtEpost = new JTextField();
		pnlDetails.add(txtEpost, new com.jgoodies.forms.layout.CellConstraints(3, 11, 5, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblNavnFirma = new JLabel();
		lblNavnFirma.setText("Navn/Firma");
		pnlDetails.add(lblNavnFirma, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtNavn = new JTextField();
		pnlDetails.add(txtNavn, new com.jgoodies.forms.layout.CellConstraints(3, 1, 5, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblKontaktperson = new JLabel();
		lblKontaktperson.setText("Kontaktperson");
		pnlDetails.add(lblKontaktperson, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblEpost = new JLabel();
		lblEpost.setText("Epost");
		pnlDetails.add(lblEpost, new com.jgoodies.forms.layout.CellConstraints(1, 11, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtKontaktperson = new JTextField();
		pnlDetails.add(txtKontaktperson, new com.jgoodies.forms.layout.CellConstraints(3, 3, 5, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPostnummer = new JLabel();
		lblPostnummer.setText("Postnummer");
		pnlDetails.add(lblPostnummer, new com.jgoodies.forms.layout.CellConstraints(1, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtPostnummer = new JTextField();
		txtPostnummer.setColumns(4);
		pnlDetails.add(txtPostnummer, new com.jgoodies.forms.layout.CellConstraints(3, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblSted = new JLabel();
		lblSted.setText("Sted");
		pnlDetails.add(lblSted, new com.jgoodies.forms.layout.CellConstraints(5, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtSted = new JTextField();
		pnlDetails.add(txtSted, new com.jgoodies.forms.layout.CellConstraints(7, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAddresse = new JLabel();
		lblAddresse.setText("Addresse");
		pnlDetails.add(lblAddresse, new com.jgoodies.forms.layout.CellConstraints(1, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtAddresse = new JTextField();
		pnlDetails.add(txtAddresse, new com.jgoodies.forms.layout.CellConstraints(3, 5, 5, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblKreditt = new JLabel();
		lblKreditt.setText("Kreditt");
		pnlDetails.add(lblKreditt, new com.jgoodies.forms.layout.CellConstraints(1, 13, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		chkCredit = new JCheckBox();
		chkCredit.setText("");
		pnlDetails.add(chkCredit, new com.jgoodies.forms.layout.CellConstraints(3, 13, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblReskonto = new JLabel();
		lblReskonto.setText("Reskonto");
		pnlDetails.add(lblReskonto, new com.jgoodies.forms.layout.CellConstraints(5, 13, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtReskonto = new JTextField();
		pnlDetails.add(txtReskonto, new com.jgoodies.forms.layout.CellConstraints(7, 13, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		return pnlDetails;
	}
}
