/*
 * Shows a modal Swing dialog for finding ebreceipts by card-number digits, email, reference
 * number, purchase date and a purchase-state option, optionally limited to one show. The search
 * button runs the query in a RunnableDialog, and the result goes into the receipt table. Selecting
 * a receipt feeds the ticket table and the BBS payment log, and turns the toolbar actions on or
 * off. The actions are copy link, save PDF, reprint, email and refund, and each reads the current
 * table selection when it runs. The layout builder must run before anything else in the
 * constructor, because it creates the fields the constructor uses.
 */
package com.dx.ebillett.seats;

import com.dx.common.ContentType;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.server.RemoteRefund;
import com.dx.ebillett.util.DXUrl;
import com.dx.gui.DXToolbar;
import com.dx.gui.DateField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.mail.Address;
import com.dx.mail.Attachment;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Implements ClipboardOwner so it can be passed as the owner when the ticket link is put on the
 * system clipboard.
 */
public class SearchEbreceipt extends JDialog implements ActionListener, ListSelectionListener, ClipboardOwner {
	private PaymentLogTable paymentLogTable;
	private EbreceiptTicketsTable ticketsTable;
	/**
	 * Card names for the CardLayout in pnlPaymentLogs, used both when adding the log tables and
	 * when choosing which one to show.
	 */
	private static final String BBS = "BBS";
	private static final String PAYNET = "PAYNET";
	private CardLayout cardLayout;
	private PaymentLogTable bbsLogTable;
	private JPanel pnlPaymentLogs;
	private JPanel searchPanel;
	/**
	 * Holds the first six digits of the card number; txtCcPost holds the last six, as the info
	 * label tells the user.
	 */
	private JTextField txtCcPre;
	private JTextField txtCcPost;
	private JTextField txtEpost;
	private DateField date;
	private JButton btnSearch;
	private EbreceiptTable table;
	/**
	 * Set only when the user agrees to limit the search to the show given to the constructor; null
	 * means the search covers all shows.
	 */
	private Show show;
	private JRadioButton rdBought;
	private JRadioButton rdPayment;
	private JRadioButton rdAll;
	private JLabel lblInfo;
	private JCheckBox chkHistory;
	private JTextField txtRefNr;

	/**
	 * The parent is the main frame and the dialog is modal. show may be null, and then no question
	 * is asked.
	 */
	public SearchEbreceipt(Show show) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Søk ebillett" + (show != null ? " - " + show.getTittel() : ""), true);
		// Must run first: it creates searchPanel, the text fields, the radio buttons and the date
		// field, and the lines below use all of them.
		$$$setupUI$$$();
		paymentLogTable = new PaymentLogTable(new PaynetLogModel());
		cardLayout = new CardLayout();
		bbsLogTable = new PaymentLogTable(new BBSLogModel());
		if (show != null) {
			// Ask if a search should be limited to "show"
			int ret = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du bare søke for '" + show.getTittel() + "'?",
					"Bare " + show.getTittel() + "?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// A "no" answer or a closed prompt leaves this.show null, so the search is
			// unrestricted, even though the window title still names the show.
			if (ret == JOptionPane.YES_OPTION)
				this.show = show;
		}
		JPanel pnlTop = new JPanel(new BorderLayout());
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		searchPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		pnlTop.add(searchPanel, java.awt.BorderLayout.SOUTH);
		content.add(pnlTop, BorderLayout.NORTH);
		table = new EbreceiptTable();
		btnSearch.addActionListener(this);
		// Makes the three radio buttons mutually exclusive; rdBought is preselected during layout
		// setup, so BOUGHT is the starting mode.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(rdBought);
		buttonGroup.add(rdAll);
		buttonGroup.add(rdPayment);
		// Replaces the border set above, so the search panel ends up with 7 px of bottom padding.
		searchPanel.setBorder(new EmptyBorder(3, 3, 7, 3));
		// The receipt table goes in the "LEFT" slot and the tabbed detail pane in the "RIGHT"
		// slot, with a 0.5 split.
		JPanel pnlMain = new JPanel(new SplitLayout(true, 0.5f));
		pnlMain.add(new StripedScrollPane(table), "LEFT");
		JTabbedPane pnlBottom = new JTabbedPane();
		// The dialog itself listens so that every new selection refreshes the ticket and
		// payment-log tables.
		table.getSelectionModel().addListSelectionListener(this);

