/*
 * Shows an internal frame for choosing which seats of one hall version count as removed. The
 * working state is the single removedSeats set, which starts out with the seats passed in and is
 * changed only by removeSelected and addSelected. The toolbar actions call those two methods. The
 * overview and the seat editor both read each seat's state through getSeatStatus. The frame opens
 * on the section overview when the version has several sections, and otherwise goes straight to
 * the one section. OK hands the set to EditShowPanel.updateRemovedSeats, while Cancel closes the
 * frame and leaves the caller unchanged.
 */
package com.dx.ebillett.backend;

import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SeatStatusFeeder;
import com.dx.ebillett.seats.gui.SectionSelectionListener;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.ebillett.seattool.SectionOverview;
import com.dx.gui.DXToolbar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SalEditorDialog extends DXInternalFrame implements SectionSelectionListener,
    SeatStatusFeeder, ActionListener
  {
    private CardLayout cardLayout;
    private JPanel mainPanel;
    /**
     * The delete and add actions, the OK/Cancel buttons and the selection label are placed here.
     */
    private DXToolbar toolbar = new DXToolbar();
    /**
     * Card keys for mainPanel; the section card uses the key SECTION.
     */
    private final static String OVERVIEW = "OVERVIEW";
    private SectionOverview sectionOverview;
    private SalEditorDeleteAction deleteAction;
    private SalEditorAddAction addAction;
    private Section currentSection;
    /**
     * The HashSet holds each seat only once, and lookups rely on how Seat defines equality.
     */
    private HashSet<Seat> removedSeats = new HashSet<Seat>();
    /**
     * Built with a reference to this frame before the constructor body runs, so the editor can
     * call back into selectionChanged and sectionEditorBailingOut.
     */
    private SalEditor sectionEditor = new SalEditor(this);
    private final static String SECTION = "SECTION";

    private SalVersjon salVersjon;
    private EditShowPanel editShowPanel;
    private JButton btnCancel = new JButton("Avbryt");
    private JButton btnOK = new JButton("OK");
    private JLabel lblDescription = new JLabel();

  public SalEditorDialog(EditShowPanel editShowPanel, SalVersjon salVersjon, List<Seat> seats)
    {
      super("Endre Sal", true, true, true, false);
      this.editShowPanel = editShowPanel;
      // The seats are copied into the set, so duplicates collapse and later edits never touch the
      // caller's list.
      this.removedSeats.addAll(seats);
      this.salVersjon = salVersjon;
      Container content = getContentPane();
      content.setLayout(new BorderLayout());
      cardLayout = new CardLayout();
      mainPanel = new JPanel(cardLayout);
      sectionOverview = new SectionOverview(this, false);
      // Registering this class as the feeder makes the overview colour seats through
      // getSeatStatus.
      sectionOverview.setFeeder(this);
      sectionOverview.select(salVersjon);
      mainPanel.add(sectionOverview, OVERVIEW);
      mainPanel.add(sectionEditor, SECTION);
      List<Section> sections = SectionInternalModel.getInstance().getSections(salVersjon);
      // With a single section the overview is skipped; an empty section list would make get(0)
      // throw IndexOutOfBoundsException.
      if(sections.size() > 1)
      {
        cardLayout.show(mainPanel, OVERVIEW);
      }
      else
      {
        currentSection = sections.get(0);
        sectionEditor.select(currentSection, removedSeats);
        cardLayout.show(mainPanel, SECTION);
      }

      // The frame size comes from the farthest seat plus 15 pixels; a seat at x=400, y=250 gives
      // width 415 and height 265. With no seats both values stay at -1.
      int width = -1;
      int height = -1;
      List<Seat> allSeats = SectionInternalModel.getInstance().getSeats(salVersjon);
      for(int i = 0; i < allSeats.size(); i++)
      {
        Seat seat = allSeats.get(i);
        if(seat.getX() + 15 > width)
          width = seat.getX() + 15;
        if(seat.getY() + 15 > height)
          height = seat.getY() + 15;
      }

      deleteAction = new SalEditorDeleteAction(this);
      toolbar.add(deleteAction);

      addAction = new SalEditorAddAction(this);
      toolbar.add(addAction);

      toolbar.add(lblDescription);

      JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      pnlButtons.add(btnOK);
      pnlButtons.add(btnCancel);
      btnOK.addActionListener(this);
      btnCancel.addActionListener(this);


      content.add(toolbar, BorderLayout.NORTH);
      content.add(mainPanel,BorderLayout.CENTER);
      content.add(pnlButtons, BorderLayout.SOUTH);

      // Padding for borders, toolbar and buttons; the example above opens the frame at 445 by 465.
      super.display(width + 30, height + 200);
    }

    public Collection<Seat> getRemovedSeats()
    {
      return removedSeats;
    }

    public void sectionSelected(SalVersjon currentSal, Section section)
    {
      sectionEditor.select(section, removedSeats);
      cardLayout.show(mainPanel, SECTION);      
      // Only the size of the current selection is checked here, not whether the seats are already
      // removed.
      deleteAction.setEnabled(sectionEditor.getSelectedSeats().size() > 0);
    }

    public void sectionEditorBailingOut()
    {
      // No section is being edited, so neither action has seats to act on.
      deleteAction.setEnabled(false);      
      addAction.setEnabled(false);
      cardLayout.show(mainPanel, OVERVIEW);
    }

    public void sectionFocused(SalVersjon currentSal, Section section)
    {
      // Records the section that removeSelected and addSelected pass to the overview repaint.
      this.currentSection = section;
    }

    public void removeSelected()
    {
      // The selection is read before doRemove, so both the set and the repaint use the seats that
      // were selected when the call was made.
      removedSeats.addAll(sectionEditor.getSelectedSeats());
      sectionOverview.repaint(salVersjon, currentSection, sectionEditor.getSelectedSeats());
      sectionEditor.doRemove();
    }

    public void selectionChanged(ArrayList<Seat> selectedSeats)
    {
      // Delete needs only unremoved seats and add needs only removed seats, so a mixed selection
      // (one removed, one not) disables both.
      deleteAction.setEnabled(selectedSeats.size() > 0 && isAllAvailable(selectedSeats));
      addAction.setEnabled(selectedSeats.size() > 0 && isAllRemoved(selectedSeats));
      if(selectedSeats.size() > 0)
      {
        // The seat descriptions are joined with ", " and no separator after the last one, e.g.
        // "A1, A2".
        List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(selectedSeats);
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < descriptions.size(); i++)
        {
          String description = descriptions.get(i);
          buf.append(description);
          if(i < descriptions.size() - 1)
            buf.append(", ");
        }
        lblDescription.setText(buf.toString());
      }
      else
        lblDescription.setText("");
    }

    /**
     * Returns true for an empty list; selectionChanged guards this with its size check.
     */
    private boolean isAllRemoved(List<Seat> seats)
    {
      for(int i = 0; i < seats.size(); i++)
      {
        Seat s = seats.get(i);
        if(!removedSeats.contains(s))
          return false;
      }
      return true;
    }

    private boolean isAllAvailable(List<Seat> seats)
    {
      for(int i = 0; i < seats.size(); i++)
      {
        Seat s = seats.get(i);
        if(removedSeats.contains(s))
          return false;
      }
      return true;
    }

    public SeatStatus getSeatStatus(Seat seat)
    {
      // Only two states are reported: removed seats show as LOCKED and every other seat as
      // AVAILABLE.
      return removedSeats.contains(seat) ? SeatStatus.LOCKED : SeatStatus.AVAILABLE;
    }

    public void addSelected()
    {
      removedSeats.removeAll(sectionEditor.getSelectedSeats());
      sectionOverview.repaint(salVersjon, currentSection, sectionEditor.getSelectedSeats());
      sectionEditor.doAdd();
    }

    public void actionPerformed(ActionEvent e)
    {
      // Only OK passes on the live removedSeats set; Cancel and any other source just close the
      // frame.
      if(e.getSource() == btnOK)
        editShowPanel.updateRemovedSeats(removedSeats);
      dispose();
    }

  }
