package com.dx.ebillett.seattool;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Holds the seats of one section for the seat tool, keeps track of moved seats that still need
 * saving, and tells SectionModelListeners about additions, removals and changes. As a SeatListener
 * it applies seat events only when they concern the current section.
 */
public class SectionModel implements SeatListener
{

  private ArrayList<Seat> seats = new ArrayList<Seat>();
  private ArrayList<SectionModelListener> sectionListeners = new ArrayList<SectionModelListener>();
  private SectionEditor editor;
  private ArrayList<Seat> changedSeats = new ArrayList<Seat>();
  private Section currentSection;

  /**
   * Angir sektionseditoren modellen benytter
   *
   * @param editor - editoren benyttet
   */
  public void setEditor(SectionEditor editor)
  {
    this.editor = editor;
  }

  /**
   * Returnerer alle plasser i modellen
   *
   * @return - liste med plasser
   */
  public List<Seat> getSeats()
  {
    return seats;
  }

  /**
   * Returnerer plassen med gitt lokasjon
   *
   * @param x - x-koordinaten
   * @param y - y-koordinaten
   * @return - plassen om noen
   */
  public Seat getSeatAt(int x, int y)
  {
    //Sjekk alle plasser
    for (int i = 0; i < seats.size(); i++)
    {
      Seat seat = seats.get(i);

      int seatX = seat.getX();
      int seatY = seat.getY();

      //Seat funnet
      if (x > seatX && x < seatX + getSeatHeight() && y > seatY && y < seatY + getSeatHeight())
      {
        return seat;
      }
    }

    //Seat ikke funnet
    return null;
  }

  /**
   * Angir listener til modellen
   *
   * @param listener - lytteren lagt til
   */
  public void addSectionModelListener(SectionModelListener listener)
  {
    sectionListeners.add(listener);
  }

  /**
   * Fjerner gitt lytter fra modellen
   *
   * @param listener - listener fjernet
   */
  public void removeSectionModelListener(SectionModelListener listener)
  {
    sectionListeners.remove(listener);
  }

  /**
   * Returnerer bredden til plassene
   *
   * @return - plassbredden
   */
  public int getSeatWidth()
  {
    return 10;
  }

  /**
   * Returnerer høyden til plassene
   *
   * @return - plasshøyden
   */
  public int getSeatHeight()
  {
    return 10;
  }

  /**
   * Returnerer seksjonen i gjeldende rom
   *
   * @return - seksjonen
   */
  public Section getCurrentSection()
  {
    return currentSection;
  }

  /**
   * Legger til gitte plasser til modellen. Hvis nummerering og gruppering er skrudd på
   * vil det skje også.
   *
   * @param seats - plassene som skal legges til
   */
  public void addNewSeats(final List<Seat> seats)
  {
    // Runs on its own thread so the database work does not block the UI. The seats reach the model
    // later through invokeLater in add(), as a copy of the list, since numbering sorts the list
    // here; numbering and grouping still act on the same Seat objects.
    new Thread(new Runnable()
    {

      public void run()
      {
        try
        {
          //Legg til med ID
          SectionModel.this.add(new ArrayList<Seat>(seats));

          //Nummerer setene
          LoadingPage.getInstance().showLoading("Lager nye plasser");
          // Numbering sorts the given list in place, so the caller's list order changes too. Any
          // numbering other than the three named cases runs top to bottom.
          if (SeatCreationValues.getInstance().isAutoNumber())
          {
            LoadingPage.getInstance().setText("Nummererer seter");
            int start = SeatCreationValues.getInstance().getAutoNumberStart();
            switch (SeatCreationValues.getInstance().getNumbering())
            {
              case DOWN_UP:
                groupDownUp(seats, start);
                break;
              case LEFT_RIGHT:
                groupLeftRight(seats, start);
                break;
              case RIGHT_LEFT:
                groupRightLeft(seats, start);
                break;
              default:
                groupUpDown(seats, start);
                break;
            }
          }

          //Lag bare en gruppe?
          if (SeatCreationValues.getInstance().isAutoCreateGroup())
          {
            LoadingPage.getInstance().setText("Oppretter gruppe");
            // The group index is the current group count, and the name shows it one-based: with 3
            // groups, the new one gets index 3 and the name "<group name> 4".
            int index = editor.getModel().getNextGroup();
            SeatGroup group = DataObject.create(SeatGroup.class, new Object[]
                    {
                          SeatCreationValues.getInstance().getGroupName() + " " + (index + 1), index
                    });
            // Group IDs must be set before seat.create() below so that they are stored with the
            // seats.
            for (int i = 0; i < seats.size(); i++)
            {
              Seat seat = seats.get(i);
              seat.setGroupID(group.getId());
            }
          }

          //Refresh
          SectionInternalModel.getInstance().reloadGroups(currentSection);

          //Opprett
          for (int i = 0; i < seats.size(); i++)
          {
            Seat seat = seats.get(i);
            seat.create();
          }

        } catch (DatabaseException e)
        {
          // A failure stops at the first seat that fails, and seats created before it stay
          // created. If the group creation fails, no seats are created.
          MainFrame.showError(e.getMessage(), "Feil under lagring", e);
        } finally
        {
          // The loading page is closed whether or not creation succeeded.
          LoadingPage.getInstance().dispose();
        }
      }
    }).start();
  }

