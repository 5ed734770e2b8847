/*
 * Action that opens the registration overview for the show selected in a ShowContainer. It listens
 * to the container's selection and keeps the chosen show. It enables itself only when a show is
 * selected and the "ebillett_paamelding" flag is set. When fired, it shows the overview in an
 * internal frame or in a standalone dialog.
 */
package com.dx.ebillett.registration;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.model.Configuration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ViewShowRegistrationAction extends GenericAction implements ListSelectionListener {
    private Show show;
    private ShowContainer container;

    public ViewShowRegistrationAction(ShowContainer container) {
        super("Påmeldinger", "Vis påmeldinger");
        this.container = container;
        setEnabled(false);
        setVisible(false);
        container.addListSelectionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each activation builds a fresh overview for the most recently selected show.
        ShowRegistrationOverview content = new ShowRegistrationOverview(show);
        if (MainFrame.getDesktopPane() != null) {
            new DXInternalFrame("Påmeldng", content).display(1024, 768);
        } else {
            // With no desktop pane, a modeless dialog owned by the main frame is used instead, at
            // the same 1024 by 768 size as the internal frame.
            JDialog dialog = new JDialog(GuiUtil.getMainFrame(), "Påmelding", false);
            dialog.getContentPane().setLayout(new BorderLayout());
            dialog.getContentPane().add(content, BorderLayout.CENTER);
            dialog.setSize(new Dimension(1024, 768));
            GuiUtil.center(dialog);
            dialog.setVisible(true);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events during a drag are skipped, so only the settled selection counts.
        if (!e.getValueIsAdjusting()) {
            show = container.getSelectedShow();
            setEnabled(show != null && Configuration.getInstance().getValueAsBoolean("ebillett_paamelding"));
        }
    }
}
