/*
 * Builds the main seat-sales screen and starts the application around it. The constructor lays out
 * a top strip (show list, show details, shopping basket), a category overview beside a summary,
 * the section seat view, a toolbar of actions and a status bar with the total and the sell button.
 * It also builds the full menu bar, but the bar is attached to the main frame only in connect and
 * taken off again in disconnect, which also adds or removes one menu entry per cash register. Key
 * events reach the registered handlers in insertion order until one consumes them. main
 * initializes the shared singletons, then creates this panel, the frame, the card and keyboard
 * scanners and a shutdown hook.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.DropReservationAction;
import com.dx.ebillett.RestoreReservationAction;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.ShowSelectionListener;
import com.dx.ebillett.ShowUserguideAction;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.HentBillettAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.gui.ReprintAction;
import com.dx.ebillett.gui.ReturnTicketAction;
import com.dx.ebillett.gui.ScannerAction;
import com.dx.ebillett.gui.SetupAction;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.gui.SlippInnAction;
import com.dx.ebillett.gui.SwitchViewAction;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.gui.ToglePrintAction;
import com.dx.ebillett.gui.ViewUsedStatusAction;
import com.dx.ebillett.mac.StartMacAppAction;
import com.dx.ebillett.models.BankAvstemmingAction;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.NavigationActions;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.nfc.NfcReader;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.registration.ViewShowRegistrationAction;
import com.dx.ebillett.reports.BillettIDRapportBID;
import com.dx.ebillett.reports.BillettIDRapportCNO;
import com.dx.ebillett.reports.BillettIDRapportEpost;
import com.dx.ebillett.reports.DeltakerListe;
import com.dx.ebillett.reports.KontantOppgjorReport;
import com.dx.ebillett.reports.KredittSalgRapport;
import com.dx.ebillett.reports.OppjorsReport;
import com.dx.ebillett.scanner.CreditCardReader;
import com.dx.ebillett.scanner.CreditCardReaderListener;
import com.dx.ebillett.scanner.FastScanningAction;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.KeyboardWedgeScannerListener;
import com.dx.ebillett.seats.CategoryOverview;
import com.dx.ebillett.seats.CheckReservations;
import com.dx.ebillett.seats.CountTicketAndReservationAction;
import com.dx.ebillett.seats.EmptyShoppingBasketAction;
import com.dx.ebillett.seats.LastTransactionLabel;
import com.dx.ebillett.seats.LoadReservationAction;
import com.dx.ebillett.seats.PlacementItem;
import com.dx.ebillett.seats.PrintEmptySeatsAction;
import com.dx.ebillett.seats.ReservationAction;
import com.dx.ebillett.seats.SearchEbreceiptAction;
import com.dx.ebillett.seats.SectionGUI2;
import com.dx.ebillett.seats.SectionModel;
import com.dx.ebillett.seats.SectionPanel;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.SummaryPanel;
import com.dx.ebillett.seats.TicketsLogAction;
import com.dx.ebillett.seats.TotalLabel;
import com.dx.ebillett.seats.TransactionLogAction;
import com.dx.ebillett.seats.ViewKundeAction;
import com.dx.ebillett.seats.ViewSeatLogAction;
import com.dx.ebillett.seats.actions.BreakupAction;
import com.dx.ebillett.seats.actions.CardPaymentAction;
import com.dx.ebillett.seats.actions.CashPaymentAction;
import com.dx.ebillett.seats.actions.CashRegisterAction;
import com.dx.ebillett.seats.actions.ComplexTransactionAction;
import com.dx.ebillett.seats.actions.CreditPaymentAction;
import com.dx.ebillett.seats.actions.DeleteAction;
import com.dx.ebillett.seats.actions.JoinAction;
import com.dx.ebillett.seats.actions.LastPaymentCardAction;
import com.dx.ebillett.seats.actions.LockCreditPaymentAction;
import com.dx.ebillett.seats.actions.RefreshAction;
import com.dx.ebillett.seats.actions.RollbackAction;
import com.dx.ebillett.seats.actions.SellAction;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardSystem;
import com.dx.gui.BigToggleFocusButton;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.KeyEventHandler;
import com.dx.gui.KeyEventMaster;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.PingLabel;
import com.dx.gui.ShowActionsAction;
import com.dx.gui.SplitLayout;
import com.dx.gui.StatusBar;
import com.dx.gui.ToolbarPanel;
import com.dx.help.TeamViewerSupport;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The main class for the eBillett-seats application.
 */