  /**
   * Grupperer alle gitte plasser fra venstre til høyre og nummerer de fra den gitte verdien
   *
   * @param selectedSeats - plassene som skal grupperes
   * @param start - startverdi
   */
  private void groupLeftRight(final List<Seat> selectedSeats, int start)
  {
    int number = start;

    //Sorter alle setene etter venstre til høyre
    Collections.sort(selectedSeats, new Comparator<Seat>()
    {

      public int compare(Seat o1, Seat o2)
      {
        // Collections.sort is stable, so seats in the same column keep their previous relative
        // order.
        return o1.getX() - o2.getX();
      }
    });

    //Nummerer setene
    for (int j = 0; j < selectedSeats.size(); j++)
    {
      Seat seat = selectedSeats.get(j);
      // Numbers run consecutively from start, one per seat: start 1 with four seats gives 1, 2, 3
      // and 4.
      seat.setNumber(number++);
    }
  }

  /**
   * Grupperer alle gitte plasser fra bunnen til toppen og nummerer de fra den gitte verdien
   *
   * @param selectedSeats - plassene som skal grupperes
   * @param start - startverdi
   */
  private void groupDownUp(final List<Seat> selectedSeats, int start)
  {
    int number = start;

    //Sorter alle setene fra bunnen til toppen
    Collections.sort(selectedSeats, new Comparator<Seat>()
    {

      public int compare(Seat o1, Seat o2)
      {
        // Larger Y sorts first, so the lowest seat on screen gets the start number. Seats at Y 40,
        // 20 and 0 get start, start+1 and start+2.
        return o2.getY() - o1.getY();
      }
    });

    //Nummerer setene
    for (int j = 0; j < selectedSeats.size(); j++)
    {
      Seat seat = selectedSeats.get(j);
      seat.setNumber(number++);
    }
  }

  /**
   * Grupperer alle gitte plasser fra toppen til bunnen og nummerer de fra den gitte verdien
   *
   * @param selectedSeats - plassene som skal grupperes
   * @param start - startverdi
   */
  private void groupUpDown(final List<Seat> selectedSeats, int start)
  {
    int number = start;

    //Sorter alle setene fra toppen til bunnen
    Collections.sort(selectedSeats, new Comparator<Seat>()
    {

      public int compare(Seat o1, Seat o2)
      {
        return o1.getY() - o2.getY();
      }
    });

    //Nummerer setene
    for (int j = 0; j < selectedSeats.size(); j++)
    {
      Seat seat = selectedSeats.get(j);
      seat.setNumber(number++);
    }
  }

