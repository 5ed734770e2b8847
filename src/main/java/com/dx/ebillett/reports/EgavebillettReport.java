/*
 * Defines a report that takes one date from the user and supplies the current partner's id and
 * that date as parameters, with a fixed report definition path. No show has to be selected, and
 * init accepts any show.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.gui.DateField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class EgavebillettReport extends PdfReport {
    private ArrayList<JComponent> components = new ArrayList<JComponent>();
    /**
     * The only search component is this date field. Its value is read when getParameters runs.
     */
    private DateField dfDate = new DateField();

    public EgavebillettReport() {
        components.add(dfDate);
    }

    public boolean init(Show show) {
        return true;
    }

    public String getName() {
        return "Oppgjør";
    }

    public boolean needsSelectShow() {
        return false;
    }

    public int getAuthorizationLevel() {
        return 9;
    }

    public String getDescription() {
        return null;
    }

    public List<JComponent> getSearchComponents() {
        return components;
    }

    protected Map<String, String> getParameters() {
        Map<String,String> map = new HashMap<String,String>();
        // The partner id is read from the connection when the parameters are built, so it matches
        // the partner logged in at that moment.
        map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
        map.put("dato", formatDate(dfDate.getDate()));
        return map;
    }

    protected String getReportPath() {
        return "/reports/egavebillett.xml";
    }
}
