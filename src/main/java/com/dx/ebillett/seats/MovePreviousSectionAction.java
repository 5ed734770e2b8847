/*
 * Ctrl+PageUp moves basket seats for a show into the section before the section GUI's current one,
 * then makes that section current. With Alt held, moveAll is false. That Alt variant is refused
 * when the show list has focus. setShowList and setSectionGUI must be called before the action
 * fires.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.ShowList;

import java.awt.event.ActionEvent;

public class MovePreviousSectionAction extends GenericAction
{
    private ShowList showList;
    private SectionGUI2 sectionGUI;

    public MovePreviousSectionAction()
    {
        super("Flytt forrige seksjon", "Flytt seter til forrige seksjon", null, "control PAGE_UP");
        registerKeystroke("alt control PAGE_UP");
    }

    public void setShowList(ShowList showList)
    {
        this.showList = showList;
    }

    public void setSectionGUI(SectionGUI2 sectionGUI)
    {
        this.sectionGUI = sectionGUI;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        boolean canMoveSingle = true;
        Show show;
        // With the show list focused, the show comes from its selection and the Alt variant is
        // barred. For example, Alt with the list focused gives ALT_MASK set and canMoveSingle
        // false, so nothing moves.
        if (showList.hasFocus())
        {
            canMoveSingle = false;
            show = showList.getSelectedShow();
        }
        else
        {
            show = ShoppingBasket.getInstance().getSelectedShow();
        }
        if (show != null && ((e.getModifiers() & ActionEvent.ALT_MASK) == 0 || canMoveSingle))
        {
            Section section = SalModel.getInstance().getPreviousSection(sectionGUI.getCurrentSection());
            // True without Alt; the basket receives false for the Alt variant.
            boolean moveAll = (e.getModifiers() & ActionEvent.ALT_MASK) == 0;
            ShoppingBasket.getInstance().moveToSection(section, show, moveAll);
            sectionGUI.setCurrentSection(section);
        }
    }
}
