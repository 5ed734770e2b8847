package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.MemoryLoadedImageURLFactory;
import com.dx.common.SmoothLabel;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.ProxySetup;
import com.dx.ebillett.version.Version;
import com.dx.gui.BigToggleFocusButton;
import com.dx.gui.LineBorder;
import com.dx.gui.PingLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LoginPage extends JPanel implements ConnectionListener, ComponentListener {

    private JPasswordField txtPassword;
    private JTextField txtUsername;
    private JPanel mainPanel;
    private JPanel loginButtonPanel;
    private JLabel lblUser;
    private JLabel lblPassword;
    private JPanel pnlTop;
    private JPanel pnlPassword;
    private JPanel pnlUser;
    private JPanel pnlInfoHeading;
    private JPanel centerPanel;
    private JLabel lblVersion;
    private JLabel lblIcon;
    private static final Insets BORDER_INSETS = new Insets(0, 0, 0, 0);
    private JPanel layeredPanel;


    public LoginPage() {
        $$$setupUI$$$();
        mainPanel.setBorder(new EmptyBorder(BORDER_INSETS));

        lblVersion.setText(String.format("V:%s, dato: %s", Version.getInstance().getVersionString(), Version.getInstance().getFormattedDate()));
        lblIcon.setIcon(ImageLoader.loadImageIcon("dx", "dx.png"));
        pnlTop.setBorder(new EmptyBorder(4, 0, 0, 4));
        Connection.getInstance().addConnectionListener(this);
        addComponentListener(this);
        LoginAction loginAction = GenericAction.loadAction(LoginAction.class);
        BigToggleFocusButton loginButton = new BigToggleFocusButton(loginAction);
        ExitAction exitAction = GenericAction.loadAction(ExitAction.class);
        BigToggleFocusButton exitButton = new BigToggleFocusButton(exitAction);

        GuiUtil.opaqueChildren(mainPanel, false);
        mainPanel.setOpaque(false);

        txtUsername.setOpaque(true);
        txtUsername.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                txtUsername.selectAll();
            }
        });
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                txtUsername.requestFocusInWindow();
            }
        });

        BigToggleFocusButton btnProxy = new BigToggleFocusButton(new ProxySetupAction());
        GuiUtil.opaqueChildren(mainPanel, false);
        mainPanel.setOpaque(true);
        pnlUser.setBorder(new EmptyBorder(4, 2, 2, 4));
        pnlPassword.setBorder(new EmptyBorder(4, 2, 2, 4));
        pnlInfoHeading.setBorder(new EmptyBorder(0, 0, 0, 0));
        pnlInfoHeading.setBackground(Color.red);


        MemoryLoadedImageURLFactory.getInstance();
        loginButtonPanel.setBackground(Util.parseColor("E8E8E8"));
        centerPanel.setOpaque(true);
        LineBorder lineBorder = new LineBorder(Color.black, true, true, true, true, new Insets(30, 10, 20, 10));
        centerPanel.setBorder(lineBorder);

        centerPanel.setBackground(Color.white);
        lblUser.setOpaque(false);
        lblPassword.setOpaque(false);
        txtPassword.setOpaque(true);
        txtPassword.setBackground(Color.white);
        lblUser.setFont(lblUser.getFont().deriveFont(Font.BOLD));
        lblPassword.setFont(lblPassword.getFont().deriveFont(Font.BOLD));

        txtUsername.setBorder(new javax.swing.border.LineBorder(Color.black, 1));
        txtPassword.setBorder(new javax.swing.border.LineBorder(Color.black, 1));
        txtPassword.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent e) {
                txtPassword.selectAll();
            }
        });
        loginButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
        loginButtonPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
        loginButtonPanel.add(loginButton);
        loginButtonPanel.add(exitButton);
        loginButtonPanel.add(btnProxy);
        loginButtonPanel.add(new PingLabel());

        loginAction.setTxtUsername(txtUsername);
        loginAction.setTxtPassword(txtPassword);

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    public void connect() throws Exception {
    }

    public void disconnect() {
        txtPassword.setText("");
    }

    public String getDescription() {
        return "Login page";
    }

    public void componentResized(final ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {

    }

    public void componentShown(ComponentEvent e) {

        txtPassword.requestFocus();
    }

    public void componentHidden(ComponentEvent e) {
    }


    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.setBackground(new Color(-5647540));
        mainPanel.add(new com.intellij.uiDesigner.core.Spacer(), new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        centerPanel = new JPanel();
        centerPanel.setLayout(new FormLayout("fill:492px:grow", "center:p:grow,top:1dlu:noGrow,center:24px:noGrow,top:1dlu:noGrow,center:max(d;4px):noGrow,top:1dlu:noGrow,center:max(d;18px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(centerPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 3, 3, null, null, null));
        final JPanel infoHeadingPanel = new JPanel();
        infoHeadingPanel.setLayout(new FormLayout("", "center:d:grow"));
        pnlInfoHeading = infoHeadingPanel;
        centerPanel.add(infoHeadingPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel userPanel = new JPanel();
        userPanel.setLayout(new FormLayout("fill:130px:noGrow,left:4dlu:noGrow,right:100px:noGrow,left:4dlu:noGrow,fill:100px:noGrow", "center:d:noGrow"));
        pnlUser = userPanel;
        centerPanel.add(userPanel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel userLabel = new JLabel();
        lblUser = userLabel;
        userLabel.setText("Brukernavn");
        userPanel.add(userLabel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField usernameField = new JTextField();
        txtUsername = usernameField;
        userPanel.add(usernameField, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel userIndentPanel = new JPanel();
        userIndentPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        userPanel.add(userIndentPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel passwordPanel = new JPanel();
        passwordPanel.setLayout(new FormLayout("fill:130px:noGrow,left:4dlu:noGrow,right:100px:noGrow,left:4dlu:noGrow,fill:100px:noGrow", "center:d:noGrow"));
        pnlPassword = passwordPanel;
        centerPanel.add(passwordPanel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel passwordLabel = new JLabel();
        lblPassword = passwordLabel;
        passwordLabel.setText("Passord");
        passwordPanel.add(passwordLabel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPasswordField passwordField = new JPasswordField();
        txtPassword = passwordField;
        passwordPanel.add(passwordField, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel passwordIndentPanel = new JPanel();
        passwordIndentPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        passwordPanel.add(passwordIndentPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FormLayout("", ""));
        loginButtonPanel = buttonPanel;
        centerPanel.add(buttonPanel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        mainPanel.add(new com.intellij.uiDesigner.core.Spacer(), new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:grow"));
        pnlTop = topPanel;
        mainPanel.add(topPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JLabel iconLabel = new JLabel();
        lblIcon = iconLabel;
        iconLabel.setText("");
        topPanel.add(iconLabel, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final SmoothLabel utvikletAvLabel = new SmoothLabel();
        final Font utvikletAvLabelFont = utvikletAvLabel.getFont();
        if (utvikletAvLabelFont != null) utvikletAvLabel.setFont(new Font(utvikletAvLabelFont.getName(), utvikletAvLabelFont.getStyle(), 12));
        utvikletAvLabel.setForeground(new Color(-1));
        utvikletAvLabel.setText("Utviklet av");
        topPanel.add(utvikletAvLabel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel versionLabel = new JLabel();
        lblVersion = versionLabel;
        versionLabel.setForeground(new Color(-1));
        final Font versionLabelFont = versionLabel.getFont();
        if (versionLabelFont != null) versionLabel.setFont(new Font(versionLabelFont.getName(), versionLabelFont.getStyle(), 14));
        versionLabel.setText("Label");
        mainPanel.add(versionLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_SOUTHEAST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private class ProxySetupAction extends GenericAction {

        public ProxySetupAction() {
            super("", "Sett opp proxy-server", ImageLoader.loadImageIcon("dx", "edit.png"));
        }

        public void actionPerformed(ActionEvent e) {
            new ProxySetup().display();

        }
    }
}
