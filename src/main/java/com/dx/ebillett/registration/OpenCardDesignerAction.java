/*
 * Exposes a menu action that opens the accreditation card designer over a shared list of card
 * element editors. It starts disabled and, as a connection listener, is enabled on connect only
 * when the "ebillett_paamelding" configuration flag is true, and disabled again on disconnect.
 */
package com.dx.ebillett.registration;

import com.dx.common.GenericAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.accreditation.AccreditationDesigner;
import com.dx.efestival.accreditation.CardElementEditor;
import com.dx.model.Configuration;

import java.awt.event.ActionEvent;
import java.util.List;

public class OpenCardDesignerAction extends GenericAction implements ConnectionListener {
    /**
     * The same list is handed to every new designer, so changes to it show up the next time the
     * designer is opened.
     */
    private List<CardElementEditor> editors;

    public OpenCardDesignerAction(List<CardElementEditor> editors) {
        super("Kortdesigner", "Kortdesigner for påmeldinger");
        this.editors = editors;
        setEnabled(false);
        Connection.getInstance().addConnectionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AccreditationDesigner designer = new AccreditationDesigner(editors);
        designer.display(800, 600, true);
    }

    @Override
    public void connect() throws Exception {
        setEnabled(Configuration.getInstance().getValueAsBoolean("ebillett_paamelding"));
    }

    @Override
    public void disconnect() {
        setEnabled(false);
    }

    @Override
    public String getDescription() {
        return null;
    }
}
