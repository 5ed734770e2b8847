/*
 * Button painted as link-style text without its usual background: an optional 16x16 icon, then the
 * text coloured by the button model's state, with a white underline and hand cursor on rollover.
 * Text metrics are measured on the first paint and cached until setText changes the text.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.font.LineMetrics;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class LinkButton extends JButton {

    /**
     * Cached text metrics; fontMetrics doubles as the flag that they are valid and is set back to
     * null by setText.
     */
    private int textHeight;
    private float descent;
    private int textWidth;
    private FontMetrics fontMetrics;

    public LinkButton(String text) {
        super(text);
        setOpaque(false);
    }

    public LinkButton(Action action) {
        super(action);
        setOpaque(false);
    }

    public void setText(String text) {
        fontMetrics = null;
        super.setText(text);
    }

    public void paint(Graphics g) {
        Color orig = g.getColor();


        // Measured with the Graphics font of the first paint; a later font change alone does not
        // refresh the cache.
        if (fontMetrics == null) {
            fontMetrics = g.getFontMetrics();
            LineMetrics lineMetrics = fontMetrics.getLineMetrics(getText(), g);
            textHeight = (int) lineMetrics.getHeight();
            descent = lineMetrics.getDescent();
            textWidth = (int) fontMetrics.getStringBounds(getText(), g).getWidth();
        }
        int x = 2;
        int clipHeight = getHeight();
        Icon icon = getIcon();
        // The cast requires any icon set here to be an ImageIcon; it is drawn at 16x16, vertically
        // centred, and the text then starts at x 20 instead of 2.
        if (icon != null) {
            int y = (clipHeight - 16) / 2;
            g.drawImage(((ImageIcon) icon).getImage(), 2, y, 16, 16, this);
            x = 20;
        }

        ButtonModel model = getModel();
        // Centres the text height in the button. E.g. height 24 and text 16 give bottom 20, and the
        // baseline is bottom minus descent.
        int bottom = clipHeight - (clipHeight - textHeight) / 2;
        // The cursor is reset on each paint and set to the hand only in the rollover branch, so it
        // reverts once rollover ends.
        setCursor(Cursor.getDefaultCursor());
        if (model.isEnabled()) {
            // The checks are ordered: pressed wins over armed, armed over selected, selected over
            // rollover, and only rollover draws the underline.
            if (model.isPressed()) {
                g.setColor(Color.yellow);
            } else if (model.isArmed()) {
                g.setColor(Color.red);
            } else if (model.isSelected()) {
                g.setColor(Color.green);
            } else if (model.isRollover()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                g.setColor(Color.white);
                g.drawLine(x, bottom, x + textWidth, bottom);
            } else {
                g.setColor(Color.white);
            }
        } else {
            g.setColor(Color.lightGray);
        }

        g.drawString(getText(), x, (int) (bottom - descent));

        g.setColor(orig);
    }

    public static void main(String[] args) {
        JPanel panel = new JPanel(new FlowLayout());
        panel.setOpaque(true);
        panel.setBackground(Color.blue);
        panel.add(new LinkButton(new TestAction()));
        GuiUtil.createFrame(panel, 400, 300);
    }

    private static class TestAction extends GenericAction {

        public TestAction() {
            super("Test", "This is a test action");
        }

        public void actionPerformed(ActionEvent e) {
            System.out.println("yo");
        }
    }
}
