/*
 * Builds the eFestival main panel and starts the client. main sets the application values, look
 * and feel, locale, and keyboard and error handlers. It then initialises a chain of singletons
 * before creating this panel and the MainFrame around it. The constructor lays out a desktop with
 * a toolbar of browser actions, registers the desktop with MainFrame and builds the menu bar
 * without installing it. connect() installs the menu bar and opens an ActivityBrowser, and
 * disconnect() takes the menu bar away again.
 */
package com.dx.efestival.gui;

import com.dx.common.ApplicationValues;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.AboutAction;
import com.dx.ebillett.BlowMeUpAction;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MDIWindowMenu;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.RefreshAction;
import com.dx.ebillett.gui.ReportErrorDialog;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.util.ActivityLogAction;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.EfestivalApplicationValues;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.AccreditationDesignerAction;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardBarcodeEditor;
import com.dx.efestival.accreditation.CardBoxElementEditor;
import com.dx.efestival.accreditation.CardElementEditor;
import com.dx.efestival.accreditation.CardImageElementEditor;
import com.dx.efestival.accreditation.CardSystem;
import com.dx.efestival.accreditation.CardVariableElementEditor;
import com.dx.efestival.accreditation.TextCardElementEditor;
import com.dx.efestival.artist.OpenArtistManagerAction;
import com.dx.efestival.booking.BookingManagerAction;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.StandardFunctions;
import com.dx.efestival.reports.PersonReport;
import com.dx.efestival.reports.TransportReport;
import com.dx.efestival.security.OpenUserSecurityBrowserAction;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.DXToolbar;
import com.dx.gui.KeyboardManager;
import com.dx.gui.OpenConsoleAction;
import com.dx.gui.ShowActionsAction;
import com.dx.gui.proxies.ExportExcelAction;
import com.dx.help.TeamViewerSupport;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;
import com.sun.java.swing.plaf.windows.WindowsDesktopManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JDesktopPane;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class Efestival extends JPanel implements ConnectionListener {
	
	private DXDesktopPane desktop;
	/**
	 * Built once in the constructor and shared by connect() and disconnect(), which set it on the
	 * MainFrame and remove it.
	 */
	private JMenuBar menuBar;
	private DXToolbar toolbar;
	
	public Efestival() {
		toolbar = new DXToolbar();
		setLayout(new BorderLayout());
		desktop = new DXDesktopPane();
		// WindowsDesktopManager controls how internal frames on this desktop are moved, resized
		// and iconified.
		desktop.setDesktopManager(new WindowsDesktopManager());
		add(desktop, BorderLayout.CENTER);
		desktop.setBackground(Color.lightGray);
		// main toolbar
		toolbar.add(GenericAction.loadAction(ActivityBrowserAction.class));
		toolbar.add(GenericAction.loadAction(PersonBrowserAction.class));
		toolbar.add(GenericAction.loadAction(TransportActivityAction.class));
		toolbar.add(GenericAction.loadAction(ArenaManagerAction.class));
		toolbar.add(GenericAction.loadAction(BookingManagerAction.class));
		toolbar.add(GenericAction.loadAction(OpenArtistManagerAction.class));
		// These results are discarded, so the actions are loaded but not put on the toolbar or a
		// menu here.
		GenericAction.loadAction(RefreshAction.class);
		GenericAction.loadAction(FocusMainComponentAction.class);
		GenericAction.loadAction(FocusDetailComponentAction.class);
		add(toolbar, BorderLayout.NORTH);
		// Registers the desktop before main constructs the MainFrame, which happens only after
		// this constructor returns.
		MainFrame.setDesktopPane(desktop);
		// The menu bar is only built here; connect() installs it.
		buildMenuBar();
		// Registers for connection events; the handlers connect() and disconnect() install and
		// remove the menu bar.
		Connection.getInstance().addConnectionListener(this);
	}
	
	public static boolean isEfestival() {
		// Matches the executable name exactly, case included.
		return ApplicationValues.getInstance().getExecutable().equals("efestival.exe");
	}

	
	private void buildMenuBar() {
		menuBar = new DXMenuBar();
		DXMenu fileMenu = new DXMenu("Fil", 'f');
		fileMenu.add(GenericAction.loadAction(NewProjectAction.class));
		fileMenu.add(GenericAction.loadAction(SelectProjectAction.class));
		fileMenu.add(GenericAction.loadAction(CopyFromProjectAction.class));
		fileMenu.addSeparator();
		fileMenu.add(GenericAction.loadAction(LogoutAction.class));
		fileMenu.add(GenericAction.loadAction(ExitAction.class));
		fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));

		DXMenu windowMenu = new DXMenu("Vindu", 'v');
		windowMenu.add(GenericAction.loadAction(BlowMeUpAction.class));
		windowMenu.add(new MDIWindowMenu());

		DXMenu helpMenu = new DXMenu("Hjelp", 'h');
		DXMenu rsMenu = new DXMenu("Remote Support");
		rsMenu.add(GenericAction.loadAction(TeamViewerSupport.class));
		helpMenu.add(GenericAction.loadAction(ShowActionsAction.class));
		helpMenu.add(GenericAction.loadAction(OpenConsoleAction.class));
		helpMenu.add(rsMenu);
		helpMenu.add(GenericAction.loadAction(AboutAction.class));
		
		DXMenu dataMenu = new DXMenu("Grunndata", 'g');
		dataMenu.add(GenericAction.loadAction(OrganisationBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(SupplierBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(FunctionBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(ResourceBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(ResourceGroupBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(AcreditGroupBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(AccessLevelBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(SalBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(TeamBrowserAction.class));
		dataMenu.add(GenericAction.loadAction(OpenUserSecurityBrowserAction.class));
		dataMenu.addSeparator();
		dataMenu.add(GenericAction.loadAction(ChangeWelcomeMessageAction.class));
		
		DXMenu toolsMenu = new DXMenu("Verktøy", 'r');
		// The designer is built directly with its five element editors rather than through
		// GenericAction.loadAction.
		toolsMenu.add(new AccreditationDesignerAction(new ArrayList<CardElementEditor>(Arrays.asList(
				new TextCardElementEditor(), new CardVariableElementEditor(),
				new CardImageElementEditor(), new CardBoxElementEditor(), new CardBarcodeEditor()))
		));
		toolsMenu.add(GenericAction.loadAction(ExportExcelAction.class));
		toolsMenu.add(GenericAction.loadAction(ShowAccreditationPanelAction.class));

		DXMenu logMenu = new DXMenu("Log");
		logMenu.add(GenericAction.loadAction(ActivityLogAction.class));
		logMenu.add(GenericAction.loadAction(SMSLogAction.class));

		DXMenu reportMenu = new DXMenu("Rapporter");
		reportMenu.add(new ReportAction(new PersonReport(),null));
		reportMenu.add(new ReportAction(new TransportReport(),null));


		// The menus appear from left to right in this order, with Hjelp last.
		menuBar.add(fileMenu);
		menuBar.add(windowMenu);
		menuBar.add(dataMenu);
		menuBar.add(toolsMenu);
		menuBar.add(logMenu);
		menuBar.add(reportMenu);
		menuBar.add(helpMenu);
	}
	
	public JDesktopPane getDesktop() {
		return desktop;
	}

	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new EfestivalApplicationValues("efestival.exe", "eFestival"));

		System.setProperty("apple.laf.useScreenMenuBar", "true"); // for mac
		// The look and feel and the default locale are set before any Swing component or date
		// format is created. That way the panel, the MainFrame and formats such as DayTreeNode's
		// day labels pick them up.
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		Locale.setDefault(new Locale("no","NO"));
		// The keyboard and error-report handlers are installed as global instances before any
		// window exists.
		KeyboardManager.setInstance(new DXKeyboardManager());
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());
		Setup.initialize();

		// These getInstance calls create the singletons up front; their return values are not
		// kept.
		Setup.getInstance();
		Configuration.getInstance();

		// The login authorization level is set before EBConnect and the model singletons are
		// initialised.
		Connection.getInstance().setLoginAuthorizationLevel(2);
		EBConnect.initialize();
		StandardFunctions.getInstance();
		SectionInternalModel.initialize();
		ProjectSelectionManager.getInstance();
		EfestivalCache.getInstance();
		// The card system is set up for accreditation cards before the panel's tools menu creates
		// the accreditation designer.
		CardSystem.initiate(Card.Type.ACCREDITATION);
		// The panel is built before the MainFrame that wraps it, and then that frame is made the
		// main frame for GuiUtil.
		Efestival mainpage = new Efestival();
		MainFrame frame = new MainFrame("eFestival", mainpage);
		GuiUtil.setMainFrame(frame);
	}

	public void connect() throws Exception {
		// Each new connection installs the menu bar on the main frame.
		MainFrame.getMainFrame().setJMenuBar(menuBar);
		if (Util.isWindows()) {
		}
		// Opens an ActivityBrowser at 1024 by 768 each time a connection is made.
		new ActivityBrowser().display(1024, 768, true);
	} 

	public void disconnect() {
		// Removing the menu bar leaves its menus unreachable while disconnected.
		MainFrame.getMainFrame().setJMenuBar(null);
	}

	public String getDescription() {return null;}

}
