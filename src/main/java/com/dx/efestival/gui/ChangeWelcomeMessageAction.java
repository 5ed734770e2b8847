/*
 * Action that opens a new ChangeWelcomeMessageDialog each time it is triggered, for editing the
 * partner's welcome message.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class ChangeWelcomeMessageAction extends GenericAction {

    public ChangeWelcomeMessageAction() {
        super("Endre velkomstmelding", "Endre velkomstmelding");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new ChangeWelcomeMessageDialog().display();
    }
    
}
