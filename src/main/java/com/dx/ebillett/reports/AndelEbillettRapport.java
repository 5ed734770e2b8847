/*
 * PDF report of the eBillett sales share for one month or a whole year. The constructor builds the
 * search widgets and defaults them to the current month and year. getParameters turns the widget
 * values, plus the connected partner's ID, into the report parameters p_id and periode.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class AndelEbillettRapport extends PdfReport {
    /**
     * getSearchComponents returns this list itself, so callers lay out exactly these widgets.
     */
    private ArrayList<JComponent> searchComponents = new ArrayList<>();
    private SelectMonthCombo selectMonthCombo = new SelectMonthCombo();
    private JSpinner spnYear;
    private JCheckBox chkYear;

    public AndelEbillettRapport() {
        searchComponents.add(selectMonthCombo);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        // Calendar.MONTH is zero-based, so January selects index 0.
        selectMonthCombo.setSelectedIndex(cal.get(Calendar.MONTH));
        // The year spinner starts at the current year, with a floor of 2000, an upper bound of
        // Integer.MAX_VALUE and a step of 1.
        spnYear = new JSpinner(new SpinnerNumberModel(cal.get(Calendar.YEAR), 2000, Integer.MAX_VALUE, 1));
        searchComponents.add(spnYear);

        chkYear = new JCheckBox("Vis hele år");
        searchComponents.add(chkYear);
    }

    @Override
    public String getName() {
        return "Andel eBillettsalg";
    }

    @Override
    public boolean init(Show show) {
        return true;
    }

    @Override
    public boolean needsSelectShow() {
        return false;
    }

    @Override
    public int getAuthorizationLevel() {
        return 1;
    }

    @Override
    public String getDescription() {
        return "Viser andel av ebillettsalg";
    }

    @Override
    public String getSuffix() {
        return null;
    }

    @Override
    public List<JComponent> getSearchComponents() {
        return searchComponents;
    }

    @Override
    protected Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<>();
        // With the box ticked, periode is just the year. Otherwise it is month and year joined by
        // a dot, so month 3 with the spinner at 2000 gives "3.2000".
        String periode = chkYear.isSelected() ? String.valueOf(spnYear.getValue()) : String.format("%d.%d", selectMonthCombo.getSelectedMonth(), spnYear.getValue());
        params.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
        params.put("periode", periode);
        return params;
    }

    @Override
    protected String getReportPath() {
        return "/reports/testreport.xml";
    }

    @Override
    public boolean save(File file, Show selectedShow) throws Exception {
        return false;
    }
}
