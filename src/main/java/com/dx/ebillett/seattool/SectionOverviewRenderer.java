package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SeatStatusFeeder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Draws one section's seats into a cached picture at half size and places it at half the section's
 * coordinates. Any model event rebuilds the picture.
 */
public class SectionOverviewRenderer extends JComponent implements SectionModelListener
{

  private SectionModel model;
  private SeatRenderer renderer = new SeatRenderer();
  private Image renderImage;
  private Rectangle clip = new Rectangle();
  private SeatStatusFeeder feeder;

  public SectionOverviewRenderer(SectionModel model)
  {
    this.model = model;
    model.addSectionModelListener(this);
  }

  /**
   * ANgir den gitte feederen som skal benyttes
   *
   * @param feeder - feederen
   */
  public void setFeeder(SeatStatusFeeder feeder)
  {
    this.feeder = feeder;
  }

  /**
   * Tegner seksjonen
   *
   * @param g - grafikkbrukeren
   * @param selected - om objetet er markert
   */
  public void paint(Graphics g, boolean selected)
  {
    if (renderImage == null)
    {
      initPicture();
    }

    //Tegn dette
    model.getSection();
    g.drawImage(renderImage, clip.x, clip.y, this);

    //Teg eventuel markering
    if (selected)
    {
      g.setColor(Color.black);
      g.drawRect(clip.x, clip.y, clip.width - 1, clip.height - 1);
    }
  }

  /**
   * Initialiserer bildet med de plassene som ligger i modellen
   */
  public void initPicture()
  {
     Rectangle bounds = model.getDrawingRectangle();
    // Everything is halved: a section at (200, 100) with a 300x150 drawing area gets the clip
    // (100, 50, 150, 75).
    clip.setBounds(model.getSection().getX()/2, model.getSection().getY()/2, bounds.width/2, bounds.height/2);

    // The picture is drawn at full size and then scaled down to the clip size.
    final BufferedImage fullSize = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
    doPaint(fullSize.getGraphics());

    //Scal bildet
    final Image scaled = fullSize.getScaledInstance(clip.width, clip.height, BufferedImage.SCALE_SMOOTH);
    // renderImage is assigned only on the event thread, where paint reads it.
    if (SwingUtilities.isEventDispatchThread())
    {
      renderImage = scaled;
    } else
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          renderImage = scaled;
        }
      });
    }
  }

  /**
   * Returnerer tegneområdet
   *
   * @return - clip området
   */
  public Rectangle getClip()
  {
    return clip;
  }

  /**
   * Tegner alle plasser
   *
   * @param g - grafikkobjekt
   */
  private void doPaint(Graphics g)
  {
    Graphics2D gfx = (Graphics2D) g;
    Rectangle bounds = model.getDrawingRectangle();

    //Husk opprinnelig farge
    Color orig = gfx.getColor();
    // Shifts drawing so the leftmost and topmost seat lands at the image origin. The shift is
    // undone after the seats are painted.
    gfx.translate(bounds.x * -1, bounds.y * -1);
    gfx.setColor(Color.white);
    gfx.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    g.setColor(Color.black);

    //Hent ut alle seter
    List<Seat> toRepaint = model.getSeats();
    for (int j = 0; j < toRepaint.size(); j++)
    {
      Seat seat = toRepaint.get(j);
      renderer.paint(gfx, seat, getStatus(seat));
    }

    //Gå tilbake til "start"
    gfx.translate(bounds.x, bounds.y);

    //Tilbake til gitt farge
    gfx.setColor(orig);
  }

  private SeatStatus getStatus(Seat seat)
  {
    if (feeder != null)
    {
      return feeder.getSeatStatus(seat);
    } else
    {
      // Without a feeder, every seat draws as available.
      return SeatStatus.AVAILABLE;
    }
  }

  public void seatsAdded(SeatEvent event)
  {
    initPicture();
  }

  public void seatsRemoved(SeatEvent event)
  {
    initPicture();
  }

  public void seatsChanged(SeatEvent event)
  {
    initPicture();
  }

  /**
   * Returnerer modellen
   *
   * @return - modellen
   */
  public SectionModel getModel()
  {
    return model;
  }

  /**
   * Flytter objetet med det gitte offsettet
   *
   * @param offsetX - forflutning i X-aksen
   * @param offsetY - forflutning i Y-aksen
   */
  public void updateLocation(int offsetX, int offsetY)
  {
    Section section = getModel().getSection();
    section.updateLocation(offsetX, offsetY);
    // Only the position is recomputed; the size stays the same until the next initPicture.
    clip.setBounds(section.getX()/2, section.getY()/2, clip.width, clip.height);
  }

  public void repaint(List<Seat> seats)
  {
    //Bildet lages på nytt ved neste tegning
    renderImage = null;
    repaint();
  }
}
