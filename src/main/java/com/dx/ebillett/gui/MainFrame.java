/*
 * Top-level window that switches between a login page and the supplied main page with a card
 * layout, driven by connection callbacks: connect shows the main page and takes its title from the
 * connection, disconnected returns to login. The last constructed frame is published through a
 * static field, and the desktop pane used by other windows is a separate static set through
 * setDesktopPane. Position and size are written to settings on every move or resize unless the
 * frame is in full-screen mode, which blowUp toggles by rebuilding the frame with or without
 * decoration. Static helpers show error, warning and info dialogs over the main frame.
 */
package com.dx.ebillett.gui;

import com.dx.common.ApplicationValues;
import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.DisconnectedListener;
import com.dx.ebillett.update.PatchManager;
import com.dx.ebillett.version.Version;
import com.dx.gui.ConsoleDialog;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

public class MainFrame extends JFrame implements ConnectionListener, DisconnectedListener,ComponentListener{
    /**
     * Set by two of the constructors and read by getMainFrame; until one of them has run it is
     * null, so the dialog helpers open their dialogs with no parent.
     */
    public static MainFrame instance = null;
    private CardLayout layout;
    private LoginPage loginPage;
    private final static String LOGIN_PAGE = "LOGIN_PAGE";
    private final static String MAIN_PAGE = "MAIN_PAGE";
    private Container content;
    /**
     * True while in full-screen mode; it suppresses saveSizeAndLocation so the windowed geometry
     * kept in settings survives until blowUp(false) restores it.
     */
    private boolean blownUp = false;
    private static JDesktopPane desktopPane;
    private Image iconImage;
    private String title;
    
    public MainFrame(String title){
        super(title);
        instance = this;
    }
    
    public MainFrame(String title, JComponent mainPage){
        this(title, mainPage, null);
    }
    
    public MainFrame(final String title, final JComponent mainPage, final JMenuBar menuBar)
        throws HeadlessException {
        super(title);

        PatchManager.checkForUpdates(this, ApplicationValues.getInstance());

        this.title = title;
        // The menu bar is attached only when not running on Windows.
        if (menuBar != null && !Util.isWindows())
            setJMenuBar(menuBar);
        this.loginPage = new LoginPage();
        GuiUtil.setMainFrame(this);
        Version.getInstance();

        setIconImage(loadIconImage());
        instance = this;
        content = getContentPane();
        layout = new CardLayout();
        content.setLayout(layout);

        content.add(loginPage, LOGIN_PAGE);
        content.add(mainPage, MAIN_PAGE);

        // Login is the first card shown; only connect switches to MAIN_PAGE.
        layout.show(content, LOGIN_PAGE);

        // Registering here is what makes connect and disconnected get called on this frame.
        Connection.getInstance().addConnectionListener(this);
        Connection.getInstance().addDisconnectListener(this);
        GenericAction.loadAction(SwitchWindowAction.class, new Object[] {});

        // A full-screen start saves nothing; otherwise the stored rectangle (default: full screen
        // size at 0,0) is applied and written straight back, so the defaults become stored values
        // on first run.
        if(Settings.getInstance().getValueAsBoolean("window-fullscreen", false)){
            GuiUtil.fillAndCloseOnExitAndShowIt(this, false);
        } else{
            Rectangle size = getWindowSize();
                GuiUtil.showAndCloseOnExit(this, size.x, size.y, size.width, size.height);
            saveSizeAndLocation();
        }
        // The default close is turned off so closing goes through tryToClose and the window only
        // closes when that method decides.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addComponentListener(this);
        addWindowListener(new WindowAdapter(){
            public void windowClosing(final WindowEvent e) {
                tryToClose();
            }

            public void windowIconified(WindowEvent e) {
                // Runs the garbage collection request on its own thread so the event thread does
                // not wait on it.
                new Thread(new Runnable() {
                    public void run() {
                        System.gc();
                    }
                }).start();
            }
        });
        if (Settings.getInstance().getValueAsBoolean("console", false)) {
            try {
                ConsoleDialog.getInstance().display();
            } catch (final IOException e) {
                GuiUtil.showError(e);
            }
        }
    }
    
    public void tryToClose() {
        // In devel mode or when not connected, disconnect without asking; this branch does not
        // exit the process.
        if (Util.isDevel() || !Connection.getInstance().isConnected()) {
            Connection.getInstance().disconnect(true);
            return;
        }
        if (JOptionPane.showConfirmDialog(MainFrame.this,
                                          "Vil du avslutte?", "Avslutte",
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.QUESTION_MESSAGE) ==
            JOptionPane.YES_OPTION) {
            Connection.getInstance().disconnect(true);
            System.exit(0);
        }
    }
    
