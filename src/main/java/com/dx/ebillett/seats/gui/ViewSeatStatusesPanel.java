/*
 * Floating legend panel that shows one label per seat status, each with the icon the current seat
 * renderer uses, under a painted title strip with a red close button. It sits on the main frame's
 * layered pane. Connection events decide whether it appears, and a shared setting remembers
 * whether the user closed it. The close button is not a component: paint draws it and records its
 * bounds, and the mouse listeners hit-test against those bounds and drive a ButtonModel whose
 * armed and rollover flags pick the button colour.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.SettingsListener;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ViewSeatStatusesPanel extends JPanel implements ConnectionListener, SettingsListener {
    public static final String SETTINGS_KEY = "view-seat-status-panel";

    private static final int P_WIDTH = 150;
    private static final int P_HEIGHT = 140;

    /**
     * Width of the "X" glyph, -1 until the first paint measures it; the negative value is also
     * what triggers computing buttonBounds exactly once.
     */
    private int stringWidth = -1;

    /**
     * Holds the pressed (armed) and hover (rollover) state of the painted close button; no real
     * button component uses this model.
     */
    private ButtonModel model = new DefaultButtonModel();
    /**
     * Null until the first paint, so isButtonHere relies on the panel having been painted before
     * mouse events reach it.
     */
    private Rectangle buttonBounds;

    private JLabel lblLedig;
    private JLabel lblSolgt;
    private JLabel lblReservert;
    private JLabel lblHandlekurvValgt;
    private JLabel lblLast;
    private JLabel lblFjernet;

    private JLabel lblHandlekurv;

    public ViewSeatStatusesPanel() {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Two blank labels push the legend rows below the 20 px title strip that paint draws over
        // the top of the panel.
        add(new JLabel(" "));
        add(new JLabel(" "));
        lblLedig = new JLabel("Ledig", SeatRenderer.getIcon(SeatStatus.AVAILABLE), JLabel.LEFT);
        lblSolgt = new JLabel("Solgt", SeatRenderer.getIcon(SeatStatus.SOLD), JLabel.LEFT);
        lblReservert = new JLabel("Reservert", SeatRenderer.getIcon(SeatStatus.RESERVED), JLabel.LEFT);
        lblHandlekurv = new JLabel("I handlekurv", SeatRenderer.getIcon(SeatStatus.UNDER_SALE), JLabel.LEFT);
        lblHandlekurvValgt = new JLabel("I handlekurv, valgt", SeatRenderer.getIcon(SeatStatus.SELECTED), JLabel.LEFT);
        lblLast = new JLabel("Låst", SeatRenderer.getIcon(SeatStatus.LOCKED), JLabel.LEFT);
        // Removed seats get an empty 12x12 icon so the text lines up with the other rows;
        // settingChanged never replaces this icon.
        lblFjernet = new JLabel("Fjernet", GuiUtil.createEmptyIcon(12, 12), JLabel.LEFT);

        add(lblLedig);
        add(lblSolgt);
        add(lblReservert);
        add(lblHandlekurv);
        add(lblHandlekurvValgt);
        add(lblLast);
        add(lblFjernet);

        // Only the renderer type setting is watched, since that is the setting that changes the
        // status icons.
        Settings.getInstance().addSettingsListener("seat-renderer-type", this);

        setOpaque(false);
        Connection.getInstance().addConnectionListener(this);

        setOpaque(true);
        setBackground(Color.white);

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isButtonHere(e)) {
                    close();
                }
            }

            public void mousePressed(MouseEvent e) {
                if (isButtonHere(e)) {
                    model.setArmed(true);
                    repaint();
                }
            }

            // Release always disarms, even outside the button, so a press dragged away does not
            // leave the button dark; closing happens only through mouseClicked inside the bounds.
            public void mouseReleased(MouseEvent e) {
                model.setArmed(false);
                repaint();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Repaints only when the hover state actually flips, not on every mouse move.
                if (isButtonHere(e) && !model.isRollover()) {
                    model.setRollover(true);
                    repaint();
                }
                else if (!isButtonHere(e) && model.isRollover()) {
                    model.setRollover(false);
                    repaint();
                }
            }
        });
    }

    private boolean isButtonHere(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // Strict comparisons leave out the edge pixels. If "X" measures 8 px, the button spans x
        // 132 to 145 and y 4 to 18, so only x 133 to 144 and y 5 to 17 count as a hit.
        return x > buttonBounds.x && x < buttonBounds.x + buttonBounds.width &&
                y > buttonBounds.y && y < buttonBounds.y + buttonBounds.height;
    }

    /**
     * Places the legend at a fixed spot and size on the main frame's layered pane and records that
     * it is shown.
     */
    public void display() {
        setLocation(10, 340);
        setSize(P_WIDTH, P_HEIGHT);
        setBorder(new LineBorder(true, true, true, true, new Insets(3, 3, 3, 3)));

        JLayeredPane layeredPane = GuiUtil.getMainFrame().getLayeredPane();
        layeredPane.add(this, 10);

        Settings.getInstance().setValue(SETTINGS_KEY, true);
    }

    public void connect() throws Exception {
        // Shown on connect unless the user closed it last time; the setting defaults to true when
        // it was never stored.
        if (Settings.getInstance().getValueAsBoolean(SETTINGS_KEY, true)) {
            display();
        }
    }

    public void paint(Graphics g) {
        // The title strip and button are drawn after the children, so they stay on top of the
        // blank labels at the top.
        super.paint(g);

        g.setColor(UIManager.getColor("Panel.background"));
        g.fillRect(1, 1, P_WIDTH - 2, 19);

        g.setColor(Color.black);
        g.drawLine(1, 20, P_WIDTH - 2, 20);

        if (model.isArmed()) {
            g.setColor(GuiUtil.darker(Color.red, 50));
        }
        else if (model.isRollover()) {
            g.setColor(GuiUtil.brighter(Color.red, 80));
        }
        else {
            g.setColor(Color.red);
        }

        // Measured once, with the font current at the first paint and before the bold font below
        // is set, then cached together with the button bounds.
        if (stringWidth < 0) {
            stringWidth = g.getFontMetrics().getStringBounds("X", g).getBounds().width;
            buttonBounds = new Rectangle(P_WIDTH - stringWidth - 10, 4, 13, 14);
        }

        Graphics2D gfx = (Graphics2D) g;
        g.fillRoundRect(buttonBounds.x, buttonBounds.y, buttonBounds.width, buttonBounds.height, 3, 3);

        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.white);
        // Bold and antialiasing apply only to the X; antialiasing is switched off again afterwards
        // for any later painting with this Graphics.
        gfx.setFont(gfx.getFont().deriveFont(Font.BOLD));
        g.drawString("X", P_WIDTH - stringWidth - 7, 15);
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * close stores false, so the value is set back to true afterwards: a disconnect hides the
     * legend without counting as the user closing it, and the next connect shows it again.
     */
    public void disconnect() {
        close();
        Settings.getInstance().setValue(SETTINGS_KEY, true);
    }

    /**
     * Removing the panel, then revalidating and repainting the layered pane, is what clears the
     * panel's pixels from the frame.
     */
    private void close() {
        Settings.getInstance().setValue(SETTINGS_KEY, false);
        JLayeredPane layeredPane = GuiUtil.getMainFrame().getLayeredPane();
        layeredPane.remove(this);
        layeredPane.invalidate();
        layeredPane.revalidate();
        layeredPane.repaint();
    }

    public String getDescription() {
        return null;
    }

    /**
     * Ignores the key and both values and reloads all six status icons from SeatRenderer, which
     * now reflects the new renderer type.
     */
    public void settingChanged(String key, Object oldValue, Object newValue) {
        lblLedig.setIcon(SeatRenderer.getIcon(SeatStatus.AVAILABLE));
        lblSolgt.setIcon(SeatRenderer.getIcon(SeatStatus.SOLD));
        lblReservert.setIcon(SeatRenderer.getIcon(SeatStatus.RESERVED));
        lblHandlekurv.setIcon(SeatRenderer.getIcon(SeatStatus.UNDER_SALE));
        lblHandlekurvValgt.setIcon(SeatRenderer.getIcon(SeatStatus.SELECTED));
        lblLast.setIcon(SeatRenderer.getIcon(SeatStatus.LOCKED));
    }
}
