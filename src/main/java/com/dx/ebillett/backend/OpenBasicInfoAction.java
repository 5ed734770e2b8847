/*
 * Opens the basic info browser in a new internal frame titled Grunnopplysninger, sized 640 by 480,
 * each time the action fires.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.DXInternalFrame;

import java.awt.event.ActionEvent;

public class OpenBasicInfoAction extends GenericAction {

    public OpenBasicInfoAction() {
        super("Grunnopplysninger", "Oppdatere grunnopplysninger");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        (new DXInternalFrame("Grunnopplysninger", new BasicInfoBrowser())).display(640, 480);
    }
}
