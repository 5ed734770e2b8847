/*
 * Builds the administrative main window: a panel that holds an internal-frame desktop and a menu
 * bar of actions for setup, maintenance, tickets, reservations, tools, logging, reports and help.
 * main sets up the connection, the look and feel and the shared models in a fixed order, then
 * builds the panel and wraps it in a MainFrame. The constructor builds the menu bar but does not
 * install it. It registers the panel as a connection listener, so connect() can add the
 * Arrangement and cash register menus and install the bar, and disconnect() can strip them and
 * remove the bar again. Every action that takes a show container gets the one ShowPickGui created
 * in the constructor.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.DropReservationAction;
import com.dx.ebillett.RestoreReservationAction;
import com.dx.ebillett.backend.actions.LeietakerAction;
import com.dx.ebillett.backend.actions.OrdreAction;
import com.dx.ebillett.backend.actions.RefreshStolplanAction;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.backend.actions.ResetUsedTicketsAction;
import com.dx.ebillett.backend.actions.SendMailAction;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.gui.ReturnTicketAction;
import com.dx.ebillett.gui.SetupAction;
import com.dx.ebillett.gui.ViewUsedStatusAction;
import com.dx.ebillett.mac.StartMacAppAction;
import com.dx.ebillett.models.CashRegister;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.registration.OpenCardDesignerAction;
import com.dx.ebillett.registration.ViewShowRegistrationAction;
import com.dx.ebillett.reports.AndelEbillettRapport;
import com.dx.ebillett.reports.BillettIDRapportBID;
import com.dx.ebillett.reports.BillettIDRapportCNO;
import com.dx.ebillett.reports.BillettIDRapportEpost;
import com.dx.ebillett.reports.CategoryReport;
import com.dx.ebillett.reports.DagsoppgjorReport;
import com.dx.ebillett.reports.DeltakerListe;
import com.dx.ebillett.reports.EbillettPeriodeOppgjorRapport;
import com.dx.ebillett.reports.KredittSalgRapport;
import com.dx.ebillett.reports.OppgjorEbillettReport;
import com.dx.ebillett.reports.OppgjorUserReport;
import com.dx.ebillett.reports.OrdreRapport;
import com.dx.ebillett.reports.OrdreSalgsOversikt;
import com.dx.ebillett.reports.TotaltSalgRapport;
import com.dx.ebillett.seats.CountTicketAndReservationAction;
import com.dx.ebillett.seats.PrintEmptySeatsAction;
import com.dx.ebillett.seats.SearchEbreceiptAction;
import com.dx.ebillett.seats.TicketsLogAction;
import com.dx.ebillett.seats.ViewKundeAction;
import com.dx.ebillett.seats.ViewSeatLogAction;
import com.dx.ebillett.seats.actions.CashRegisterAction;
import com.dx.ebillett.seats.gui.ClearReservationsActions;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.ViewReservationAction;
import com.dx.ebillett.seattool.AnalyzeSeatsAction;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLogAction;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardBoxElementEditor;
import com.dx.efestival.accreditation.CardElementEditor;
import com.dx.efestival.accreditation.CardImageElementEditor;
import com.dx.efestival.accreditation.CardSystem;
import com.dx.efestival.accreditation.CardVariableElementEditor;
import com.dx.efestival.accreditation.TextCardElementEditor;
import com.dx.efestival.accreditation.TicketQRCodeElementEditor;
import com.dx.efestival.gui.AcreditGroupBrowserAction;
import com.dx.efestival.gui.ActivityBrowserAction;
import com.dx.efestival.gui.FunctionBrowserAction;
import com.dx.efestival.gui.PersonBrowserAction;
import com.dx.efestival.gui.ResourceBrowserAction;
import com.dx.efestival.gui.ResourceGroupBrowserAction;
import com.dx.efestival.gui.SupplierBrowserAction;
import com.dx.ekultur.OpenOrdreManagerAction;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.help.NtrSupportAction;
import com.dx.help.TeamViewerSupport;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;
import com.sun.java.swing.plaf.windows.WindowsDesktopManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Each construction overwrites the static instance, so getInstance reflects the most recently
 * built panel.
 */
public class Backend extends JPanel implements ConnectionListener {
  /**
   * Set only by the constructor, so it is null until the first Backend exists.
   */
  private static Backend instance;
  private DXDesktopPane desktop;
  /**
   * Built once in buildMenuBar and shown on the main frame only between connect() and
   * disconnect().
   */
  private JMenuBar menuBar;
  /**
   * Created lazily on the first connect whose partner can use efestival, and kept across
   * disconnects so later connects reuse the same menu.
   */
  private DXMenu arrMenu;
  /**
   * Created eagerly because disconnect() clears and detaches it even if connect() never filled it.
   */
  private DXMenu cashRegisterMenu = new DXMenu("Kasser");
  /**
   * Kept as a field because connect() attaches the cash register submenu here and disconnect()
   * detaches it.
   */
  private DXMenu setupMenu;