public class EbillettSeats extends JPanel implements ConnectionListener, KeyEventMaster, ShowSelectionListener {
  private SectionModel model;
  private ShowList showList;
  private ShowPanel showPanel;
  private SectionPanel sectionPanel;
  /**
   * Set by the constructor, so it holds the most recently built panel and stays null until the
   * first one is built.
   */
  private static EbillettSeats instance;
  private DXMenuBar menuBar;
  private CategoryOverview categoryOverview;
  /**
   * Handlers are tried in the order they were added; processEvent stops at the first one that
   * consumes the event.
   */
  private ArrayList<KeyEventHandler> keyEventHandlers = new ArrayList<KeyEventHandler>();
  private SectionGUI2 sectionGUI2;
  /**
   * Filled with one entry per cash register in connect and emptied in disconnect, so the same menu
   * object is reused across reconnects.
   */
  private DXMenu cashRegisterMenu = new DXMenu("Kasser");
  /**
   * Created in buildMenu; connect and disconnect attach and detach cashRegisterMenu here, so
   * buildMenu must have run before either is called.
   */
  private DXMenu setupMenu;

  /**
   * The order of construction matters: showList is created first because sectionGUI2, buildMenu,
   * the toolbar actions and the navigation actions all take it as their show container.
   */
  public EbillettSeats() {
    ShowSelectionFunnel.getInstance().addShowSelectionListener(this);
    Connection.getInstance().addConnectionListener(this);
    // Assigned before any child component is built, so getInstance returns this panel from this
    // point on.
    instance = this;
    JPanel content = new JPanel(new BorderLayout());
    setLayout(new BorderLayout());
    // The top strip holds three parts side by side: the scrolling show list, the details panel
    // under its header, and the basket container.
    JPanel pnlTop = new JPanel(new SortOfFlowLayout());
    showList = new ShowList();
    sectionGUI2 = new SectionGUI2(showList);
    ShoppingBasketGUI shoppingBasketGUI = new ShoppingBasketGUI();
    buildMenu(showList);
    showPanel = new ShowPanel();

    JScrollPane showListPane = new JScrollPane();
    // The custom viewport draws column separator lines over the list when the view it wraps is a
    // JTable.
    showListPane.setViewport(new MyViewport(showList));
    showListPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    pnlTop.add(showListPane);
    JPanel showContainer = new JPanel(new BorderLayout());
    showContainer.add(new EHeader("Detaljer"), BorderLayout.NORTH);
    showContainer.add(showPanel, BorderLayout.CENTER);
    pnlTop.add(showContainer);
    // Only the width is fixed here, at 300 pixels.
    showPanel.setPreferredSize(new Dimension(300, -1));

    // Fixes the top strip's height at 234 pixels; the width is given as -1.
    pnlTop.setPreferredSize(new Dimension(-1, 234));
    pnlTop.setOpaque(true);
    pnlTop.setBackground(Color.white);
    GenericAction.loadAction(EmptyShoppingBasketAction.class);

    JPanel pnlCenter = new JPanel(new BorderLayout());
    ShoppingBasketContainer basketContainer = new ShoppingBasketContainer(shoppingBasketGUI, new ShoppingBasketSummary());
    pnlTop.add(basketContainer);
    pnlTop.setBorder(new ThickBorder());
    model = new SectionModel(null, null);
    // As the first handler added, this proxy gets the first chance at every key event passed to
    // processEvent.
    addKeyEventHandler(new ChangeCategoryProxy(shoppingBasketGUI, showList));
    // The container listens for focus changes on the basket table it wraps.
    shoppingBasketGUI.addFocusListener(basketContainer);

    pnlCenter.add(sectionGUI2);

    JPanel pnlNorth = new JPanel(new BorderLayout());
    pnlNorth.add(pnlTop, BorderLayout.CENTER);
    categoryOverview = new CategoryOverview();
    JPanel centerPanel = new JPanel(new SplitLayout(false, 615));
    centerPanel.add(categoryOverview, "LEFT");
    centerPanel.add(new SummaryPanel(), "RIGHT");
    pnlNorth.add(centerPanel, BorderLayout.SOUTH);

    content.add(pnlNorth, BorderLayout.NORTH);
    content.add(pnlCenter, BorderLayout.CENTER);
    content.setOpaque(true);
    content.setBackground(Color.white);

    // The toolbar panel wraps all content built so far and fills the center of this panel; the
    // status bar goes to the south below it.
    ToolbarPanel mainToolbar = new ToolbarPanel(content);
    // The basket GUI is set on the delete, breakup and join actions before they go on the toolbar,
    // since they act on that basket.
    DeleteAction deleteAction = GenericAction.loadAction(DeleteAction.class);
    deleteAction.setShoppingBasketGUI(shoppingBasketGUI);
    mainToolbar.add(deleteAction);

    BreakupAction breakupAction = GenericAction.loadAction(BreakupAction.class);
    breakupAction.setShoppingBasketGUI(shoppingBasketGUI);
    mainToolbar.add(breakupAction);

    JoinAction joinAction = GenericAction.loadAction(JoinAction.class);
    joinAction.setShoppingBasketGUI(shoppingBasketGUI);
    mainToolbar.add(joinAction);
    mainToolbar.addSeparator();
    mainToolbar.add(GenericAction.loadAction(ReturnTicketAction.class));
    SlippInnAction slippInnAction = GenericAction.loadAction(SlippInnAction.class);
    // The slip-in action reads shows from the show list.
    slippInnAction.setShowContainer(showList);
    mainToolbar.add(slippInnAction);
    mainToolbar.add(GenericAction.loadAction(HentBillettAction.class));
    mainToolbar.add(GenericAction.loadAction(ReprintAction.class));
    mainToolbar.addSeparator();
    mainToolbar.add(GenericAction.loadAction(SetupAction.class));
    // ReservationAction and LastPaymentCardAction are loaded here without being put on the
    // toolbar; ReservationAction also appears in the reservations menu built by buildMenu.
    GenericAction.loadAction(ReservationAction.class);
    GenericAction.loadAction(LastPaymentCardAction.class);
    mainToolbar.addSeparator();
    mainToolbar.add(GenericAction.loadAction(RefreshAction.class));
    add(mainToolbar, BorderLayout.CENTER);

    setOpaque(true);
    setBackground(Color.white);
    StatusBar statusBar = new StatusBar();

    statusBar.add(new PingLabel(), StatusBar.Location.WEST);
    statusBar.add(new LastTransactionLabel(), StatusBar.Location.WEST);

    statusBar.add(new PlacementItem());

    // The sell action is shown as a large toggle button in the status bar's default location.
    statusBar.add(new BigToggleFocusButton(GenericAction.loadAction(SellAction.class)));

    // The leading space separates the label from the items to its west; it is set bold at 22
    // points to match the total beside it.
    JLabel totalLabel = new JLabel(" Totalt:");
    totalLabel.setFont(totalLabel.getFont().deriveFont(Font.BOLD, 22f));
    statusBar.add(totalLabel, StatusBar.Location.EAST);
    statusBar.add(new TotalLabel(), StatusBar.Location.EAST);

    statusBar.add(WarningLabel.getInstance(), StatusBar.Location.CENTER);
    add(statusBar, BorderLayout.SOUTH);
    // This action is loaded with the show list passed as an extra argument.
    GenericAction.loadAction(ShowFastListAction.class, showList);
    GenericAction.loadAction(SelectMultipleAction.class);
    NavigationActions.loadActions(shoppingBasketGUI, showList);
    GenericAction.loadAction(BlowMeUpAction.class);
    // Reservation checks are registered as their own connection listener, separate from this
    // panel.
    Connection.getInstance().addConnectionListener(new CheckReservations());
  }