  /**
   * Grupperer alle gitte plasser fra høyre til venstre og nummerer de fra den gitte verdien
   *
   * @param selectedSeats - plassene som skal grupperes
   * @param start - startverdi
   */
  private void groupRightLeft(final List<Seat> selectedSeats, int start)
  {
    int number = start;

    //Sorter alle setene etter høyre til venstre
    Collections.sort(selectedSeats, new Comparator<Seat>()
    {

      public int compare(Seat o1, Seat o2)
      {
        // Larger X sorts first, so the rightmost seat gets the start number.
        return o2.getX() - o1.getX();
      }
    });

    //Nummerer setene
    for (int j = 0; j < selectedSeats.size(); j++)
    {
      Seat seat = selectedSeats.get(j);
      seat.setNumber(number++);
    }
  }

  /**
   * Returnerer start-punktet for opprettelse av setene
   *
   * @param seats - plassene som skal opprettes
   * @return - forslag til start-punkt
   */
  public Point getCreatePoint(List<Seat> seats)
  {
    // New seats start at x 5, 15 pixels below the lowest existing seat. With no seats, getLastY
    // gives -1, so the point is (5, 14).
    return new Point(5, getLastY() + 15);
  }

  /**
   * Varsler lyttere om at plasser har blitt lagt til
   *
   * @param seats - plasser lagt til
   */
  private void fireSeatsAdded(List<Seat> seats)
  {
    SeatEvent event = new SeatEvent(this, seats);
    for (int i = 0; i < sectionListeners.size(); i++)
    {
      sectionListeners.get(i).seatsAdded(event);
    }
  }

  /**
   * Varsler lyttere om at plasser har blitt fjernet
   *
   * @param seats - plasser fjernet
   */
  private void fireSeatsRemoved(List<Seat> seats)
  {
    SeatEvent event = new SeatEvent(this, seats);
    for (int i = 0; i < sectionListeners.size(); i++)
    {
      sectionListeners.get(i).seatsRemoved(event);
    }
  }

  /**
   * Varsler lyttere om at plasser har blitt endret
   *
   * @param seats - plasser endret
   */
  private void fireSeatsChanged(List<Seat> seats)
  {
    SeatEvent event = new SeatEvent(this, seats);
    for (int i = 0; i < sectionListeners.size(); i++)
    {
      sectionListeners.get(i).seatsChanged(event);
    }
  }

  /**
   * Returnerer den Y-verdien som er lengst nede
   *
   * @return - største Y-verdi
   */
  private int getLastY()
  {
    // Returns -1 when the model has no seats.
    int lastY = -1;
    for (int i = 0; i < seats.size(); i++)
    {
      Seat seat = seats.get(i);

      if (seat.getY() > lastY)
      {
        lastY = seat.getY();
      }
    }

    return lastY;
  }

  public void recalculateX(int recalc)
  {
  }

  /**
   * Henter alle plasser innenfor den gitte rektangelet
   *
   * @param selection - området som skal søkes i
   * @return - liste over seter som er innenfor, null om ingen
   */
  public List<Seat> getSeatsWithin(Rectangle selection)
  {
    // Stays null until a seat matches, so callers get null rather than an empty list when nothing
    // is inside.
    ArrayList<Seat> selectedSeats = null;
    for (int i = 0; i < seats.size(); i++)
    {
      Seat seat = seats.get(i);

      int x = seat.getX();
      int y = seat.getY();

      // Only the seat's top-left corner is tested, and the comparisons are strict, so a seat
      // exactly on the rectangle's edge is not included.
      if (x > selection.x && x < selection.x + selection.width && y > selection.y && y < selection.y + selection.height)
      {
        if (selectedSeats == null)
        {
          selectedSeats = new ArrayList<Seat>();
        }

        selectedSeats.add(seat);
      }
    }

    return selectedSeats;
  }

  /**
   * Returnerer den laveste X-verdien
   *
   * @return - den laveste X-verdien
   */
  public int getLowestX()
  {
    // -1 marks "no seat yet" and is also the result for an empty model.
    int x = -1;
    for (int i = 0; i < seats.size(); i++)
    {
      Seat seat = seats.get(i);

      if (x == -1 || seat.getX() < x)
      {
        x = seat.getX();
      }
    }
    return x;
  }

