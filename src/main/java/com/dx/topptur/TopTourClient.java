/*
 * Main panel of the client, with an internal-frame desktop in the center and a toolbar on top. The
 * menu bar is built once in the constructor, but it is attached to the main frame only while
 * connected, through connect and disconnect as a ConnectionListener. main sets application values,
 * look and feel, locale and the keyboard scanner chain, then the error dialog, Setup, EBConnect,
 * TopTourConstants and TopTourShowManager. Only after that does it build this panel and the
 * MainFrame; TopTourShowManager.initialize runs before buildMenuBar calls its getInstance.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.RefreshAction;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.gui.ReturnTicketAction;
import com.dx.ebillett.gui.SetupAction;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.reports.DeltakerListe;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.util.ActivityLogAction;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.DXToolbar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.help.TeamViewerSupport;
import com.dx.net.EBConnect;
import com.sun.java.swing.plaf.windows.WindowsDesktopManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Locale;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TopTourClient extends JPanel implements ConnectionListener
{
  private DXDesktopPane desktop;
  /**
   * Built once in buildMenuBar and reused on every connect; null is set on the frame while
   * disconnected.
   */
  private JMenuBar menuBar;
  private DXToolbar toolbar = new DXToolbar();

  private ShowTopTourMassRegistrationAction massRegistrationAction;

  private DXMenu toolsMenu;

  public TopTourClient()
  {
    this.setLayout(new BorderLayout());
    desktop = new DXDesktopPane();
    // WindowsDesktopManager governs how internal frames on this desktop are moved, resized and
    // iconified.
    desktop.setDesktopManager(new WindowsDesktopManager());
    this.add(desktop, BorderLayout.CENTER);
    desktop.setBackground(Color.lightGray);
    // Return value discarded; called only so the action is loaded before the UI is built.
    GenericAction.loadAction(RefreshAction.class);

    toolbar.add(new TopTourSaleAction());
    toolbar.add(new StartFrameAction());
    toolbar.add(new FinishFrameAction());
    this.add(toolbar, BorderLayout.NORTH);
    // Built before this panel registers as a connection listener, so menuBar exists by the time
    // connect attaches it.
    buildMenuBar();
    //add escape action
    GenericAction.loadAction(EscapeAction.class);

    // The desktop is handed to MainFrame statically so other code can place internal frames on it.
    MainFrame.setDesktopPane(desktop);

    // Registering this panel makes each connect show the menu bar and each disconnect remove it.
    Connection.getInstance().addConnectionListener(this);

    GenericAction.loadAction(DoTransAction.class);

  } //end constructor

  private void buildMenuBar()
  {
    menuBar = new DXMenuBar();
    DXMenu fileMenu = new DXMenu("Fil", 'f');
    fileMenu.add(GenericAction.loadAction(LogoutAction.class));
    fileMenu.add(GenericAction.loadAction(ExitAction.class));
    fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));

    DXMenu maintanecMenu = new DXMenu("Vedlikehold");
    maintanecMenu.add(new ShowUserManagerAction());
    maintanecMenu.add(new StandardCategoryManagerAction());
    maintanecMenu.add(new CreateTopTourAction());

    DXMenu setupMenu = new DXMenu("Oppsett");
    setupMenu.add(new SetupAction());
    // ChangePrintAction is fetched through loadAction; SwitchRegistrationAction also fetches it
    // through loadAction and checks isSelected to choose between card and ticket printing.
    setupMenu.add(GenericAction.loadAction(ChangePrintAction.class));

    toolsMenu = new DXMenu("Verktøy");
    toolsMenu.add(new PrintFinishBarcodesAction());
    massRegistrationAction = new ShowTopTourMassRegistrationAction();
    toolsMenu.add(massRegistrationAction);
    toolsMenu.add(GenericAction.loadAction(ReturnTicketAction.class));


    DXMenu windowMenu = new DXMenu("Vindu", 'v');
    windowMenu.add(GenericAction.loadAction(BlowMeUpAction.class));

    DXMenu helpMenu = new DXMenu("Hjelp", 'h');
    // Nested submenu placed inside the help menu, not on the menu bar itself.
    DXMenu rsMenu = new DXMenu("Remote Support");
    rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
    helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
    helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));
    helpMenu.add(rsMenu);
    helpMenu.add(GenericAction.loadAction(AboutAction.class));

    DXMenu logMenu = new DXMenu("Log");
    logMenu.add(GenericAction.loadAction(ActivityLogAction.class));

    DXMenu reportMenu = new DXMenu("Rapporter");
    // Each ReportAction pairs a report with the show manager; there are three such reports,
    // followed by three export actions.
    reportMenu.add(
        new ReportAction(new DeltakerListe(),
        TopTourShowManager.getInstance()));
    reportMenu.add(
        new ReportAction(new
                         DeltakerListeYearReport(),
                         TopTourShowManager.getInstance()));
                         reportMenu.add(
                             new ReportAction(new
                                              IkkeMaalReport(),
                                              TopTourShowManager
                                              .getInstance()));
    reportMenu.add(new ExportStartersAction());
    reportMenu.add(new ExportDeltakereFromYearAction());
    reportMenu.add(new ExportUniqueEmailAction());
    // The order of these adds sets the left-to-right order of the menus.
    menuBar.add(fileMenu);
    menuBar.add(maintanecMenu);
    menuBar.add(setupMenu);
    menuBar.add(toolsMenu);
    menuBar.add(windowMenu);
    menuBar.add(logMenu);
    menuBar.add(reportMenu);
    menuBar.add(helpMenu);
  }

  public static void main(String[] args) throws Exception
  {
    // Application values are set on the connection before anything else in startup.
    Connection.getInstance().
        setApplicationValues(new TopTourApplicationValues("topptur.exe",
        "Topptur"));
    System.setProperty("apple.laf.useScreenMenuBar", "true"); // set menubar to topmost on mac

      // Set before any client component is created, so all windows use this look and feel.
      UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
    
    // Norwegian default locale; DateFormat instances created later with the default locale, such
    // as the short date in SwitchRegistrationAction, follow it.
    Locale.setDefault(new Locale("no", "NO"));
    KeyboardManager.setInstance(DXKeyboardManager.getInstance());
    //create the Scanner
    KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();

    //add WedgeScannerListener to the Scanner
    wedgeScanner.addWedgeScannerListener(ScannerProxy.getInstance());

    //add WedgeScannerListener to the DXKeyboard
    DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);
    // Loaded during startup, before the main panel exists.
    GenericAction.loadAction(LoadRegistrationAction.class);

    ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());
    //Initialize singleton setup
    Setup.initialize();
    // Called right after initialize to create the Setup instance.
    Setup.getInstance();
    EBConnect.initialize();
    // A TopTourConstants instance is registered so the participant ids are looked up on each
    // connect and reset on disconnect.
    Connection.getInstance().addConnectionListener(new TopTourConstants());
    TopTourShowManager.initialize();
    TopTourClient mainpage = new TopTourClient();
    MainFrame frame = new MainFrame("BOT Topptur", mainpage);
    // Set last, once the frame exists; dialogs that call GuiUtil.getMainFrame use it as their
    // owner.
    GuiUtil.setMainFrame(frame);
  }

  public void connect() throws Exception
  {
    // Attaches the prebuilt menu bar only after a connection is made.
    MainFrame.getMainFrame().setJMenuBar(menuBar);
  }

  public void disconnect()
  {
    MainFrame.getMainFrame().setJMenuBar(null);
  }

  public String getDescription()
  {
    // No description is given for this listener.
    return null;
  }
}