  /**
   * Builds a new menu bar each call, replacing menuBar and setupMenu; the bar is not shown until
   * connect installs it on the main frame. Menus that act on shows receive showList through
   * setShowContainer or their constructor.
   */
  public void buildMenu(ShowList showList) {
    menuBar = new DXMenuBar();
    DXMenu fileMenu = new DXMenu("Fil");
    fileMenu.setMnemonic('f');
    fileMenu.add(GenericAction.loadAction(LogoutAction.class));
    fileMenu.add(GenericAction.loadAction(ExitAction.class));
    fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));
    setupMenu = new DXMenu("Oppsett");
    setupMenu.setMnemonic('o');
    setupMenu.add(GenericAction.loadAction(SetupAction.class));
    setupMenu.add(GenericAction.loadAction(ToglePrintAction.class));
    setupMenu.add(GenericAction.loadAction(FastScanningAction.class));

    DXMenu logMenu = new DXMenu("Logging");
    ViewSeatLogAction viewAction = GenericAction.loadAction(ViewSeatLogAction.class);
    viewAction.setShowContainer(showList);
    logMenu.add(viewAction);
    TicketsLogAction ticketsAction = GenericAction.loadAction(TicketsLogAction.class);
    ticketsAction.setShowContainer(showList);
    logMenu.add(ticketsAction);
    logMenu.add(GenericAction.loadAction(TransactionLogAction.class));
    DXMenu toolsMenu = new DXMenu("Verkt\u00f8y");
    toolsMenu.add(new ViewUsedStatusAction(showList));
    CountTicketAndReservationAction countAction = new CountTicketAndReservationAction();
    countAction.setShowContainer(showList);
    toolsMenu.add(countAction);
    ScannerAction scannerAction = GenericAction.loadAction(ScannerAction.class);
    scannerAction.setShowTable(showList);
    toolsMenu.add(scannerAction);
    // The driver download and the admin launcher are offered only when the platform is not
    // Windows.
    if (!Util.isWindows()) {
      toolsMenu.add(new DownloadFTDIDriverAction());
      toolsMenu.add(new StartMacAppAction("admin"));
    }
    DXMenu paymentMenu = new DXMenu("Betaling");
    paymentMenu.add(GenericAction.loadAction(CashPaymentAction.class));
    paymentMenu.add(GenericAction.loadAction(CardPaymentAction.class));
    paymentMenu.add(GenericAction.loadAction(CreditPaymentAction.class));
    paymentMenu.add(GenericAction.loadAction(ComplexTransactionAction.class));
    paymentMenu.addSeparator();
    paymentMenu.add(GenericAction.loadAction(LockCreditPaymentAction.class));
    paymentMenu.addSeparator();
    paymentMenu.add(GenericAction.loadAction(BankAvstemmingAction.class));

    DXMenu reportsMenu = new DXMenu("Rapporter");
    reportsMenu.add(new ReportAction(new OppjorsReport(), showList));
    reportsMenu.add(new ReportAction(new KontantOppgjorReport(), showList));
    reportsMenu.add(new ReportAction(new KredittSalgRapport(), showList));
    reportsMenu.addSeparator();
    reportsMenu.add(new ReportAction(new BillettIDRapportBID(), showList));
    reportsMenu.add(new ReportAction(new BillettIDRapportCNO(), showList));
    reportsMenu.add(new ReportAction(new BillettIDRapportEpost(), showList));
    reportsMenu.addSeparator();
    reportsMenu.add(new ReportAction(new DeltakerListe(), showList));

    DXMenu visMenu = new DXMenu("Vis");
    DXMenu seterMeny = new DXMenu("Seter");
    seterMeny.add(new ChangeRenderingAction(0));
    seterMeny.add(new ChangeRenderingAction(1));
    visMenu.add(seterMeny);
    visMenu.add(GenericAction.loadAction(SwitchViewAction.class));
    visMenu.add(GenericAction.loadAction(BlowMeUpAction.class));

    DXMenu helpMenu = new DXMenu("Hjelp");
    helpMenu.add(GenericAction.loadAction(ShowUserguideAction.class));
    helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
    helpMenu.add(GenericAction.loadAction(ViewSeatStatusAction.class));
    helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));

    // The remote support menu is nested as a submenu inside the help menu, not added to the bar
    // itself.
    DXMenu rsMenu = new DXMenu("Remote Support");
    rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
    helpMenu.add(rsMenu);

    DXMenu maintenanceMenu = new DXMenu("Vedlikehold");
    maintenanceMenu.add(GenericAction.loadAction(ViewKundeAction.class));

    DXMenu reservationMenu = new DXMenu("Reservasjoner");
    reservationMenu.add(GenericAction.loadAction(ReservationAction.class));
    reservationMenu.add(GenericAction.loadAction(LoadReservationAction.class));
    DropReservationAction dropReservationAction = GenericAction.loadAction(DropReservationAction.class);
    RestoreReservationAction restoreReservationAction = GenericAction.loadAction(RestoreReservationAction.class);
    reservationMenu.add(dropReservationAction);
    reservationMenu.add(restoreReservationAction);
    dropReservationAction.setShowContainer(showList);
    restoreReservationAction.setShowContainer(showList);
    ViewReservationAction viewReservationAction = GenericAction.loadAction(ViewReservationAction.class);
    viewReservationAction.setShowContainer(showList);
    reservationMenu.add(viewReservationAction);
    reservationMenu.add(GenericAction.loadAction(ClearReservationsActions.class));

    DXMenu ticketsMenu = new DXMenu("Billetter");
    ticketsMenu.add(GenericAction.loadAction(HentBillettAction.class));
    ticketsMenu.add(GenericAction.loadAction(ReturnTicketAction.class));
    ticketsMenu.add(GenericAction.loadAction(RollbackAction.class));
    PrintEmptySeatsAction printEmptySeatsAction = GenericAction.loadAction(PrintEmptySeatsAction.class);
    printEmptySeatsAction.setShowContainer(showList);
    ticketsMenu.add(printEmptySeatsAction);
    SearchEbreceiptAction searchEbreceiptAction = GenericAction.loadAction(SearchEbreceiptAction.class);
    searchEbreceiptAction.setShowContainer(showList);
    ticketsMenu.add(searchEbreceiptAction);
    ticketsMenu.add(new ViewShowRegistrationAction(showList));

    // Menus appear on the bar in the order added here, with help last.
    menuBar.add(fileMenu);
    menuBar.add(setupMenu);
    menuBar.add(maintenanceMenu);
    menuBar.add(ticketsMenu);
    menuBar.add(reservationMenu);
    menuBar.add(paymentMenu);
    menuBar.add(visMenu);
    menuBar.add(toolsMenu);
    menuBar.add(logMenu);
    menuBar.add(reportsMenu);

    menuBar.add(helpMenu);
  }

  /**
   * Walks the handlers in insertion order and calls the method that matches the event ID; the
   * first handler that returns true ends the walk and the event counts as consumed. Example: for
   * KEY_PRESSED with handlers A then B, if A.keyPressed returns false and B.keyPressed returns
   * true, the result is true and later handlers are not called. With no handlers, or if none
   * consumes the event, the result is false.
   */
  public boolean processEvent(KeyEvent keyEvent) {
    for (int i = 0; i < keyEventHandlers.size(); i++) {
      KeyEventHandler handler = keyEventHandlers.get(i);
      switch (keyEvent.getID()) {
        case KeyEvent.KEY_TYPED:
          if (handler.keyTyped(keyEvent)) {
            return true;
          }
          break;
        case KeyEvent.KEY_PRESSED:
          if (handler.keyPressed(keyEvent)) {
            return true;
          }
          break;
        case KeyEvent.KEY_RELEASED:
          if (handler.keyReleased(keyEvent)) {
            return true;
          }
          break;
      }
    }
    return false;
  }

  /**
   * Duplicates are allowed; a handler added twice is asked twice per event.
   */
  public void addKeyEventHandler(KeyEventHandler h) {
    keyEventHandlers.add(h);
  }

  /**
   * ArrayList.remove(Object) drops only the first equal occurrence, so a handler added twice must
   * be removed twice.
   */
  public void removeKeyEventHandler(KeyEventHandler h) {
    keyEventHandlers.remove(h);
  }

  /**
   * Viewport that draws vertical column separator lines across the whole visible area of the table.
   */
  private class MyViewport extends JViewport implements TableColumnModelListener {
    private JTable table;

    public MyViewport(Component c) {
      setView(c);
      setOpaque(true);
      setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
    }

    /**
     * Detaches from the previous table's column model before attaching to the new one, so only the
     * table currently shown triggers repaints. A view that is not a JTable leaves the previous
     * table reference in place.
     */
    public void setView(Component view) {
      if (table != null) {
        table.getColumnModel().removeColumnModelListener(this);
      }
      if (view instanceof JTable) {
        table = (JTable) view;
        table.getColumnModel().addColumnModelListener(this);
      }
      super.setView(view);
    }

    /**
     * After the normal paint, draws a light gray vertical line at the right edge of every column
     * except the last, from the top down to the clip height. x accumulates the column widths: with
     * widths 100, 50 and 80, lines go at x=99 and x=149, and none follows the last column.
     */
    public void paint(Graphics g) {
      super.paint(g);
      TableColumnModel cm = table.getColumnModel();
      int x = 0;
      Rectangle b = g.getClipBounds();
      Color org = g.getColor();
      g.setColor(Color.lightGray);
      for (int i = 0; i < cm.getColumnCount(); i++) {
        TableColumn tc = cm.getColumn(i);
        if (i < cm.getColumnCount() - 1) {
          int width = tc.getWidth();
          g.drawLine(width - 1 + x, 0, width - 1 + x, b.height);
          x += width;
        }
      }
      g.setColor(org);
    }

    /**
     * Every column model change triggers a repaint, so the separator lines follow added, removed,
     * moved or resized columns.
     */
    public void columnAdded(TableColumnModelEvent e) {
      repaint();
    }

    public void columnRemoved(TableColumnModelEvent e) {
      repaint();
    }

    public void columnMoved(TableColumnModelEvent e) {
      repaint();
    }

    public void columnMarginChanged(ChangeEvent e) {
      repaint();
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
      repaint();
    }
  }

  /**
   * Returns the panel last built by the constructor, or null if none has been built yet.
   */
  public static EbillettSeats getInstance() {
    return instance;
  }

  /**
   * Main method: starts the application.
   *
   * @param args not used.
   * @throws Exception if the look and feel or startup initialization fails
   */
  public static void main(String[] args) throws Exception {
    // Default application values are set only when none exist yet, so values set earlier are kept.
    if(Connection.getInstance().getApplicationValues()==null){
      Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett","ebillett.exe"));
    }
    // The look and feel is chosen before any component is created so every component picks it up:
    // a named look-and-feel class on Windows, the system one elsewhere.
    if (Util.isWindows()) {
      UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
    } else {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    KeyboardManager.setInstance(DXKeyboardManager.getInstance());
    ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());
    // Initialize some of the singleton objects
    Setup.initialize();
    Setup.getInstance();

    // These managers and models are set up before the panel is constructed, since the panel's
    // actions and components are created in its constructor.
    com.dx.net.EBConnect.initialize();
    CashRegisterManager.getInstance();   // This will initialize the cash register system
    new com.dx.ebillett.gui.wizards.NewInstallationWizard();
    SectionInternalModel.initialize();
    InternalModel.initialize(true);
    PrinterManager.getInstance();
    SalCache.getInstance();
    EbillettSeats ebillettSeats = new EbillettSeats();
    Configuration.getInstance();
    // The panel is wrapped in the main frame; connect later reaches that frame through
    // MainFrame.getMainFrame to install the menu bar.
    MainFrame f = new MainFrame("ebillett", ebillettSeats);
    CreditCardReader creditCardReader = new CreditCardReader();
    // Card swipes are routed to the show list through the credit card listener; the credit card
    // reader is registered with the keyboard manager before the keyboard scanner.
    creditCardReader.addWedgeScannerListener(new CreditCardReaderListener(ebillettSeats.getShowTable()));
    DXKeyboardManager.getInstance().addWedgeScannerListener(creditCardReader);
    KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
    wedgeScanner.addWedgeScannerListener(new KeyboardWedgeScannerListener(ebillettSeats.getShowTable()));
    DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);
    // The NFC reader is tied to the keyboard scanner and follows connection changes as a
    // connection listener.
    Connection.getInstance().addConnectionListener(new NfcReader(wedgeScanner));
    // On JVM shutdown every row in the shopping basket is deleted.
    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
      public void run() {
        ShoppingBasket.getInstance().deleteAllRows();
      }
    }));
    new ViewSeatStatusesPanel();
    CardSystem.initiate(Card.Type.TICKET);
    GuiUtil.setMainFrame(f);
  }

  /**
   * Exposes the show list as a ShowContainer for the scanner listeners built in main.
   */
  private ShowContainer getShowTable() {
    return showList;
  }

  /**
   * Called through the show selection funnel this panel joined in its constructor; the chosen show
   * goes to the section seat view and the source is ignored.
   */
  public void showSelected(Object source, Show show) {
    sectionGUI2.select(show);
  }

  /**
   * When a current cash register is set, each register in the list gets its own entry in
   * cashRegisterMenu and that menu is placed under the setup menu; with no current register
   * nothing is added. In every case the menu bar built in the constructor is then installed on the
   * main frame.
   */
  public void connect() throws Exception {
    if(CashRegisterManager.getInstance().getCashRegister() != null){
      List<CashRegister> cashRegistersList = CashRegisterManager.getInstance().getCashRegisters();
      for (int i = 0; i < cashRegistersList.size(); i++){
        CashRegister cashRegister = cashRegistersList.get(i);
        CashRegisterAction cashRegisterAction = new CashRegisterAction(cashRegister);
        cashRegisterMenu.add(cashRegisterAction);
        setupMenu.add(cashRegisterMenu);
      }
    }
    MainFrame.getMainFrame().setJMenuBar(menuBar);
  }

  /**
   * Removes the menu bar, empties the register menu and detaches it from the setup menu, so the
   * next connect rebuilds the entries from the current register list and entries do not pile up
   * across reconnects.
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
