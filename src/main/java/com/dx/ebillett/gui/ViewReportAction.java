/*
 * Button action that generates and shows the report chosen in a ReportSelector for the shows
 * selected in a ShowContainer. It listens to both. A selector change sets the web icon for an
 * HtmlReport and the other icon for any other report, then rechecks enabling. A settled show-list
 * selection also rechecks enabling. Running the action generates the report on a new thread behind
 * a loading page.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.reports.HtmlReport;
import com.dx.ebillett.reports.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ViewReportAction extends GenericAction implements ListSelectionListener
{
    private ReportSelector selector;
    private ShowContainer showContainer;
    private static Icon adobeIcon = ImageLoader.loadImageIcon("dx", "adobe.png");
    private static Icon webIcon = GuiUtil.resize(ImageLoader.loadImageIcon("dx", "web.png"), 16, 16);

    public ViewReportAction(final ReportSelector selector, ShowContainer showContainer)
    {
        super("Se rapport", "Se rapport", adobeIcon);
        this.selector = selector;
        showContainer.addListSelectionListener(this);
        this.showContainer = showContainer;

        selector.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Object report = selector.getSelectedItem();

                if (report instanceof HtmlReport)
                    setSmallIcon(webIcon);
                else
                    setSmallIcon(adobeIcon);

                updateEnabled();
            }
        });


        updateEnabled();        
    }

    public void actionPerformed(ActionEvent e)
    {
        final Report rapport = selector.getReport();

        if (rapport != null)
        {
            // Generation runs on its own thread, away from the event thread, so the loading page
            // can paint; the finally block removes the page whether view succeeds, finds nothing
            // or throws.
            new Thread(new Runnable()
            {
                public void run()
                {
                    LoadingPage.getInstance().showLoading("Genererer rapport");

                    try
                    {
                        // view returns false when there is nothing to show, which is reported as
                        // an empty report rather than an error.
                        if (!rapport.view(showContainer.getSelectedShow()))
                            MainFrame.showInfo("Ingen rapport å vise", "Tom Rapport");
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                        MainFrame.showError(e1.getMessage(), "Feil under lagring", e1);
                    }
                    finally
                    {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();

        }

    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events fired while the selection is still being dragged are ignored.
        if (!e.getValueIsAdjusting())
            updateEnabled();
    }

    private void updateEnabled()
    {
        // Needs at least one report and a selected item, plus either a selected show or a chosen
        // report for which needsSelectShow is false.
        setEnabled(selector.getNumberOfReports() > 0
                && selector.getSelectedObjects().length > 0
                && (showContainer.getSelectedShowCount().length > 0 || !selector.needsSelectShow()));
    }
}
