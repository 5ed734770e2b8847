/*
 * Shows a thumbnail of each section in a hall version, using one SectionOverviewRenderer per
 * section, each backed by its own SectionModel. rendererMap holds the renderer list for each
 * SalVersjon; select builds the list and paint draws the one for currentSal. The mouse handlers
 * find the renderer whose clip contains the pointer, report focus or selection, and let the user
 * drag a section and then save it. A live overview also registers with Connection and
 * SectionInternalModel, so listener events change the map on the event thread, and disconnect
 * empties it. Drags and releases act on the renderer chosen by the last mousePressed.
 */
package com.dx.ebillett.seattool;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalListener;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.SectionListener;
import com.dx.ebillett.seats.SeatStatusFeeder;
import com.dx.ebillett.seats.gui.SectionSelectionListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SectionOverview extends JComponent implements ConnectionListener, MouseListener, MouseMotionListener, SectionListener, SalListener
{

  /**
   * Entries are made by select, sectionAdded and salVersjonChanged, removed by salRemoved, and all
   * dropped by clear.
   */
  private HashMap<SalVersjon, List<SectionOverviewRenderer>> rendererMap = new HashMap<SalVersjon, List<SectionOverviewRenderer>>();
  private SalVersjon currentSal;
  /**
   * The renderer under the last mouse press, or null if the press hit none; drags move it and
   * release saves its section.
   */
  private SectionOverviewRenderer currentSelected;
  private SectionSelectionListener selectionListener;
  private boolean live;
  /**
   * Last pointer position during a drag. Each drag measures from here and then moves the point, so
   * offsets do not add up. Example: press at (100,50), drag to (104,47), offset (4,-3), point
   * becomes (104,47).
   */
  private Point startSelected = new Point();
  private SeatStatusFeeder feeder;

  public SectionOverview(SectionSelectionListener listener)
  {
    this(listener, true);
  }

  /**
   * With live false no connection or section-model listener is registered, so the map changes only
   * through select, removeSection and clear.
   */
  public SectionOverview(SectionSelectionListener listener, boolean live)
  {
    this.selectionListener = listener;
    this.live = live;

    //Legg til lytter
    addMouseListener(this);
    addMouseMotionListener(this);
    if (live)
    {
      Connection.getInstance().addConnectionListener(this);
      SectionInternalModel.getInstance().addSectionListener(this);
    }
  }

  /**
   * Angir den gitte setefeederen som skal benyttes
   *
   * @param feeder - setefeederen
   */
  public void setFeeder(SeatStatusFeeder feeder)
  {
    this.feeder = feeder;
  }

  @Override
  public void paint(Graphics g)
  {
    //Husk opprinnelig farge
    Color orig = g.getColor();

    g.setColor(Color.white);
    // Clears the background to white before the renderers draw over it.
    g.fillRect(0, 0, g.getClipBounds().width, g.getClipBounds().height);

    //Har alt blitt gjort?
    if (currentSal != null)
    {
      //Gå gjennom alle renderere
      Collection<SectionOverviewRenderer> renderers = rendererMap.get(currentSal);
      if (renderers != null)
      {
        Iterator<SectionOverviewRenderer> iterator = renderers.iterator();
        while (iterator.hasNext())
        {
          SectionOverviewRenderer renderer = iterator.next();
          boolean selected = currentSelected != null && currentSelected.equals(renderer);
          renderer.paint(g, selected);
        }
      }
    }

    //Tilbake til orginalfarge
    g.setColor(orig);
  }

  /**
   * VElger den gitte salen
   *
   * @param sal - salen
   */
  public void select(SalVersjon sal)
  {
    //Lag ny liste
    List<SectionOverviewRenderer> renderers = new ArrayList<SectionOverviewRenderer>();
    // Replaces any earlier list for this version, so renderers from a previous select of the same
    // version are discarded.
    rendererMap.put(sal, renderers);

    //Hent ut alle seksjoner
    List<Section> sections = SectionInternalModel.getInstance().getSections(sal);

    //Lag en renderer for hver
    for (int j = 0; j < sections.size(); j++)
    {
      Section section = sections.get(j);
      // Each section gets its own model, filled from SectionInternalModel by select, so each
      // thumbnail holds only that section's seats.
      SectionModel model = new SectionModel();
      model.select(section);

      //Opprett renderer og legg til
      SectionOverviewRenderer renderer = new SectionOverviewRenderer(model);
      // Only renderers built here get the feeder; a feeder set after select does not reach them,
      // and renderers from sectionAdded get none.
      renderer.setFeeder(feeder);
      renderers.add(renderer);
    }

    this.currentSal = sal;
  }

  /**
   * Repainter gitt seksjon og plass
   *
   * @param salVersjon - sal-versjonen seksjonen tilhører
   * @param section - seksjonen som skal repaintes
   * @param seats - setene som har fatt ny status
   */
  public void repaint(SalVersjon salVersjon, Section section, List<Seat> seats)
  {
    List<SectionOverviewRenderer> list = rendererMap.get(salVersjon);
    if (list != null)
    {
      for (int i = 0; i < list.size(); i++)
      {
        SectionOverviewRenderer renderer = list.get(i);
        // Matches by Section equals; the renderer drops its cached image and rebuilds it on the
        // next paint.
        if (renderer.getModel().getSection().equals(section))
        {
          renderer.repaint(seats);
        }
      }
    }
  }

  /**
   * Fjerner valgt seksjon fra overblikket
   *
   * @param section - seksjonen som skal fjernes
   */
  public void removeSection(Section section)
  {
    if (live)
    {
      throw new RuntimeException("Kan ikke fjerne seksjon fra live overblikk");
    }

    // Reuses the event handler, which runs later on the event thread and searches only
    // currentSal's list.
    sectionRemoved(currentSal, section);
  }

//<editor-fold defaultstate="collapsed" desc="Forbindelseshåndtering">
  public void connect() throws Exception
  {
  }

  public void disconnect()
  {
    clear();
  }

  public void clear()
  {
    rendererMap.clear();
  }

  public String getDescription()
  {
    return "Seksjonsoverblikk";
  }
//</editor-fold>

  public void mouseClicked(MouseEvent e)
  {
    // One click reports focus, with null for empty space; two or more clicks report selection and
    // are ignored on empty space.
    if (e.getClickCount() == 1)
    {
      SectionOverviewRenderer renderer = getRendererAt(e);
      if (renderer != null)
      {
        // Reads the section from currentSelected, which mousePressed set from the same point
        // during this click.
        selectionListener.sectionFocused(currentSal, currentSelected.getModel().getSection());
      } else
      {
        selectionListener.sectionFocused(currentSal, null);
      }
    } else if (e.getClickCount() > 1)
    {
      SectionOverviewRenderer renderer = getRendererAt(e);
      if (renderer != null)
      {
        selectionListener.sectionSelected(currentSal, currentSelected.getModel().getSection());
      }
    }
  }

  private SectionOverviewRenderer getRendererAt(MouseEvent e)
  {
    SectionOverviewRenderer renderer = null;
    if (currentSal != null)
    {
      List<SectionOverviewRenderer> renderers = rendererMap.get(currentSal);
      //Kartet kan være tømt etter frakobling
      if (renderers == null)
      {
        return null;
      }
      int x = e.getX();
      int y = e.getY();

      for (int i = 0; i < renderers.size(); i++)
      {
        renderer = renderers.get(i);

        Rectangle clip = renderer.getClip();
        // The comparisons are strict, so a point on the edge misses. Example: for clip
        // (10,10,40,20), x=10 misses and x=11 to 49 hits.
        if (x > clip.x && x < clip.x + clip.width && y > clip.y && y < clip.y + clip.height)
        {
          return renderer;
        }
      }
    }

    return null;
  }

  public void mousePressed(MouseEvent e)
  {
    startSelected.setLocation(e.getX(), e.getY());

    // Pressing on empty space sets this to null, which removes the outline on repaint and stops
    // drags.
    currentSelected = getRendererAt(e);

    repaint();
  }

  public void mouseReleased(MouseEvent e)
  {
    // The move ends here, and the section keeps its new position.
    if (currentSelected != null)
    {
      try
      {
        // Runs on every release over a section, even with no drag, and on the event thread.
        currentSelected.getModel().getSection().save();
      } catch (DatabaseException ex)
      {
        MainFrame.showError(ex.getMessage(), "Feil under lagring", ex);
      }
    }
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseDragged(MouseEvent e)
  {
    if (currentSelected != null)
    {
      int offsetX = e.getX() - startSelected.x;
      int offsetY = e.getY() - startSelected.y;
      // Resets the reference so the next drag event gives only its own step.
      startSelected.setLocation(e.getX(), e.getY());

      //Flytt
      currentSelected.updateLocation(offsetX, offsetY);

      repaint();
    }
  }

  public void mouseMoved(MouseEvent e)
  {
  }

  public void sectionRemoved(final SalVersjon sal, final Section section)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        List<SectionOverviewRenderer> renderers = rendererMap.get(sal);
        // The null check in the condition covers versions that have no list.
        for (int i = 0; renderers != null && i < renderers.size(); i++)
        {
          SectionOverviewRenderer renderer = renderers.get(i);
          if (renderer.getModel().getSection().equals(section))
          {
            renderers.remove(renderer);
          }
        }
        repaint();
      }
    });
  }

  public void sectionChanged(SalVersjon sal, Section section)
  {
  }

  public void sectionAdded(final SalVersjon sal, Section section)
  {
    // The model and its picture are built on the calling thread; only the list change is deferred
    // to the event thread.
    SectionModel model = new SectionModel();
    model.select(section);
    final SectionOverviewRenderer renderer = new SectionOverviewRenderer(model);
    renderer.initPicture();

    //Kjør senere
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        List<SectionOverviewRenderer> renderers = rendererMap.get(sal);

        // A version never selected gets a new list here, so its section is still kept.
        if (renderers == null)
        {
          renderers = new ArrayList<SectionOverviewRenderer>();
          rendererMap.put(sal, renderers);
        }

        renderers.add(renderer);
      }
    });
  }


  public void salRemoved(Sal sal, final SalVersjon salVersjon)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        rendererMap.remove(salVersjon);
      }
    });
  }

  public void salAdded(Sal sal)
  {
  }

  public void salRemoved(Sal sal)
  {
  }

  public void salChanged(Sal sal)
  {
  }

  public void salVersjonAdded(Sal sal, SalVersjon versjon)
  {
  }

  public void salVersjonRemoved(Sal sal, SalVersjon versjon)
  {
  }

  public void salVersjonChanged(Sal sal, final SalVersjon salVersjon)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
          // An empty list replaces the old one, so the version shows no sections until select runs
          // again.
          rendererMap.put(salVersjon, new ArrayList<SectionOverviewRenderer>());
      }
    });
  }
}