  public Backend() {
    instance = this;
    setLayout(new BorderLayout());
    desktop = new DXDesktopPane();
    desktop.setDesktopManager(new WindowsDesktopManager());
    // The desktop is handed to MainFrame statically before any MainFrame exists; main builds the
    // frame only after this constructor returns.
    MainFrame.setDesktopPane(desktop);
    // One picker serves all show-dependent actions, so they all read from the same picker.
    ShowPickGui showPicker = new ShowPickGui();
    add(desktop, BorderLayout.CENTER);
    desktop.setBackground(Color.lightGray);
    buildMenuBar(showPicker);
    // Registered last, so any connect() callback finds menuBar and setupMenu already built.
    Connection.getInstance().addConnectionListener(this);
  }

  /**
   * Every show-dependent action here is given the same showPicker instance.
   */
  private void buildMenuBar(ShowPickGui showPicker) {
    // Menus are filled below in any order; only the menuBar.add calls at the end fix their
    // left-to-right order.
    menuBar = new DXMenuBar();
    DXMenu fileMenu, toolsMenu, maintenanceMenu, ticketsMenu, reportsMenu, helpMenu, subMenu, reservationMenu, visMenu;
    //File
    fileMenu = new DXMenu("Fil", Character.valueOf('f'));
    fileMenu.add(GenericAction.loadAction(LogoutAction.class));
    fileMenu.add(GenericAction.loadAction(ExitAction.class));
    fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));
    //Vis
    visMenu = new DXMenu("Vis", Character.valueOf('v'));
    visMenu.add(new ShowCalendarAction(showPicker));
    visMenu.add(GenericAction.loadAction(BlowMeUpAction.class));
    //Oppsett
    setupMenu = new DXMenu("Oppsett", Character.valueOf('o'));
    setupMenu.add(GenericAction.loadAction(SetupAction.class));
    //Verktøy
    toolsMenu = new DXMenu("Verktøy", Character.valueOf('e'));

    // loadAction returns the type of the class passed in, so the show container can be set on the
    // result without a cast.
    SendMailAction sendMailAction = GenericAction
        .loadAction(SendMailAction.class);
    sendMailAction.setShowContainer(showPicker);
    toolsMenu.add(sendMailAction);
    toolsMenu.add(new OpenInfoMailAction());
    toolsMenu.add(new ViewUsedStatusAction(showPicker));
    RefreshStolplanAction refreshStolplanAction = new RefreshStolplanAction();
    refreshStolplanAction.setContainer(showPicker);
    toolsMenu.add(refreshStolplanAction);
    CountTicketAndReservationAction countTicketAndReservationAction = new CountTicketAndReservationAction();
    countTicketAndReservationAction.setShowContainer(showPicker);
    toolsMenu.add(countTicketAndReservationAction);
    // Wrapping the five editors in an ArrayList gives the card designer a resizable list, which
    // Arrays.asList alone is not.
    toolsMenu.add(new OpenCardDesignerAction(new ArrayList<CardElementEditor>(Arrays.asList(
            new TextCardElementEditor(),
            new CardVariableElementEditor(),
            new CardImageElementEditor(),
            new CardBoxElementEditor(),
            new TicketQRCodeElementEditor()
    ))));

    // Offered on every non-Windows platform, since the test is only !isWindows.
    if (!Util.isWindows())
      toolsMenu.add(new StartMacAppAction("billett"));
    // Seat analysis is offered only in development mode.
    if (Util.isDevel()) {
      AnalyzeSeatsAction analyzeSeatsAction = GenericAction
          .loadAction(AnalyzeSeatsAction.class);
      analyzeSeatsAction.setShowContainer(showPicker);
      toolsMenu.add(analyzeSeatsAction);
    }
    //Log
    DXMenu logMenu = new DXMenu("Logging", Character.valueOf('l'));
    ViewSeatLogAction viewSeatLogAction = GenericAction
        .loadAction(ViewSeatLogAction.class);
    viewSeatLogAction.setShowContainer(showPicker);
    logMenu.add(viewSeatLogAction);

    TicketsLogAction ticketsLogAction = GenericAction
        .loadAction(TicketsLogAction.class);
    ticketsLogAction.setShowContainer(showPicker);
    logMenu.add(ticketsLogAction);

    logMenu.add(new ActivityLogAction());
    //maintenance
    maintenanceMenu = new DXMenu("Vedlikehold");
    maintenanceMenu.add(GenericAction.loadAction(OpenBasicInfoAction.class));
    maintenanceMenu.add(GenericAction.loadAction(AcreditGroupBrowserAction.class));
    maintenanceMenu.add(GenericAction.loadAction(LeietakerAction.class));
    maintenanceMenu.add(GenericAction.loadAction(OrdreAction.class));
    // The order manager is likewise offered only in development mode.
    if (Util.isDevel())
      maintenanceMenu.add(GenericAction.loadAction(OpenOrdreManagerAction.class));
    maintenanceMenu.add(GenericAction.loadAction(ViewKundeAction.class));
    //Billetter
    ticketsMenu = new DXMenu("Billetter", Character.valueOf('b'));
    //Reservasjoner
    reservationMenu = new DXMenu("Reservasjoner");
    DropReservationAction dropAction = GenericAction
        .loadAction(DropReservationAction.class);
    RestoreReservationAction restoreAction = GenericAction
        .loadAction(RestoreReservationAction.class);
    reservationMenu.add(dropAction);
    reservationMenu.add(restoreAction);
    // Setting the container after the actions are put in the menu makes no difference here,
    // because the bar is installed on the frame only in connect().
    dropAction.setShowContainer(showPicker);
    restoreAction.setShowContainer(showPicker);
    ViewReservationAction viewReservationAction = GenericAction
        .loadAction(ViewReservationAction.class);
    viewReservationAction.setShowContainer(showPicker);
    reservationMenu.add(viewReservationAction);
    reservationMenu.add(GenericAction.loadAction(ClearReservationsActions.class));

    ticketsMenu.add(GenericAction.loadAction(ReturnTicketAction.class));
    ticketsMenu.addSeparator();
    PrintEmptySeatsAction printEmptySeatsAction = GenericAction
        .loadAction(PrintEmptySeatsAction.class);
    printEmptySeatsAction.setShowContainer(showPicker);
    ticketsMenu.add(printEmptySeatsAction);

    SearchEbreceiptAction searchEbreceiptAction = GenericAction
        .loadAction(SearchEbreceiptAction.class);
    searchEbreceiptAction.setShowContainer(showPicker);
    ticketsMenu.add(searchEbreceiptAction);
    ticketsMenu.add(new ViewShowRegistrationAction(showPicker));
    ticketsMenu.addSeparator();
    ticketsMenu.add(new ResetUsedTicketsAction(showPicker));
    //Rapportering
    reportsMenu = new DXMenu("Rapportering", Character.valueOf('r'));
    // subMenu is reused later for Remote Support, after this Statistikk menu has already been
    // attached to reportsMenu.
    subMenu = new DXMenu("Statistikk");
    subMenu.add(new ReportAction(new CategoryReport(), showPicker));
    subMenu.add(new ReportAction(new AndelEbillettRapport(), showPicker));
    DXMenu subSubMenu = new DXMenu("Rapporter");
    subSubMenu.add(new ReportAction(new TotaltSalgRapport(), showPicker));
    subSubMenu.add(new ReportAction(new EbillettPeriodeOppgjorRapport(),
        showPicker));
    subSubMenu.add(new ReportAction(new DagsoppgjorReport(), showPicker));
    subSubMenu.add(new ReportAction(new OppgjorUserReport(), showPicker));
    subSubMenu.add(new ReportAction(new KredittSalgRapport(), showPicker));
    subSubMenu.add(new ReportAction(new OppgjorEbillettReport(), showPicker));
    subSubMenu.addSeparator();
    subSubMenu.add(new ReportAction(new OrdreRapport(), showPicker));
    subSubMenu.add(new ReportAction(new OrdreSalgsOversikt(), showPicker));
    subSubMenu.addSeparator();
    subSubMenu.add(new ReportAction(new BillettIDRapportBID(), showPicker));
    subSubMenu.add(new ReportAction(new BillettIDRapportCNO(), showPicker));
    subSubMenu.add(new ReportAction(new BillettIDRapportEpost(), showPicker));
    // Rapporter is placed above Statistikk in the report menu, although it was built second.
    reportsMenu.add(subSubMenu);
    reportsMenu.add(subMenu);
    reportsMenu.add(new ReportAction(new DeltakerListe(), showPicker));
    reportsMenu.add(new ExportDeltakereAction(showPicker));
    //help
    helpMenu = new DXMenu("Hjelp", Character.valueOf('h'));
    helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
    helpMenu.add(GenericAction.loadAction(AboutAction.class));
    helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));
    //Remote support
    subMenu = new DXMenu("Remote Support");
    subMenu.add(GenericAction.loadAction(NtrSupportAction.class));
    subMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
    helpMenu.add(subMenu);

    // connect() relies on this order: Hjelp is last, so inserting at getComponentCount() - 1 puts
    // Arrangement just before it.
    menuBar.add(fileMenu);
    menuBar.add(setupMenu);
    menuBar.add(maintenanceMenu);
    menuBar.add(ticketsMenu);
    menuBar.add(reservationMenu);
    menuBar.add(visMenu);
    menuBar.add(toolsMenu);
    menuBar.add(logMenu);
    menuBar.add(reportsMenu);
    menuBar.add(helpMenu);

  }

  /**
   * Returns null until a Backend has been constructed.
   */
  public static Backend getInstance() {
    return instance;
  }

  public JDesktopPane getDesktop() {

    return desktop;
  }

  /**
   * Order matters: the look and feel and the keyboard and error-dialog hooks come before any
   * component is built, and the shared models come before the panel and frame that use them.
   */
  public static void main(String[] args) throws Exception {
    Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Backend", "eadmin.exe"));
    // Set before any component is created, because Swing components take the look and feel that is
    // current when they are built.
    if (Util.isWindows())
      UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
    else
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    KeyboardManager.setInstance(new DXKeyboardManager());
    ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());
    // initialize runs before getInstance. The result of getInstance is discarded, as are the
    // results of the later getInstance calls and of the SalModel construction; only the calls
    // themselves matter here.
    Setup.initialize();
    Setup.getInstance();
    Connection.getInstance().setLoginAuthorizationLevel(1);
    OrdreCache.getInstance();
    Configuration.getInstance();
    EBConnect.initialize();
    CashRegisterManager.getInstance();
    SectionInternalModel.initialize();
    InternalModel.initialize(true);
    new SalModel();
    // The panel must exist before the MainFrame, which takes it as content; its constructor has
    // already passed the desktop to MainFrame.
    Backend backend = new Backend();
    MainFrame mainFrame = new MainFrame("Backend", backend);
    SalCache.getInstance();
    CardSystem.initiate(Card.Type.TICKET);
    // The main frame is handed to GuiUtil only after the frame, the card system and the model
    // caches are set up.
    GuiUtil.setMainFrame(mainFrame);
  }


  /**
   * Called through the connection listener. With the ten menus from buildMenuBar,
   * getComponentCount() is 10, so Arrangement goes in at index 9, just before Hjelp. disconnect()
   * removes it, so the next connect again sees ten menus.
   */
  @Override
  public void connect() throws Exception {
    if (Connection.getInstance().getPartner().canUseEfestival()) {
      // Built only once; later connects reinsert the same menu.
      if (arrMenu == null) {
        DXMenu subMenu;
        arrMenu = new DXMenu("Arrangement", Character.valueOf('a'));
        subMenu = new DXMenu("Grunndata");
        subMenu.add(GenericAction.loadAction(PersonBrowserAction.class));
        subMenu.add(GenericAction.loadAction(SupplierBrowserAction.class));
        subMenu.add(GenericAction.loadAction(FunctionBrowserAction.class));
        subMenu.add(GenericAction.loadAction(ResourceBrowserAction.class));
        subMenu.add(GenericAction.loadAction(ResourceGroupBrowserAction.class));
        subMenu.add(GenericAction.loadAction(AcreditGroupBrowserAction.class));
        arrMenu.add(GenericAction.loadAction(ActivityBrowserAction.class));
        arrMenu.add(subMenu);
      }
      menuBar.add(arrMenu, menuBar.getComponentCount() - 1);
    }
    // Register menu items are added only when a current register is set; each register in
    // getCashRegisters gets one action, and an empty list leaves Kasser off the Oppsett menu.
    if (CashRegisterManager.getInstance().getCashRegister() != null) {
      List<CashRegister> cashRegisters = CashRegisterManager.getInstance().getCashRegisters();
      for (int i = 0; i < cashRegisters.size(); i++) {
        CashRegister cashRegister = cashRegisters.get(i);
        CashRegisterAction action = new CashRegisterAction(cashRegister);
        cashRegisterMenu.add(action);
        // This runs on each pass, but Swing moves a component that is already in a container
        // rather than adding a second copy, so Kasser appears once, at the end of Oppsett.
        setupMenu.add(cashRegisterMenu);
      }

    }
    // Installing the bar here rather than in the constructor keeps the menus off the frame until
    // connect() runs.
    MainFrame.getMainFrame().setJMenuBar(menuBar);
  }

  @Override
  public void disconnect() {
    // arrMenu is removed but not cleared, so a later connect reinserts it without rebuilding.
    if (arrMenu != null) {
      menuBar.remove(arrMenu);
    }
    // Clearing the items keeps the next connect() from appending a second set of register actions.
    cashRegisterMenu.removeAll();
    setupMenu.remove(cashRegisterMenu);
    // The bar stays built and is installed again by the next connect().
    MainFrame.getMainFrame().setJMenuBar(null);
  }

  /**
   * Returns null; this listener gives no description.
   */
  @Override
  public String getDescription() {
    return null;
  }
}
