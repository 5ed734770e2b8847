/*
 * Builds the ticket-sales main screen: a partner combo that feeds a show table and a category
 * table, a shopping basket panel, a bottom bar with sell and reset buttons and the total, a
 * toolbar, and a menu bar made mostly of actions obtained through GenericAction.loadAction. The
 * constructor wires all of this and then registers the page as a connection listener. The menu bar
 * is built during construction but is put on the main frame only by connect() and taken off by
 * disconnect(). connect() also fills a cash register submenu under the setup menu, which
 * disconnect() empties and detaches again, so the two calls are meant to alternate.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.mac.StartMacAppAction;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.reports.BillettIDRapportBID;
import com.dx.ebillett.reports.BillettIDRapportCNO;
import com.dx.ebillett.reports.BillettIDRapportEpost;
import com.dx.ebillett.reports.DeltakerListe;
import com.dx.ebillett.reports.OppjorsReport;
import com.dx.ebillett.scanner.FastScanningAction;
import com.dx.ebillett.seats.CountTicketAndReservationAction;
import com.dx.ebillett.seats.EmptyShoppingBasketAction;
import com.dx.ebillett.seats.SearchEbreceiptAction;
import com.dx.ebillett.seats.TicketsLogAction;
import com.dx.ebillett.seats.TransactionLogAction;
import com.dx.ebillett.seats.ViewKundeAction;
import com.dx.ebillett.seats.actions.CardPaymentAction;
import com.dx.ebillett.seats.actions.CashPaymentAction;
import com.dx.ebillett.seats.actions.CashRegisterAction;
import com.dx.ebillett.seats.actions.CreditPaymentAction;
import com.dx.ebillett.seats.actions.LastPaymentCardAction;
import com.dx.ebillett.seats.actions.LockCreditPaymentAction;
import com.dx.ebillett.seats.actions.SellAction;
import com.dx.ebillett.seats.gui.PaymentMethodLabel;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.util.ApplicationState;
import com.dx.gui.BigToggleFocusButton;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.PingLabel;
import com.dx.gui.ShowActionsAction;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.help.NtrSupportAction;
import com.dx.help.TeamViewerSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class MainPage extends JPanel implements ConnectionListener {

	private PartnerCombo combo;
	private JPanel mainSplit;
	private JScrollPane showScroll;
	private JScrollPane categoryScroll;
	private JPanel bottomSplit;
	private JPanel bottomRight;
	/**
	 * Date picker shown in the toolbar; getDate() hands out its current value.
	 */
	private JShowDate spnDate = new JShowDate();

	/**
	 * Set by every constructor call, so it refers to the most recently built page and stays null
	 * until one is built.
	 */
	private static MainPage instance = null;

	/**
	 * Built by buildMenu during construction, but attached to the frame only when connect() runs.
	 */
	private JMenuBar menuBar;
	private ShowTable showTable;
	private ShoppingBasketGUI shoppingBasketGUI;

    /**
     * Holds one action per cash register while connected; connect() fills it and disconnect()
     * empties it.
     */
    private DXMenu cashRegisterMenu = new DXMenu("Kasser");
	/**
	 * Kept as a field because connect() and disconnect() attach and detach the register submenu on
	 * it long after buildMenu has run.
	 */
	private DXMenu setupMenu;

	public MainPage() {
		super(new BorderLayout());
		// Published before any child component is created, so anything reached from this
		// constructor that calls getInstance() already gets this page.
		instance = this;
		setBorder(new EmptyBorder(3, 3, 3, 3));

		combo = new PartnerCombo();
		// The show table takes the combo, and the category table takes both the combo and the show
		// table, so they must be created in this order.
		showTable = new ShowTable(combo);
		final CategoryTable categoryTable = new CategoryTable(combo, showTable);
		showScroll = new StripedScrollPane(showTable);
		showScroll.setOpaque(false);
		categoryScroll = new JScrollPane(categoryTable);
		categoryScroll.setOpaque(false);

		// ---- main split -----
		mainSplit = new JPanel(new SplitLayout(true, .5f));
		// The show list fills one side of the main split; the other side gets the bottom split,
		// which holds the categories and the basket.
		mainSplit.add(showScroll, "LEFT");
		add(mainSplit);

		// ---- bottom split -----
		bottomSplit = new JPanel(new SplitLayout(false, 283));
		bottomSplit.add(categoryScroll, "LEFT");

		// ----- shopping basket -----
		shoppingBasketGUI = new ShoppingBasketGUI();
		// The basket sits in a scroll pane whose children are made non-opaque so the pane's
		// background shows through them.
		JScrollPane summaryScroll = new JScrollPane(shoppingBasketGUI);
		summaryScroll.setOpaque(false);
		GuiUtil.opaqueChildren(summaryScroll, false);
		bottomSplit.add(summaryScroll, "RIGHT");
		mainSplit.add(bottomSplit, "RIGHT");

		// ---- bottom -----
		bottomRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		bottomRight.add(new Spacer(20, 1));
		// Sell and reset buttons come first, followed by a bold total caption and the total
		// display itself.
		bottomRight.add(new BigToggleFocusButton(GenericAction.loadAction(SellAction.class)));
		bottomRight.add(new BigToggleFocusButton(GenericAction.loadAction(ResetAction.class)));
		JLabel totalLabel = new JLabel(" Totalt:");
		totalLabel.setFont(totalLabel.getFont().deriveFont(Font.BOLD, 22f));
		bottomRight.add(totalLabel);
		bottomRight.add(new com.dx.ebillett.seats.TotalLabel());

		// --- whiten scrollers ---
		whiten(categoryScroll);
		whiten(showScroll);

		JPanel bottom = new JPanel(new BorderLayout());
		JPanel bottomLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
		bottomLeft.add(new PingLabel());
		bottomLeft.add(new Spacer(20, 1));
		bottomLeft.add(new com.dx.ebillett.seats.LastTransactionLabel());
		bottom.add(bottomLeft, BorderLayout.WEST);
		bottom.add(bottomRight, BorderLayout.EAST);
		add(bottom, BorderLayout.SOUTH);

		// --- toolbar ---
		JPanel partnerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 4));
		partnerPanel.add(new JLabel("Arrangør   "));
		partnerPanel.add(combo);

		// The returned actions are not kept; these calls only make sure both actions have been
		// loaded.
		GenericAction.loadAction(EmptyShoppingBasketAction.class);
		GenericAction.loadAction(LastPaymentCardAction.class);

		/*
		 * Focus Actions
		 */
		GenericAction.registerAction(new GenericAction("Arrangør", "Velg arrangør", null, "A") {
			public void actionPerformed(ActionEvent e) {
				if (!ApplicationState.isLocked()) {
					combo.requestFocus();
				}
			}
		});

		GenericAction.registerAction(new GenericAction("Forestillinger", "Gå til forestillingsliste", null, "F") {
			public void actionPerformed(ActionEvent e) {
				if (!ApplicationState.isLocked()) {
					showTable.requestFocus();
				}
			}
		});

		GenericAction.registerAction(new GenericAction("Kategori", "Velg kategori", null, "K") {
			public void actionPerformed(ActionEvent e) {
				if (!ApplicationState.isLocked()) {
					categoryTable.requestFocus();
				}
			}
		});

		GenericAction.registerAction(new GenericAction("Handlekurv", "Velg handlekurv", null, "H") {
			public void actionPerformed(ActionEvent e) {
				shoppingBasketGUI.requestFocusInWindow();
			}
		});

		// Toolbar and menu both need the tables, so they are built only after the tables exist.
		buildToolbar(partnerPanel, showTable, categoryTable);

		buildMenu(showTable);

		// Registered last, so any connect callback that arrives after registration finds menuBar
		// and setupMenu already built.
		Connection.getInstance().addConnectionListener(this);
	}

    public ShowTable getShowTable() {
        return showTable;
    }

    /**
     * Fills the partner panel left to right with the date picker, the refresh, return, fetch and
     * reprint buttons, the slipp-inn button, a show locker working on the combo and both tables,
     * and the payment method label, then places the panel at the top of the page.
     */
    private void buildToolbar(JPanel partnerPanel,  final ShowTable showTable,  final CategoryTable categoryTable) {
		spnDate.setPreferredSize(new Dimension(90, 20));
		partnerPanel.add(spnDate);
		partnerPanel.add(new FocusButton(GenericAction.loadAction(RefreshAction.class)));
		partnerPanel.add(new FocusButton(GenericAction.loadAction(ReturnTicketAction.class)));

		partnerPanel.add(new FocusButton(GenericAction.loadAction(HentBillettAction.class)));
		partnerPanel.add(new FocusButton(GenericAction.loadAction(ReprintAction.class)));

		final SlippInnAction slippInnAction = GenericAction.loadAction(SlippInnAction.class);
        partnerPanel.add(new FocusButton(slippInnAction));
        // Gives the action the show table as its show container.
        slippInnAction.setShowContainer(showTable);

		partnerPanel.add(new Separator());
		partnerPanel.add(new ShowLocker(combo, showTable, categoryTable));

		partnerPanel.add(new Separator());

		partnerPanel.add(new Spacer(3, 20));
		partnerPanel.add(new PaymentMethodLabel());

		add(partnerPanel, BorderLayout.NORTH);
	}

	/**
	 * Creates every menu, hands the show table to the actions that need it, and adds the menus to
	 * menuBar at the end in a fixed order. Each call replaces menuBar and setupMenu; a call made
	 * after connect() leaves the frame showing the old bar until connect() runs again.
	 */
	public void buildMenu(final ShowTable showTable) {
		menuBar = new DXMenuBar();

		/*
		 * File Menu
		 */

		DXMenu fileMenu = new DXMenu("Fil");
		fileMenu.setMnemonic('f');
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));
        fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));

		/*
		 * Setup Menu (Oppsett)
		 */

		setupMenu = new DXMenu("Oppsett");
		setupMenu.setMnemonic('o');

		setupMenu.add(GenericAction.loadAction(SetupAction.class));
		setupMenu.add(GenericAction.loadAction(ToglePrintAction.class));
		setupMenu.add(GenericAction.loadAction(FastScanningAction.class));

		/*
		 * Tools Menu (Verktøy)
		 */
		DXMenu toolsMenu = new DXMenu("Verktøy");
		// These two actions are created fresh rather than loaded, and each is tied to the show
		// table.
		toolsMenu.add(new ViewUsedStatusAction(showTable));
		final CountTicketAndReservationAction countAction = new CountTicketAndReservationAction();
		countAction.setShowContainer(showTable);
		toolsMenu.add(countAction);
        final ScannerAction scannerAction = GenericAction.loadAction(ScannerAction.class);
        scannerAction.setShowTable(showTable);
		toolsMenu.add(scannerAction);

		// The extra admin entry is added only when Util.isWindows() returns false.
		if (!Util.isWindows()) {
			toolsMenu.add(new StartMacAppAction("admin"));
		}

		/*
		 * Reports Menu
		 */
		DXMenu reportsMenu = new DXMenu("Rapporter");
		// Each report becomes its own ReportAction together with the show table; separators split
		// the reports into three groups.
		reportsMenu.add(new ReportAction(new OppjorsReport(), showTable));
		reportsMenu.addSeparator();

		reportsMenu.add(new ReportAction(new BillettIDRapportBID(), showTable));
		reportsMenu.add(new ReportAction(new BillettIDRapportCNO(), showTable));
		reportsMenu.add(new ReportAction(new BillettIDRapportEpost(), showTable));
		reportsMenu.addSeparator();
		reportsMenu.add(new ReportAction(new DeltakerListe(), showTable));

		DXMenu logMenu = new DXMenu("Logging");
		final TicketsLogAction ticketsLogAction = GenericAction.loadAction(TicketsLogAction.class);
		ticketsLogAction.setShowContainer(showTable);
		logMenu.add(ticketsLogAction);
		logMenu.add(GenericAction.loadAction(TransactionLogAction.class));

		DXMenu ticketsMenu = new DXMenu("Billetter");
		// The fetch and return actions also sit on toolbar buttons; both places obtain them
		// through loadAction.
		ticketsMenu.add(GenericAction.loadAction(HentBillettAction.class));
		ticketsMenu.add(GenericAction.loadAction(ReturnTicketAction.class));
		ticketsMenu.add(GenericAction.loadAction(com.dx.ebillett.seats.actions.RollbackAction.class));
		final SearchEbreceiptAction searchEbreceiptAction = GenericAction.loadAction(SearchEbreceiptAction.class);
		searchEbreceiptAction.setShowContainer(showTable);
		ticketsMenu.add(searchEbreceiptAction);

		DXMenu paymentMenu = new DXMenu("Betaling");
		paymentMenu.add(GenericAction.loadAction(CashPaymentAction.class));
		paymentMenu.add(GenericAction.loadAction(CardPaymentAction.class));
		paymentMenu.add(GenericAction.loadAction(CreditPaymentAction.class));
		paymentMenu.addSeparator();
		paymentMenu.add(GenericAction.loadAction(LockCreditPaymentAction.class));

		/**
		 * Vis Menu
		 */
		DXMenu visMenu = new DXMenu("Vis");
		visMenu.add(GenericAction.loadAction(SwitchViewAction.class));
        visMenu.add(GenericAction.loadAction(BlowMeUpAction.class));

		/**
		 * Maintenance Menu (Vedlikehold)
		 */
		DXMenu maintenanceMenu = new DXMenu("Vedlikehold");
		maintenanceMenu.add(GenericAction.loadAction(ViewKundeAction.class));

		DXMenu helpMenu = new DXMenu("Hjelp");
		helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
        helpMenu.add(GenericAction.loadAction(AboutAction.class));

        DXMenu rsMenu = new DXMenu("Remote Support");

        rsMenu.add(GenericAction.loadAction(NtrSupportAction.class));
        rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));

        helpMenu.add(rsMenu);

		// Menus are added here rather than where they are built, so this block alone decides their
		// left-to-right order in the bar.
		menuBar.add(fileMenu);
		menuBar.add(setupMenu);
		menuBar.add(maintenanceMenu);
		menuBar.add(ticketsMenu);
		menuBar.add(paymentMenu);
		menuBar.add(visMenu);
		menuBar.add(toolsMenu);
		menuBar.add(logMenu);
		menuBar.add(reportsMenu);
		menuBar.add(helpMenu);
	}

	/**
	 * Returns null until the first MainPage has been constructed.
	 */
	public static MainPage getInstance() {
		return instance;
	}

	public PartnerCombo getCombo() {
		return combo;
	}

	/**
	 * The component paints an opaque white background while its children are set non-opaque, so
	 * the white shows behind them.
	 */
	private void whiten(JComponent component) {
		component.setOpaque(true);
		GuiUtil.opaqueChildren(component, false);
		component.setBackground(Color.white);
	}

	public static void main(String[] args) throws IOException {
		Runtime.getRuntime().exec("cmd /C start acrord32");
	}

	/**
	 * A null picker value is returned as null; a value that is not a Date fails the cast.
	 */
	public Date getDate() {
		return (Date) spnDate.getValue();
	}

	/**
	 * Puts the prebuilt menu bar on the main frame. Then, only if the manager reports a current
	 * cash register, adds one CashRegisterAction per register from getCashRegisters() to the
	 * register submenu and attaches that submenu to the setup menu. Calling it twice without
	 * disconnect() in between adds every register's action a second time.
	 */
	public void connect() throws Exception {
		MainFrame.getMainFrame().setJMenuBar(menuBar);
        if (CashRegisterManager.getInstance().getCashRegister() != null) {
            final List<CashRegister> registers = CashRegisterManager.getInstance().getCashRegisters();
            for (int i = 0; i < registers.size(); i++) {
                final CashRegister cashRegister = registers.get(i);
                final CashRegisterAction action = new CashRegisterAction(cashRegister);
                cashRegisterMenu.add(action);
                // Runs inside the loop, so an empty register list leaves the submenu unattached.
                setupMenu.add(cashRegisterMenu);
            }
        }
	}

	/**
	 * Undoes connect(): removes the menu bar from the frame, empties the register submenu and
	 * detaches it, so the next connect() starts from an empty submenu.
	 */
	public void disconnect() {
		MainFrame.getMainFrame().setJMenuBar(null);
        cashRegisterMenu.removeAll();
        setupMenu.remove(cashRegisterMenu);
	}

	public String getDescription() {
		return null;
	}

}