  /**
   * Returnerer det nødvendige område ment for tegning, in.gen
   * container
   *
   * @return - rektangelet nødvending
   */
  public Rectangle getDrawingRectangle()
  {
    // -1 marks "not set yet". With no seats the result is x -1, y -1, width 15 and height 15,
    // since -1 - (-1) + 15 = 15.
    Rectangle rect = new Rectangle(-1, -1, -1, -1);
    int highestX = -1;
    int highestY = -1;
    //Gå gjennom alle seter
    for (int i = 0; i < seats.size(); i++)
    {
      Seat seat = seats.get(i);

      //Sett riktig start X
      if (rect.x < 0 || seat.getX() < rect.x)
      {
        rect.x = seat.getX();
      }

      //Sett riktig start Y
      if (rect.y < 0 || seat.getY() < rect.y)
      {
        rect.y = seat.getY();
      }

      //Sett riktig lengde
      if (seat.getX() > highestX)
      {
        highestX = seat.getX();
      }

      //Sett riktig høyde
      if (seat.getY() > highestY)
      {
        highestY = seat.getY();
      }
    }

    //Sett riktig returverdi
    rect.width = highestX - rect.x + 15;
    rect.height = highestY - rect.y + 15;
    return rect;
  }

  /**
   * Sjekk om det befinner seg en seat ved den gitte x-verdien
   *
   * @param ignor - liste med setene som skal ignoreres
   * @param x - x-verdien
   * @return true - det befinner seg en seat
   */
  public boolean isSeatAtX(List<Seat> ignor, int x)
  {
    //Sjekk alle plasser
    for (int i = 0; i < seats.size(); i++)
    {
      Seat seat = seats.get(i);

      // Seats in ignor never count, even when they sit exactly at x.
      if (seat.getX() == x && !ignor.contains(seat))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Sjekk om det befinner seg en seat ved den gitte y-verdien
   *
   * @param ignor - liste med setene som skal ignoreres
   * @param y - y-verdien
   * @return true - det befinner seg en seat
   */
  public boolean isSeatAtY(List<Seat> ignor, int y)
  {
    //Sjekk alle plasser
    for (int i = 0; i < seats.size(); i++)
    {
      Seat seat = seats.get(i);

      if (seat.getY() == y && !ignor.contains(seat))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Returnerer om modellen har endringer som må lagres
   *
   * @return true om endringer blir gjort
   */
  public boolean hasChanges()
  {
    // Only moves made through adjust() mark a seat as changed. Additions and deletions are written
    // to the database straight away.
    return changedSeats.size() > 0;
  }

  /**
   * Lagrer alle endringer i arkitekturen
   */
  public void save()
  {
    new Thread(new Runnable()
    {

      public void run()
      {
        try
        {
          LoadingPage.getInstance().showLoading("Lagrer");

          //Lagre endere plasser
          for (int i = 0; i < changedSeats.size(); i++)
          {
            Seat seat = changedSeats.get(i);
            seat.save();
          }

          //Nullstill
          changedSeats.clear();

          //Oppfrisk
          SectionInternalModel.getInstance().reloadSeats(currentSection);

        } catch (DatabaseException e)
        {
          MainFrame.showError(e.getMessage(), "Feil under lagring", e);
          return;
        } finally
        {
          LoadingPage.getInstance().dispose();
        }
      }
    }).start();
  }

  /**
   * Justerer den gitte listen med plasser med den gitte offseten
   *
   * @param list - plasser som skal justeres
   * @param offsetX - justering i x-aksen
   * @param offsetY - justering i y-aksen
   */
  public void adjust(List<Seat> list, int offsetX, int offsetY)
  {
    //Juster alle seter
    for (int i = 0; i < list.size(); i++)
    {
      Seat seat = list.get(i);
      seat.adjust(offsetX, offsetY);
      // The contains check keeps each seat in changedSeats once, so save writes it once however
      // often it was moved.
      if (!changedSeats.contains(seat))
      {
        changedSeats.add(seat);
      }
    }

    fireSeatsChanged(list);
  }

  /**
   * Sletter alle gitte seter
   *
   * @param seats - setene som skal slettes
   */
  public void delete(List<Seat> seats)
  {
    // The worker thread uses its own copy, so later changes to the caller's list do not affect
    // what gets deleted.
    final ArrayList<Seat> toDelete = new ArrayList<Seat>();
    toDelete.addAll(seats);

    //Koble plassene fra
    this.seats.removeAll(seats);
    // Removed from changedSeats so that save() does not write deleted seats.
    changedSeats.removeAll(seats);

    fireSeatsRemoved(seats);

    new Thread(new Runnable()
    {

      public void run()
      {
        try
        {
          LoadingPage.getInstance().showLoading("Sletter seter");

          //Slett setene
          for (int i = 0; i < toDelete.size(); i++)
          {
            Seat seat = toDelete.get(i);
            seat.delete();
          }

          //Oppfrisk
          LoadingPage.getInstance().setText("Oppfrisker");
          SectionInternalModel.getInstance().reloadSeats(currentSection);

        } catch (DatabaseException e)
        {
          MainFrame.showError(e.getMessage(), "Feil under sletting", e);
          return;
        } finally
        {
          LoadingPage.getInstance().dispose();
        }
      }
    }).start();
  }

  /**
   * Velger den gitte seksjonen
   *
   * @param section - seksjonen som skal velges
   */
  public void select(Section section)
  {
    this.currentSection = section;

    //Fjern alle seter
    fireSeatsRemoved(seats);
    seats.clear();

    //Hent ut den gitte seksjonen
    List<Seat> seats = SectionInternalModel.getInstance().getSeats(section);
    // If the section has no seats, no added event is fired.
    if (seats != null && seats.size() > 0)
    {
      this.seats.addAll(seats);
      fireSeatsAdded(this.seats);
    }
  }

  /**
   * Returnerer seksjonen
   *
   * @return - seksjonen modellen er knyttet til
   */
  public Section getSection()
  {
    return currentSection;
  }

  public void seatAdded(final Section section, final Seat seat)
  {
    // Applied later on the event thread, like add(), and ignored unless it concerns the current
    // section.
    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
         // A seat drawn here is held already, as the instance that was created.
         if(currentSection != null && currentSection.equals(section) && !seats.contains(seat))
        {
          seats.add(seat);
          fireSeatsAdded(Arrays.asList(new Seat[]
                  {
                    seat
                  }));
        }
      }
    });
  }

  public void seatRemoved(final Section section, final Seat seat)
  {
    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
        if(currentSection != null && currentSection.equals(section))
        {
          seats.remove(seat);
          fireSeatsRemoved(Arrays.asList(new Seat[]
                  {
                    seat
                  }));
        }
      }
    });
  }

  public void seatChanged(final Section section, final Seat seat)
  {
    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
        if(currentSection != null && currentSection.equals(section))
        {
          int index = seats.indexOf(seat);
          // Seats with unsaved local moves are not overwritten by incoming changes, so pending
          // edits last until save.
          if (index >= 0 && !changedSeats.contains(seat))
          {
            seats.get(index).update(seat);
            fireSeatsChanged(Arrays.asList(new Seat[]
                    {
                      seat
                    }));
          }
        }
      }
    });

  }

  /**
   * Legger til gitte seter i modellen
   *
   * @param seats - setene lagt til
   */
  public void add(final List<Seat> seats)
  {
    // The seats are added later on the event thread, so they are not yet in getSeats() when this
    // method returns.
    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
        SectionModel.this.seats.addAll(seats);
        fireSeatsAdded(seats);
      }
    });
  }

  /**
   * Returnerer neste ledig gruppe ID
   *
   * @return - neste gruppeID
   */
  public int getNextGroup()
  {
    // Relies on group indices running 0..n-1, so the count is the next free index.
    return SectionInternalModel.getInstance().getGroups(currentSection).size();
  }
}