		ticketsTable = new EbreceiptTicketsTable();
		pnlPaymentLogs = new JPanel(cardLayout);
		pnlPaymentLogs.add(new StripedScrollPane(paymentLogTable), PAYNET);
		pnlPaymentLogs.add(new StripedScrollPane(bbsLogTable), BBS);

		pnlBottom.add(new StripedScrollPane(ticketsTable), "Billetter");
		pnlBottom.add(pnlPaymentLogs, "Betalingslogg");
		pnlMain.add(pnlBottom, "RIGHT");
		content.add(pnlMain, BorderLayout.CENTER);
		date.setAllowNull(true);
		// The purchase date is optional, and it starts empty; a null date is passed straight
		// through to the search.
		date.setDate(null);
		lblInfo.setText("<html><body>Legg inn de 6 siste sifrene i kortnummeret (eventuelt de 6 første også) og/eller epost-addresse og trykk 'Søk'."
				+ "<br>Status = 23 betyr at transaksjonen er gjennomført.</html></body>");
		DXToolbar toolbar = new DXToolbar();
		CopyTicketLinkAction copyAction = new CopyTicketLinkAction();
		ReprintAction reprintAction = new ReprintAction();
		SendMailAction sendMailAction = new SendMailAction();
		SaveTicketAction saveTicketAction = new SaveTicketAction();
		toolbar.add(copyAction);
		toolbar.add(saveTicketAction);
		toolbar.add(reprintAction);
		toolbar.add(sendMailAction);
		// RefundAction registers its own selection listener in its constructor, so it is not added
		// to the listener list below.
		toolbar.add(new RefundAction());
		// Each action enables or disables itself from the selected receipt, and all of them start
		// disabled.
		table.getSelectionModel().addListSelectionListener(copyAction);
		table.getSelectionModel().addListSelectionListener(reprintAction);
		table.getSelectionModel().addListSelectionListener(sendMailAction);
		table.getSelectionModel().addListSelectionListener(saveTicketAction);
		pnlTop.add(toolbar, BorderLayout.NORTH);
	}

	/**
	 * Invoked by the search button. Runs the search with the entered criteria
	 * inside a {@link RunnableDialog}.
	 */
	public void actionPerformed(ActionEvent e) {
		// Maps the radio buttons to a SelectionParameter. If neither of the other two buttons
		// reports selected, BOUGHT is used.
		SelectionParameter p = SelectionParameter.BOUGHT;
		if (rdPayment.isSelected()) {
			p = SelectionParameter.PAYMENT;
		} else if (rdAll.isSelected()) {
			p = SelectionParameter.ALL;
		}
		// A final copy, so the anonymous task can capture the chosen mode.
		final SelectionParameter theParam = p;
		new RunnableDialog(this, "Søker", "Søker...", new RunnableTask() {

			public void run() {
				// Field texts are passed unchanged, so blank fields arrive as empty strings;
				// table.search decides how they narrow the query.
				table.search(show, txtCcPre.getText(), txtCcPost.getText(), txtEpost.getText(), date.getDate(), chkHistory
						.isSelected(), txtRefNr.getText(), theParam);
			}
		}, true);

	}

	/**
	 * A new row in the ebreceipt list has been selected
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Ignores the intermediate events fired while the user is still changing the selection, so
		// the detail tables reload only once.
		if (e.getValueIsAdjusting())
			return;
		// May be null when the selection has been cleared; it is passed on unchanged to both
		// detail tables.
		Ebreceipt ebreceipt = table.getSelectedReceipt();
		bbsLogTable.select(ebreceipt);
		// Brings the BBS log card to the front, so the log for the selected receipt is the one
		// visible on the payment-log tab.
		cardLayout.show(pnlPaymentLogs, BBS);

		ticketsTable.select(ebreceipt);
	}

	/**
	 * The size is set before centering, because centering uses the window size. Since the dialog
	 * is modal, setVisible blocks the caller until the dialog is closed.
	 */
	public void display() {
		setSize(860, 600);
		GuiUtil.center(this);
		setVisible(true);
	}

	/**
	 * Purchase-state filter for the search: BOUGHT and PAYMENT match the "Kjøpt" and "Påbegynte
	 * betalinger" radio buttons, and ALL matches "Alle".
	 */
	public enum SelectionParameter {
		BOUGHT, PAYMENT, ALL;
	}

	/**
	 * Nothing to release when another application replaces the copied link on the clipboard.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	/**
	 * Copies a ticket link for the selected receipt. It is enabled only for a receipt with status
	 * 23, which the info label describes as a completed transaction.
	 */
	private class CopyTicketLinkAction extends GenericAction implements ListSelectionListener {
		public CopyTicketLinkAction() {
			super("Kopier link", "Kopier link til ebillett", GuiUtil.resize(ImageLoader
					.loadImageIcon("dx", "web.png"), 16, 16));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			Ebreceipt ebreceipt = table.getSelectedReceipt();
			// The query is built from the session ID and the receipt id; for example, session
			// "abc" and id 42 give "ssid=abc&utref=42".
			StringBuffer s = new StringBuffer("https://pay.tickets.example/ticket.php?ssid=");
			s.append(ebreceipt.getSessionID()).append("&utref=").append(ebreceipt.getId());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s.toString()),
					SearchEbreceipt.this);
			MainFrame.showInfo("Link til ebillett er lagt på clipboard og kan limes inn i epost", "Link kopiert");
		}

		public void valueChanged(ListSelectionEvent e) {
			Ebreceipt ebreceipt = table.getSelectedReceipt();
			setEnabled(ebreceipt != null && ebreceipt.getStatus() == 23);
		}

	}

	/**
	 * Downloads the ticket PDF, opens a mail dialog with it attached, and sends the mail when the
	 * dialog calls back. The mailDialog field is shared by actionPerformed, sendMail and cancel,
	 * so the callbacks depend on the dialog having been created first.
	 */
	private class SendMailAction extends GenericAction implements ListSelectionListener, MailClientListener {
		private MailClientDialog mailDialog;

		public SendMailAction() {
			super("Send epost", "Send epost", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "mail.png"), 16, 16));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			final Ebreceipt ebreceipt = table.getSelectedReceipt();
			new RunnableDialog(SearchEbreceipt.this, "Klargjør", "Klargjør epost", new RunnableTask() {

				public void run() {
					// Same query as the copied link, but as a relative path that DXUrl.createUrl
					// turns into a full URL; %d needs the id to be an integer type.
					String link = String.format("/ticket.php?ssid=%s&utref=%d", ebreceipt.getSessionID(),
							ebreceipt.getId());
					try {
						URL url = DXUrl.createUrl(link);
						InputStream in = IOUtil.openConnection(url).getInputStream();
						// The attachment is named after the show, for example "Billetter til
						// <show>.pdf", with the pdf content type.
						Attachment attachment = new Attachment(String.format("Billetter til %s.pdf", ebreceipt.getShow()),
								ContentType.getContentType("pdf"), in);
						in.close();
						// This action is the dialog's listener, so Send and Cancel come back to
						// sendMail and cancel; the partner's email is passed as the sender
						// address.
						mailDialog = new MailClientDialog(SendMailAction.this, Connection.getInstance().getPartner()
								.getEpost());
						mailDialog.getMailClient().addAttachment(attachment);
						mailDialog.getMailClient().setShowBcc(false);
						mailDialog.getMailClient().setShowCc(false);
						String toAdress = ebreceipt.getMailAddr();
						
						// The To field is prefilled only when the receipt has a non-blank address;
						// otherwise the user has to type one.
						if(toAdress != null && toAdress.trim().length() > 0){
							mailDialog.getMailClient().addTo(toAdress);
						}
						// Posted with invokeLater, so the mail dialog is shown on the Swing event
						// thread.
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {
								mailDialog.display();
							}
						});
					} catch (Exception e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}

		public void valueChanged(ListSelectionEvent e) {
			Ebreceipt ebreceipt = table.getSelectedReceipt();
			setEnabled(ebreceipt != null);
		}

		/**
		 * Copies the mail client's fields into a Mail and sets the partner description as the
		 * display name of both From and Reply-To.
		 */
		public void sendMail(MailClient source) {
			new RunnableDialog(SearchEbreceipt.this, "Sender", "Sender epost", new RunnableTask() {

				public void run() {
					Mail mail = new Mail();
					mail.configure(source);
					// Relies on configure having filled From and Reply-To, because these address
					// objects are changed in place and set back.
					Address address = mail.getFrom();
					address.setName(Connection.getInstance().getPartner().getPartnerDescription());
					mail.setFrom(address);
					address = mail.getReplyTo();
					address.setName(Connection.getInstance().getPartner().getPartnerDescription());
					mail.setReplyTo(address);
					try {
						MailSender mailSender = RemoteHttpProxy.getInstance(MailSender.class);
						mailSender.sendMail(mail);
						// The dialog is closed only after a successful send, so on an error it
						// stays open and the user can try again.
						mailDialog.dispose();
					} catch (Exception e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}

		public void cancel(MailClient source) {
			mailDialog.dispose();
		}
	}

	/**
	 * Reprints the selected receipt's tickets on the local printer. It skips cancelled or used
	 * tickets and warns before printing tickets again.
	 */
	private class ReprintAction extends GenericAction implements ListSelectionListener {
		public ReprintAction() {
			super("Reprint", "Skriv ut billetter på nytt", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "print.png"),
					16, 16));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e1) {
			final Ebreceipt ebreceipt = table.getSelectedReceipt();
			new RunnableDialog("Skriver ut", "Skriver ut billetter", new RunnableTask() {

				public void run() {
					try {
						// Loads every ticket of the receipt, joined with show, price, partner and
						// seat data; the single parameter is the receipt id.
						List<TicketVar> tickets = DataObject
								.load(
										TicketVar.class,
										"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.ebreceipt_id = ?",
										ebreceipt.getId());
						// The first pass only counts: how many tickets can be printed, and the
						// highest earlier print count among them. For example, counts 0 and 2 plus
						// one used ticket give toPrint 2 and maxTimesPrint 2.
						int maxTimesPrint = 0;
						int toPrint = 0;
						for (int i = 0; i < tickets.size(); i++) {
							TicketVar ticketVar = tickets.get(i);
							if (canPrint(ticketVar)) {
								maxTimesPrint = Math.max(maxTimesPrint, ticketVar.getTimesPrinted());
								toPrint++;
							}
						}
						if (toPrint > 0) {
							boolean print = true;
							// Asks only when some printable ticket has been printed before;
							// answering no skips printing of all tickets.
							if (maxTimesPrint > 0) {
								print = false;
								int ret = JOptionPane.showConfirmDialog(getDialog(), String.format(
										"En eller flere av billettene er skrevet ut tidligere (%d). Vil du skrive ut likevel?",
										maxTimesPrint), "Tidligere skrevet ut", JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
								if (ret == JOptionPane.YES_OPTION) {
									print = true;
								}
							}
							if (print) {
								for (int i = 0; i < tickets.size(); i++) {
									TicketVar ticketVar = tickets.get(i);
									if (canPrint(ticketVar)) {
										// Tickets are printed one at a time, and each one's count
										// is raised, shown and saved before the next. If an
										// exception occurs, it stops the loop, and tickets already
										// printed keep their updated counts.
										PrinterManager.getInstance().getPrinter().print(Arrays.asList(ticketVar));
										ticketVar.updateTimesPrinted();
										ticketsTable.updateTimesPrinted(ticketVar);
										ticketVar.save();
									}
								}
							}
						} else {
							JOptionPane.showMessageDialog(getDialog(),
									"Ingen billetter å skrive ut. Alle er enten annullert eller brukt",
									"Ingen å skrive ut", JOptionPane.WARNING_MESSAGE);
						}
					} catch (Exception e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}

		public void valueChanged(ListSelectionEvent e) {
			Ebreceipt ebreceipt = table.getSelectedReceipt();
			setEnabled(ebreceipt != null && ebreceipt.getStatus() == 23);
		}

		/**
		 * A ticket can be printed when its status is null or blank and it is not marked used; any
		 * non-blank status, such as "A", blocks it.
		 */
		private boolean canPrint(TicketVar ticketVar) {
			return (ticketVar.getStatus() == null || ticketVar.getStatus().trim().length() == 0) && !ticketVar.isUsed();
		}
	}

	/**
	 * Saves the selected receipt's ticket PDF to a chosen file. It is enabled only for status 23.
	 */
	private class SaveTicketAction extends GenericAction implements ListSelectionListener {
		private JFileChooser fileChooser;

		public SaveTicketAction() {
			super("Lagre billett", "Lagre billett til fil", GuiUtil.resize(
					ImageLoader.loadImageIcon("dx", "save.png"), 16, 16));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			// The chooser is created once and reused, so later saves start from the directory
			// chosen last time.
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
				fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
				fileChooser.setFileFilter(new FileFilter() {

					public boolean accept(File f) {
						// Lists only names that end in ".pdf", in any case.
						return f.getName().toLowerCase().endsWith(".pdf");
					}

					
					public String getDescription() {
						return ".pdf";
					}
				});
			}
			// Nothing happens unless the user approves a file in the save dialog.
			if (fileChooser.showSaveDialog(SearchEbreceipt.this) == JFileChooser.APPROVE_OPTION) {
				final Ebreceipt ebreceipt = table.getSelectedReceipt();
				final File file = fileChooser.getSelectedFile();
				new RunnableDialog(String.format("Lagrer billett til %s", ebreceipt.getShow()), "Lagrer billetter", new RunnableTask() {

					public void run() {
						String link = String.format("/ticket.php?ssid=%s&utref=%d", ebreceipt.getSessionID(),
								ebreceipt.getId());
						try {
							// The loading page is closed in the finally block, so it goes away on
							// success and on error alike.
							LoadingPage.getInstance().showLoading("Lagrer billett");
							URL url = DXUrl.createUrl(link);
							InputStream in = IOUtil.openConnection(url).getInputStream();
							String filename = file.getAbsolutePath();
							// Adds the extension only when it is missing, ignoring case: "billett"
							// becomes "billett.pdf", and "a.PDF" stays unchanged.
							if(!filename.toLowerCase().endsWith(".pdf")){
								filename += ".pdf";
							}
							FileOutputStream out = new FileOutputStream(filename);
							// Writes the downloaded PDF bytes to the file unchanged.
							IOUtil.copy(in, out);
							in.close();
							out.close();
						} catch (Exception e) {
							GuiUtil.showError(e);
						} finally {
							LoadingPage.getInstance().dispose();
						}

					}
				}, true);
			}
		}

		public void valueChanged(ListSelectionEvent e) {
			Ebreceipt ebreceipt = table.getSelectedReceipt();
			setEnabled(ebreceipt != null && ebreceipt.getStatus() == 23);
		}
	}

	/**
	 * Refunds the selected transaction on the server. As a SecureObject, it reports authorization
	 * level 1 and the description "Refunder", which Connection.isAuthorized checks.
	 */
	private class RefundAction extends GenericAction implements ListSelectionListener, SecureObject {
		public RefundAction() {
			super("Refunder", "Refunder kjøp", GuiUtil.resize(ImageLoader.loadImageIcon("icons", "basket_delete.png"),
					16, 16));
			setEnabled(false);
			// Registers itself here, so table must already exist when this action is built; the
			// constructor creates it earlier.
			table.getSelectionModel().addListSelectionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			// The user confirms that all tickets will be cancelled and that only the ticket price
			// is refunded.
			int ret = JOptionPane.showConfirmDialog(
					SearchEbreceipt.this,
					"Er du sikker på at du vil refundere denne transaksjonen. Alle billettene vil bli annullert. Kun billettpris blir refunder (uten avgift)",
					"Refundere?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (ret == JOptionPane.YES_OPTION) {
				final Ebreceipt receipt = table.getSelectedReceipt();
				new RunnableDialog(SearchEbreceipt.this, "Refunderer", "Refunderer transaksjon", new RunnableTask() {

					public void run() {
						try {
							// The remote refund receives the receipt, the current user's ID from
							// the access token, and this cash register's number.
							RemoteRefund refund = RemoteHttpProxy.getInstance(RemoteRefund.class);
							refund.refund(receipt, Connection.getInstance().getAccessToken().getUserID(), CashRegisterManager
									.getInstance().getCashRegisterNumber());
						} catch (Exception e) {
							GuiUtil.showError(SearchEbreceipt.this, e);
						}
					}
				}, true);
			}
		}

		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting())
				return;
			
			// Unlike the other actions, this ignores receipt status: it needs only a selected row
			// and an authorized user.
			setEnabled(table.getSelectedRowCount() > 0 && (Connection.isAuthorized(this)));
		}
		public int getAuthorizationLevel() {
			return 1;
		}

		public String getDescription() {
			return "Refunder";
		}
	}

	/**
	 * Builds the search panel. Odd-numbered grid columns hold components and even-numbered ones
	 * are gaps. Row 1 has the card digits and email, row 3 the reference number and date, and row
	 * 5 the options and the search button.
	 */
	private void $$$setupUI$$$() {
		JPanel searchPanel = new JPanel();
		this.searchPanel = searchPanel;
		// There are 17 columns, and only the last one grows, so lblInfo in column 17 takes the
		// spare width. There are 5 rows, of which rows 2 and 4 are gaps.
		searchPanel.setLayout(new FormLayout(
				"fill:d:noGrow,left:4dlu:noGrow,fill:56px:noGrow,left:0dlu:noGrow,fill:19px:noGrow,left:0dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:22px:noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,fill:max(d;24px):noGrow"));
		final JLabel cardNumberLabel = new JLabel();
		cardNumberLabel.setText("Kortnummer");
		searchPanel.add(cardNumberLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JTextField txtCcPre = new JTextField();
		this.txtCcPre = txtCcPre;
		txtCcPre.setColumns(6);
		// The first digits go in the 56 px column 3, the "..." label in the 19 px column 5, and
		// the last digits in column 7, so the fields read as first … last.
		searchPanel.add(txtCcPre, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(
				0, 0, 0, 0)));
		final JTextField txtCcPost = new JTextField();
		this.txtCcPost = txtCcPost;
		txtCcPost.setColumns(6);
		searchPanel.add(txtCcPost, new CellConstraints(7, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(
				0, 0, 0, 0)));
		final JLabel dotsLabel = new JLabel();
		dotsLabel.setHorizontalAlignment(JLabel.CENTER);
		dotsLabel.setText("...");
		searchPanel.add(dotsLabel, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JLabel epostLabel = new JLabel();
		epostLabel.setText("Epost");
		searchPanel.add(epostLabel, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JTextField txtEpost = new JTextField();
		this.txtEpost = txtEpost;
		txtEpost.setColumns(20);
		searchPanel.add(txtEpost, new CellConstraints(11, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(
				0, 0, 0, 0)));
		final JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new FormLayout(
				"fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow",
				"center:d:grow"));
		// The options panel spans columns 1 to 13 of row 5, leaving column 15 for the search
		// button.
		searchPanel.add(optionsPanel, new CellConstraints(1, 5, 13, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0,
				0, 0, 0)));
		final JRadioButton rdBought = new JRadioButton();
		this.rdBought = rdBought;
		// Preselected, which matches the BOUGHT default in actionPerformed.
		rdBought.setSelected(true);
		rdBought.setText("Kjøpt");
		optionsPanel.add(rdBought, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JRadioButton rdPayment = new JRadioButton();
		this.rdPayment = rdPayment;
		rdPayment.setText("Påbegynte betalinger");
		optionsPanel.add(rdPayment, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JRadioButton rdAll = new JRadioButton();
		this.rdAll = rdAll;
		rdAll.setText("Alle");
		optionsPanel.add(rdAll, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(
				0, 0, 0, 0)));
		final JCheckBox chkHistory = new JCheckBox();
		this.chkHistory = chkHistory;
		chkHistory.setText("Historiske kjøp");
		optionsPanel.add(chkHistory, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JButton btnSearch = new JButton();
		this.btnSearch = btnSearch;
		btnSearch.setText("Søk");
		searchPanel.add(btnSearch, new CellConstraints(15, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JLabel lblInfo = new JLabel();
		this.lblInfo = lblInfo;
		// Left empty here; the constructor fills in the help text after layout.
		lblInfo.setText("");
		searchPanel.add(lblInfo, new CellConstraints(17, 1, 1, 5, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0,
				0, 0, 0)));
		final JLabel refNrLabel = new JLabel();
		refNrLabel.setText("Referansenummer");
		searchPanel.add(refNrLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JTextField txtRefNr = new JTextField();
		this.txtRefNr = txtRefNr;
		txtRefNr.setColumns(6);
		searchPanel.add(txtRefNr, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(
				0, 0, 0, 0)));
		final JLabel dateLabel = new JLabel();
		dateLabel.setText("Kjøpsdato");
		searchPanel.add(dateLabel, new CellConstraints(9, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final DateField date = new DateField();
		this.date = date;
		searchPanel.add(date, new CellConstraints(11, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		// Returns only the search panel, not the whole dialog content.
		return searchPanel;
	}
}
