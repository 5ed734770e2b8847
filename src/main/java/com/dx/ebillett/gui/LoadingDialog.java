/*
 * Modal dialog over the main frame that shows a title next to an animated hourglass while work
 * runs. Showing is deferred to the event thread, and dispose marks the dialog disposed and stops
 * the animation.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.gui.HourGlassAnimator;

import java.awt.FlowLayout;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LoadingDialog extends JDialog {

    private HourGlassAnimator animator;

    /**
     * Written by dispose and read by the runnable queued on the event thread, so the volatile flag
     * makes the write visible there.
     */
    private volatile boolean disposed;

    static {
        GuiUtil.disableEscape(LoadingDialog.class);
    }

    public LoadingDialog(final String title) throws HeadlessException {
        super(MainFrame.getMainFrame(), title, true);
        JLabel label = new JLabel(title);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 4));
        JLabel animationLabel = new JLabel();
        animator = new HourGlassAnimator(animationLabel);
        animator.startAnimation();
        panel.setBorder(new EmptyBorder(0, 0, 0, 4));
        panel.add(animationLabel);
        panel.add(label);
        getContentPane().add(panel);
        pack();
        GuiUtil.center(this);
        // Modal dialog shown later on the event thread so the constructor returns
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Skips showing when dispose already ran before this queued task, so a short job
                // never leaves the modal dialog open.
                if (!disposed) {
                    setVisible(true);
                }
            }
        });
    }

    public void dispose() {
        // The flag is set before disposal so a show still queued by the constructor does nothing.
        disposed = true;
        animator.stopAninimation();
        super.dispose();
    }
}