    /**
     * Returns the cached field when it is set, otherwise loads the bundled icon on each call
     * without storing it.
     */
    private Image loadIconImage(){
        if(iconImage == null)
            return ImageLoader.loadImageIcon("dx", "ebillett.png").getImage();
        return iconImage;
    }
    
    public static void setDesktopPane(DXDesktopPane desktopPane){
        MainFrame.desktopPane = desktopPane;
    }
    
    public static JDesktopPane getDesktopPane(){
        return desktopPane;
    }
    
    public void setTitle(String title){
        super.setTitle(title);
    }
    
    private Rectangle getWindowSize(){
        // Settings that are missing fall back to the full screen size placed at the origin.
        int width = Settings.getInstance().getValueAsInteger("window-width", GuiUtil.getScreenWidth());
        int height = Settings.getInstance().getValueAsInteger("window-height", GuiUtil.getScreenHeight());
        int x = Settings.getInstance().getValueAsInteger("window-x", 0);
        int y = Settings.getInstance().getValueAsInteger("window-y", 0);
        return new Rectangle(x, y, width, height);
    }
    
    private void saveSizeAndLocation(){
        if(!blownUp){
            Settings.getInstance().setValue("window-x", getX());
            Settings.getInstance().setValue("window-y", getY());
            Settings.getInstance().setValue("window-height", getHeight());
            Settings.getInstance().setValue("window-width", getWidth());
        }
    }

    public void connect() {
        layout.show(content, MAIN_PAGE);
        content.requestFocus();
        updateTitle();
    }
    
    public void updateTitle(){
        setTitle(Connection.getInstance().getApplicationValues().getTitle());
    }

    public void disconnect() {
    }

    public String getDescription() {
        return "Brukergrensesnitt";
    }

    public static MainFrame getMainFrame(){
        return instance;
    }
    
    public static void showError(String message, String tittel, Throwable t){
        ExceptionHandler.handle(t);
        new ReportErrorDialog(t, tittel, message).display();
    }
    
    public static void showError(String message, String tittel){
        Logger.log(Logger.LogType.ERROR, message);
        JOptionPane.showMessageDialog(getMainFrame(), message, tittel, JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Shows the report dialog and afterwards a plain error message box over the same dialog.
     */
    public static void showError(JDialog dialog, String message, String tittel, Throwable t){
        ExceptionHandler.handle(t);
        new ReportErrorDialog(dialog, t, tittel, message).display();
        JOptionPane.showMessageDialog(dialog, message, tittel, JOptionPane.ERROR_MESSAGE);
    }
    
    public static void showError(Throwable e){
        // The exception's message becomes the dialog text, so an exception without a message gives
        // a null text.
        showError(e.getMessage(), "Feil har oppst\u00e5tt", e);
    }
    
    public static void showWarning(String message, String tittel){
        JOptionPane.showMessageDialog(getMainFrame(), message, tittel, JOptionPane.WARNING_MESSAGE);
    }
    
    public static void showInfo(String message, String tittel){
        JOptionPane.showMessageDialog(getMainFrame(), message, tittel, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfo(Dialog dialog, String message, String tittel){
        JOptionPane.showMessageDialog(dialog, message, tittel, JOptionPane.INFORMATION_MESSAGE);
    }

    public void componentResized(ComponentEvent e) {
        saveSizeAndLocation();
    }

    public void componentMoved(ComponentEvent e) {
        saveSizeAndLocation();        
    }

    public void componentShown(ComponentEvent e) {        
    }

    public void componentHidden(ComponentEvent e) {
    }

    /**
     * The flag is set before moving and resizing, so the component events these calls fire do not
     * overwrite the saved windowed geometry; leaving full screen reads that geometry back from
     * settings.
     */
    public void blowUp(boolean blownUp) {
        this.blownUp = blownUp;
        if(blownUp){
            setLocation(0, 0);
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            toggleDecoration(blownUp);
        } else{
            Rectangle windowSize = getWindowSize();        
            setLocation(windowSize.x, windowSize.y);
            setSize(windowSize.width, windowSize.height);
            toggleDecoration(blownUp);
        }
        Settings.getInstance().setValue("window-fullscreen", blownUp);

    }
    
    /**
     * setUndecorated is only allowed on a frame that is not displayable, so the frame is disposed
     * first and shown again afterwards.
     */
    private void toggleDecoration(boolean undecorate){
        dispose();
        setUndecorated(undecorate);
        setVisible(true);
    }

    public void disconnected() {
        layout.show(content, LOGIN_PAGE);
        // Once disconnected, the title falls back to the application name instead of the
        // connection's title.
        setTitle(Connection.getInstance().getApplicationValues().getApplicationName());
    }
}
