/*
 * Wraps one Report as an action that generates and views it on a worker thread, optionally for the
 * show selected in a ShowContainer. The enabled state is recomputed on selection changes and on
 * connect, and cleared on disconnect. It depends on the connection's authorization for the report,
 * on whether the report needs a selected show, and on the current partner.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.Report;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReportAction extends GenericAction implements ListSelectionListener, ConnectionListener {

    private Report report;
    private ShowContainer container;
    
    public ReportAction(Report report, ShowContainer container) {
        super(report.getName(), report.getDescription(), GuiUtil.resize(ImageLoader.loadImageIcon("dx", "report.png"), 16, 16));
        // The container may be null; then no selection listener is added and the report is run
        // with a null show.
        if (container != null) {
        	container.addListSelectionListener(this);
        }
        this.report = report;
        this.container = container;
        Connection.getInstance().addConnectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoadingPage.getInstance().showLoading("Genererer rapport");
                try {
                    // When view returns false there is nothing to show, and this is reported as an
                    // info message rather than an error.
                    if (!report.view(container != null ? container.getSelectedShow() : null)) {
                        MainFrame.showInfo("Ingen rapport å vise", "Tom Rapport");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MainFrame.showError(e.getMessage(), "Feil under lagring", e);
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            updateEnabled();
        }
    }

    private void updateEnabled() {
        if (container != null) {
            Show show = container.getSelectedShow();
            // A selected show that belongs to another partner disables reports that need a show,
            // whatever the authorization. Example: if partner 5 selects a show of partner 7 for a
            // show-bound report, the action is off; with partner 5's own show it is on when
            // authorized.
            if (show != null && show.getPartnerID() != Connection.getInstance().getPartner().getPartnerID() && report.needsSelectShow()) {
                setEnabled(false);
            } else {
                setEnabled(Connection.isAuthorized(report) && (show != null || !report.needsSelectShow()));
            }
        } else {
            // Without a container, the action can be enabled only for an authorized report that
            // needs no show.
            setEnabled(Connection.isAuthorized(report) && !report.needsSelectShow());
        }
    }

    public void connect() throws Exception {
        updateEnabled();
    }

    public void disconnect() {
        setEnabled(false);
    }

    public String getDescription() {
        return null;
    }
}
