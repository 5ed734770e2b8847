/*
 * Starts the accreditation client and reacts to connection events. main() configures the
 * connection, look and feel and keyboard handling, initializes Setup and the shared caches and
 * card system, then registers listeners and opens the main frame. On connect the File menu is
 * installed on the frame, and on disconnect the main panel is disposed and the menu removed.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.client.ClientRestartAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.ExitAction;
import com.dx.ebillett.gui.LogoutAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.efestival.EfestivalApplicationValues;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.SelectProjectAction;
import com.dx.efestival.model.EfestivalCache;
import com.dx.gui.DXMenu;
import com.dx.gui.DXMenuBar;
import com.dx.gui.KeyboardManager;
import com.dx.net.EBConnect;

import javax.swing.UIManager;

public class AccreditationApp implements ConnectionListener {
    private DXMenuBar menuBar;
    /**
     * Static so that the listener instance created in main() can dispose the panel on disconnect.
     */
    private static AccreditationPanel mainpage;

    public AccreditationApp() {
        menuBar = new DXMenuBar();

        DXMenu fileMenu = new DXMenu("File", 'F');
        fileMenu.add(GenericAction.loadAction(SelectProjectAction.class));
        fileMenu.addSeparator();
        fileMenu.add(GenericAction.loadAction(LogoutAction.class));
        fileMenu.add(GenericAction.loadAction(ExitAction.class));
        fileMenu.add(GenericAction.loadAction(ClientRestartAction.class));

        menuBar.add(fileMenu);
    }

    public static void main(String[] args) throws Exception {
        Connection.getInstance().setApplicationValues(new EfestivalApplicationValues("akkredit.exe", "Akkreditering"));
        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
        KeyboardManager.setInstance(new DXKeyboardManager());

        // Setup must be initialized before getInstance() is used for the database host and schema.
        Setup.initialize();
        Setup setup = Setup.getInstance();

        Connection.getInstance().setLoginAuthorizationLevel(9);

        OrdreCache.getInstance();

        String url = "jdbc:mysql://" + setup.getDbHost() + "/" + setup.getDbSchema() + "?dontTrackOpenResources=false";
        
        EBConnect.initialize();

        ProjectSelectionManager.getInstance();
        EfestivalCache.getInstance();
        CardSystem.initiate(Card.Type.ACCREDITATION);
        InternalModel.initialize(true);

        // Registered before the main panel, and the menu bar built in the constructor is held
        // until connect() attaches it.
        Connection.getInstance().addConnectionListener(new AccreditationApp());

        mainpage = new AccreditationPanel();
        Connection.getInstance().addConnectionListener(mainpage);

        // Created last, after all caches and listeners exist; connect() and disconnect() reach the
        // frame through MainFrame.getMainFrame().
        MainFrame frame = new MainFrame("Akkreditering", mainpage);
        GuiUtil.setMainFrame(frame);
    }

    public void connect() throws Exception {
        MainFrame.getMainFrame().setJMenuBar(menuBar);
    }

    public void disconnect() {
        mainpage.dispose();
        MainFrame.getMainFrame().setJMenuBar(null);
    }

    public String getDescription() {
        return null;
    }
}
