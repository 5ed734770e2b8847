/*
 * Wraps a DrawHandler together with a cached Image drawn from it, and stores both as rows of the
 * sete_grafikk table. The handler owns the position, size, colors and properties, so nearly every
 * getter and mover delegates to it. The entry itself keeps the cached image, the row id and any
 * rotation not yet applied. An entry is built from a handler, copied, or loaded from a ResultSet.
 * It is then resized live with throttled rescaling and finalized by commitResize, which redraws
 * from the handler and applies rotation. create and save write the handler state back, with its
 * properties serialized through java.util.Properties.
 */
package com.dx.ebillett.seattool;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class ImageEntry extends DataObject implements ImageObserver {
  /**
   * Cached picture for display: the handler's image, a fast scaled copy while resizing, or a
   * rotated copy; transient, so it is never serialized.
   */
  private transient Image image;
  /**
   * Time in milliseconds of the last rescale in resize; starts at 0, so the first resize always
   * rescales.
   */
  private long lastResize;
  private DrawHandler handler;
  /**
   * Kept so copy can create a fresh handler of the same class.
   */
  private Class handlerClass;
  private long id;
  private long sectionID;
  private long salVersjonID;
  /**
   * Degrees not yet applied to image; rotate() applies them and resets this to 0.
   */
  private int rotation;

  public ImageEntry() {
  }

  public ImageEntry(DrawHandler handler) {
    this.handler = handler;
    handlerClass = handler.getClass();
    this.image = handler.getImage();
  }

  public void setSectionID(long sectionID) {
    this.sectionID = sectionID;
  }

  public void setSalVersjonID(long salVersjonID) {
    this.salVersjonID = salVersjonID;
  }

  public void setForeground(Color foreground) {
    handler.setForeground(foreground);
  }

  public void setBackground(Color background) {
    handler.setBackground(background);
  }

  /**
   * Leaves handler null, so every method that reads handler throws NullPointerException on this
   * entry.
   */
  public ImageEntry(Image image) {
    this.image = image;
  }

  /**
   * The copy gets a new handler of the same class initialized at (0, 0) with this handler's size,
   * colors and properties; id stays 0, so it has no row until create. If the handler class cannot
   * be instantiated, the copy is returned with a null handler and image.
   */
  public ImageEntry copy() {
    ImageEntry entry = new ImageEntry();
    entry.handlerClass = handlerClass;
    try {
      entry.handler = (DrawHandler)handlerClass.newInstance();
      entry.handler.initialize(0, 0, handler.rect.width, handler.rect.height, handler.getForeground(), handler.getBackground(), handler.getProperties());
      entry.image = entry.handler.getImage();
      entry.sectionID = sectionID;
      entry.salVersjonID = salVersjonID;
    } catch(InstantiationException e1) {
    } catch(IllegalAccessException e2) {  }
    return entry;
  }

  /**
   * The handler is updated on every call, but the image is rescaled only when more than 100 ms
   * have passed; returns true only when it rescaled.
   */
  public boolean resize(int x, int y, int width, int height) {
    handler.update(x, y, width, height);

    // Rescale the image at most once every 100 ms
    long now = System.currentTimeMillis();
    // With lastResize 1000, a call at 1100 skips (1000 is not greater than 1000) and a call at
    // 1101 rescales.
    if (now - 100 > lastResize) {
      image = image.getScaledInstance(width, height, Image.SCALE_FAST);
      lastResize = now;
      return true;
    }
    return false;
  }

  public boolean resize(int width, int height) {
    return resize(handler.rect.x, handler.rect.y, width, height);
  }

  public void moveTo(int x, int y) {
    handler.update(x, y);
  }

  /**
   * Arrow keys shift the handler rectangle by one pixel directly, without calling update; any
   * other key code is ignored.
   */
  public void move(int direction) {
    switch(direction) {
      case KeyEvent.VK_UP:
        handler.rect.y--;
        break;
      case KeyEvent.VK_RIGHT:
        handler.rect.x++;
        break;
      case KeyEvent.VK_LEFT:
        handler.rect.x--;
        break;
      case KeyEvent.VK_DOWN:
        handler.rect.y++;
        break;
    }
  }

  public Image getImage() {
    return image;
  }

  public int getX() {
    return handler.rect.x;
  }

  public int getY() {
    return handler.rect.y;
  }

  public int getHeight() {
    return handler.rect.height;
  }

  public int getWidth() {
    return handler.rect.width;
  }

  public int getRotation() {
    return rotation;
  }

  public boolean isOver(int x, int y) {
    return handler.isOver(x, y);
  }

  /**
   * Replaces the scaled preview with a full image from the handler, then applies any pending
   * rotation.
   */
  public void commitResize() {
    image = handler.getImage();
    rotate();
  }

  /**
   * Tells AWT to keep sending updates until both reported dimensions are nonnegative; then returns
   * false to stop them.
   */
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    if (width >= 0 && height >= 0) {
      return false;
    }
    return true;
  }

  /**
   * Wraps once at 360: 270 + 180 = 450 becomes 90.
   */
  public void rotate(int degrees) {
    rotation += degrees;
    if (rotation >= 360) {
      rotation -= 360;
    }
    rotate();
  }

  /**
   * Draws image onto a new ARGB canvas with the handler rectangle turned by rotation around its
   * center.
   */
  private void rotate() {
    int width = handler.rect.width;
    int height = handler.rect.height;
    // For a quarter turn the canvas swaps sides: a 40x20 rectangle gets a 20x40 canvas.
    if (rotation == 90 || rotation == 270) {
      width = height;
      height = handler.rect.width;
    }
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D gfx     = (Graphics2D)img.getGraphics();
    AffineTransform transform = new AffineTransform();
    // For 40x20 at 90 degrees: move to canvas center (10, 20), rotate, then move back by (-20,
    // -10), so the image center lands on the canvas center.
    transform.translate(width / 2.0, height / 2.0);
    transform.rotate(Math.toRadians(rotation));
    transform.translate(-handler.rect.width / 2.0, -handler.rect.height / 2.0);
    gfx.setTransform(transform);
    gfx.drawImage(image, 0, 0, this);
    image = img;
    // The rotation now lives in the pixels, so later calls must not apply it again.
    rotation = 0;
  }

  public Direction isOnBoundary(int x, int y) {
    return handler.isOnBoundary(x, y);
  }

  /**
   * Recreates the handler from its stored class name and properties, then takes its image;
   * rotation is read but not applied here.
   */
  protected void loadData(ResultSet result) throws SQLException {
    id = result.getLong("id");
    int x = result.getInt("x");
    int y = result.getInt("y");
    int width = result.getInt("width");
    int height = result.getInt("height");
    rotation = result.getInt("rotation");
    Color foreground = Util.parseColor(result.getString("foreground"));
    Color background = Util.parseColor(result.getString("background"));
    sectionID = result.getLong("section_id");
    salVersjonID = result.getLong("sal_versjon_id");
    try {
      handlerClass = Class.forName(result.getString("drawhandler"));
      handler = (DrawHandler)handlerClass.newInstance();
      Properties props = new Properties();
      // The properties column holds the text written by Properties.store in create or save.
      ByteArrayInputStream inputStream = new ByteArrayInputStream(result.getString("properties").getBytes());
      props.load(inputStream);
      inputStream.close();
      handler.initialize(x, y, width, height, foreground, background, props);
      image = handler.getImage();
    } catch(Exception e) {
      throw new SQLException("Unable to initiate drawHandler");
    }
  }

  /**
   * Stores the value returned by Database.execute as id, which save and delete then use.
   */
  public void create(Object ... args) throws DatabaseException {
    Properties properties = handler.getProperties();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      properties.store(output, "");
    } catch(IOException e) {
      throw new DatabaseException("Could not write properties");
    }

    // The handler class name is stored so loadData can recreate it through Class.forName.
    id = Database.execute("insert into sete_grafikk (x, y, width, height, rotation, foreground, background, drawhandler, properties, section_id, sal_versjon_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                     new Object[]{handler.rect.x,
                                   handler.rect.y,
                                   handler.rect.width,
                                   handler.rect.height,
                                   rotation,
                                   Util.getColorHex(handler.getForeground()),
                                   Util.getColorHex(handler.getBackground()),
                                   handler.getClass().getName(),
                                   output.toString(),
                                   sectionID,
                                   salVersjonID});
  }

  /**
   * Updates geometry, rotation, colors and properties only; the handler class, section_id and
   * sal_versjon_id keep their inserted values.
   */
  public void save() throws DatabaseException {
    Properties properties = handler.getProperties();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      properties.store(output, "");
    } catch(IOException e) {
      throw new DatabaseException("Could not write properties");
    }
    Database.execute("update sete_grafikk set x = ?, y = ?, width = ?, height = ?, rotation = ?, foreground = ?, background = ?," +
                     "properties = ? where id = ?",
                     new Object[]{handler.rect.x,
                                  handler.rect.y,
                                  handler.rect.width,
                                  handler.rect.height,
                                  rotation,
                                  Util.getColorHex(handler.getForeground()),
                                  Util.getColorHex(handler.getBackground()),
                                  output.toString(), id});
  }

  public void delete() throws DatabaseException {
    Database.execute("delete from sete_grafikk where id = ?", new Object[]{id});
  }

  /**
   * Always reports no change, and update does nothing.
   */
  public boolean isChanged(DataObject object) {
    return false;
  }

  public void update(DataObject object) {
  }

  /**
   * Identity is the row id alone, so any two entries still at id 0 compare equal.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ImageEntry that = (ImageEntry)o;

    if (id != that.id) return false;

    return true;
  }

  public int hashCode() {
    // Folds the high and low 32 bits of id together, matching equals.
    return (int)(id ^ (id >>> 32));
  }

  public DrawHandler getHandler() {
    return handler;
  }

  public void drawImage(Graphics2D gfx, int x, int y) {
    handler.drawImage(gfx, x, y);
  }

  public Color getForeground() {
    return handler.getForeground();
  }

  public Color getBackground() {
    return handler.getBackground();
  }

  public Point getLocation() {
    return handler.getLocation();
  }

  public void updateLocation(Point location) {
    handler.setLocation(location);
  }
}
