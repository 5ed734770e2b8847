/*
 * Holds the eKultur main panel and its startup. main sets the application values, screen-menu
 * property, look and feel, Norwegian locale, keyboard manager and error dialog. It then
 * initializes the setup, connection helper, caches and section model before creating the panel
 * inside a MainFrame. The panel hosts the MDI desktop and toolbar and builds its menu bar up
 * front. As a connection listener, it installs the menu bar on connect and removes it on
 * disconnect.
 */
package com.dx.ekultur;

import com.dx.common.ApplicationValues;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.gui.ArenaManagerAction;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.StandardFunctions;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.DXToolbar;
import com.dx.gui.KeyboardManager;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Locale;

import javax.swing.DefaultDesktopManager;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Ekultur extends JPanel implements ConnectionListener {

    private DXDesktopPane desktop;
    private JMenuBar menuBar;
    private DXToolbar toolbar = new DXToolbar();

    public Ekultur() {

        setLayout(new BorderLayout());
        desktop = new DXDesktopPane();
        desktop.setDesktopManager(new DefaultDesktopManager());
        add(desktop, BorderLayout.CENTER);
        desktop.setBackground(Color.lightGray);
        // These three actions appear on the toolbar in this order.
        toolbar.add(GenericAction.loadAction(OpenOrdreManagerAction.class));
        toolbar.add(GenericAction.loadAction(ArenaManagerAction.class));
        toolbar.add(GenericAction.loadAction(com.dx.efestival.gui.PersonBrowserAction.class));

        // These actions are loaded but not placed on the toolbar or in any menu.
        GenericAction.loadAction(com.dx.ebillett.gui.RefreshAction.class);
        GenericAction.loadAction(com.dx.efestival.gui.FocusMainComponentAction.class);
        GenericAction.loadAction(com.dx.efestival.gui.FocusDetailComponentAction.class);

        add(toolbar, BorderLayout.NORTH);
        // The desktop is handed to MainFrame here, before main constructs the frame.
        MainFrame.setDesktopPane(desktop);
        buildMenuBar();
        // Registering as a listener makes connect and disconnect run on connection changes.
        Connection.getInstance().addConnectionListener(this);
    }

    public void connect() throws Exception {

        // The menu bar is attached only once a connection exists.
        MainFrame.getMainFrame().setJMenuBar(menuBar);

        if( Util.isWindows() ) {
        }
    }

    /**
     * Returns true for any executable name other than "efestival.exe".
     */
    public static boolean isEkultur() {
        return !ApplicationValues.getInstance().getExecutable().equals("efestival.exe");
    }

    public void disconnect() {

        MainFrame.getMainFrame().setJMenuBar(null);
    }

    public String getDescription() {

        return null;
    }

    /**
     * Builds the menus. The order of the add calls at the end sets their left-to-right order. The
     * character passed to some menus is its mnemonic. The report menu has no items.
     */
    private void buildMenuBar() {

        menuBar = new DXMenuBar();

        DXMenu fileMenu = new DXMenu("Fil", new Character('f'));
        fileMenu.add(GenericAction.loadAction(com.dx.ebillett.gui.LogoutAction.class));
        fileMenu.add(GenericAction.loadAction(com.dx.ebillett.gui.ExitAction.class));
        fileMenu.add(GenericAction.loadAction(com.dx.ebillett.client.ClientRestartAction.class));

        DXMenu windowMenu = new DXMenu("Vindu", new Character('v'));
        windowMenu.add(GenericAction.loadAction(com.dx.ebillett.BlowMeUpAction.class));
        windowMenu.add(new com.dx.ebillett.gui.MDIWindowMenu());

        DXMenu helpMenu = new DXMenu("Hjelp", new Character('h'));

        DXMenu rsMenu = new DXMenu("Remote Support");
        rsMenu.add(GenericAction.loadAction(com.dx.help.TeamViewerSupport.class));

        helpMenu.add(GenericAction.loadAction(com.dx.gui.ShowActionsAction.class));
        helpMenu.add(GenericAction.loadAction(com.dx.gui.OpenConsoleAction.class));
        helpMenu.add(rsMenu);
        helpMenu.add(GenericAction.loadAction(com.dx.ebillett.AboutAction.class));

        DXMenu dataMenu = new DXMenu("Grunndata", new Character('g'));
        dataMenu.add(GenericAction.loadAction(com.dx.efestival.gui.ResourceGroupBrowserAction.class));
        dataMenu.add(GenericAction.loadAction(com.dx.efestival.gui.ResourceBrowserAction.class));
        dataMenu.add(GenericAction.loadAction(com.dx.efestival.gui.FunctionBrowserAction.class));
        dataMenu.add(GenericAction.loadAction(com.dx.efestival.gui.OrganisationBrowserAction.class));
        dataMenu.add(GenericAction.loadAction(com.dx.efestival.gui.SupplierBrowserAction.class));
        dataMenu.add(GenericAction.loadAction(com.dx.efestival.security.OpenUserSecurityBrowserAction.class));
        dataMenu.add(GenericAction.loadAction(com.dx.efestival.gui.SalBrowserAction.class));

        DXMenu toolsMenu = new DXMenu("Verktøy", new Character('r'));
        toolsMenu.add(GenericAction.loadAction(com.dx.gui.proxies.ExportExcelAction.class));

        DXMenu logMenu = new DXMenu("Log");
        logMenu.add(GenericAction.loadAction(com.dx.ebillett.util.ActivityLogAction.class));
        logMenu.add(GenericAction.loadAction(com.dx.efestival.gui.SMSLogAction.class));

        DXMenu reportMenu = new DXMenu("Rapporter");

        menuBar.add(fileMenu);
        menuBar.add(windowMenu);
        menuBar.add(dataMenu);
        menuBar.add(toolsMenu);
        menuBar.add(logMenu);
        menuBar.add(reportMenu);
        menuBar.add(helpMenu);
    }

    public static void main(String[] args) throws Exception {

        // Application values are set on the connection before any other setup.
        Connection.getInstance().setApplicationValues(new EkulturApplicationValues());
        // Swing reads this property on macOS, so it must be set before any Swing component is
        // created.
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        // Throws if this look-and-feel class is not on the classpath, which aborts startup.
        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");

        // Set before any UI exists, so locale-dependent formats created later default to
        // Norwegian.
        Locale.setDefault(new Locale("no", "NO"));
        KeyboardManager.setInstance(new DXKeyboardManager());
        ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());

        Setup.initialize();
        Setup setup = Setup.getInstance();

        // Login authorization level is 2.
        Connection.getInstance().setLoginAuthorizationLevel(2);

        String url = "jdbc:mysql://" + setup.getDbHost() + "/" + setup.getDbSchema() + "?dontTrackOpenResources=false&zeroDateTimeBehavior=convertToNull";

        EBConnect.initialize();

        EfestivalCache.getInstance();
        StandardFunctions.getInstance();

        SectionInternalModel.initialize();

        // Created only after the caches and the section model are initialized.
        Ekultur mainpage = new Ekultur();
        MainFrame frame = new MainFrame("eKultur", mainpage);

        // Registers the frame so GuiUtil.getMainFrame can parent dialogs such as the overbooking
        // prompt.
        GuiUtil.setMainFrame(frame);
    }
}
