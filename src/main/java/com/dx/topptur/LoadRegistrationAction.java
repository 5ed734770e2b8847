/*
 * Menu action that asks for a reference number and loads the matching registration of the current
 * show into the shopping basket. The input is parsed on the calling thread, and the database
 * lookup runs inside a RunnableDialog task. The task ends either in an error message or in a call
 * to TopTourShoppingBasket.load with the first match.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.List;

public class LoadRegistrationAction extends GenericAction
{
    public LoadRegistrationAction()
    {
        // Passes a label, a description, null and the key stroke string 'control H' to
        // GenericAction.
        super("Hent registrering",
              "Hent registrering fra referansenummer",
              null,
              "control H");
    }

    public void actionPerformed(ActionEvent e)
    {
        SimpleInputDialog inputDialog = new SimpleInputDialog(GuiUtil.getMainFrame(),
                                                              "Hent registrering",
                                                              "Oppgi referansenummer");
        String input = inputDialog.getInput();
        // A null input ends the action without doing anything.
        if (input != null)
        {
            try
            {
                // Parsing happens before the dialog is created. Input such as '12a' or an empty
                // string lands in the NumberFormatException branch and no lookup starts; a signed
                // value such as '-5' still parses.
                final long referenceNumber = Long.parseLong(input);

                new RunnableDialog(GuiUtil.getMainFrame(),
                                   "Henter registrering",
                                   "Henter registrering",
                                   new RunnableTask()
                                   {
                                       public void run()
                                       {
                                           try
                                           {
                                               // Rows must match both the reference number and the
                                               // current show's ID, so the same number from another
                                               // show is not found.
                                               List<Registration> registrationList = DataObject.load(Registration.class,
                                                                                                     "select * from paamelding where referanse_nr = ? and frs_id = ?",
                                                                                                     new Object[] { referenceNumber,
                                                                                                                    TopTourShowManager.getInstance().getShow().getShowID()});

                                               // A null or empty result reports the number that was
                                               // searched for.
                                               if ((registrationList == null) || (registrationList.size() == 0))
                                               {
                                                   GuiUtil.showError(String.format("Finner ikke registrering %d. Sjekk at referansenummer stemmer",
                                                                                   referenceNumber),
                                                                     "Finner ikke registrering");
                                               }
                                               else
                                               {
                                                   // When several rows match, only the first is loaded.
                                                   TopTourShoppingBasket.getInstance().load(registrationList.get(0));
                                               }
                                           }
                                           catch (DatabaseException e)
                                           {
                                               // Database failures are shown to the user instead of
                                               // leaving the task as exceptions.
                                               GuiUtil.showError(e);
                                           }
                                       }
                                   },
                                   true);
            }
            catch (NumberFormatException e1)
            {
                GuiUtil.showError("Referansenummer må være et tall",
                                  "Feil i referansenummer");
            }
        }
    }
}
