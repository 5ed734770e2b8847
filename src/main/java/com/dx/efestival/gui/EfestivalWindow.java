/*
 * An abstract internal frame that pairs a main component on the left with detail pages on the
 * right. The detail pages are grouped as one tabbed pane per data-object class, and a CardLayout
 * swaps between those panes. Selection events from the main component set the shown object. The
 * TabbEntry registered for the object's exact class then hands the object to each of its pages.
 * Page changes retitle tabs and refresh the toolbar proxies. Saving writes the pages into the
 * object and then saves the object. setMainComponent must run before any selection event, save or
 * cleanup, because all of these call main.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxFilter;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.ComboSearchFilter;
import com.dx.gui.DXTabbedPane;
import com.dx.gui.DXToolbar;
import com.dx.gui.FilteredComboBox;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.proxies.DeleteAction;
import com.dx.gui.proxies.InsertAction;
import com.dx.gui.proxies.Proxies;
import com.dx.gui.proxies.SaveAction;
import com.dx.gui.proxies.SaveProxy;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class EfestivalWindow extends DXInternalFrame implements ChangeListener,
                                                                         ListSelectionListener,
                                                                         SaveProxy
{
  private JPanel contentPanel = new JPanel();
  private EfestivalMainComponent main;
  private HashMap<Object, Integer> map = new HashMap<Object, Integer>();
  protected DXToolbar toolbar = new DXToolbar();
  private DXToolbar filterBar = new DXToolbar();
  /**
   * This is the object the detail pages currently show. It is null when nothing is selected or
   * several rows are selected.
   */
  private DataObject object;
  private SplitLayout splitLayout;
  /**
   * Keys are detail classes, and each class name doubles as the card name in detailPanel.
   */
  private HashMap<Class, TabbEntry> detailPaneMap = new HashMap<Class, TabbEntry>();
  /**
   * Maps every added page to its entry, so title updates and cleanup can find the entry from a
   * page.
   */
  private HashMap<DetailPage, TabbEntry> detailPageMap = new HashMap<DetailPage, TabbEntry>();
  private CardLayout cardLayout = new CardLayout();
  private JPanel detailPanel = new JPanel(cardLayout);
  /**
   * The entry for the shown object's class. It is null when no object is shown or its class has no
   * pages, and isChanged then reports false.
   */
  private TabbEntry currentEntry;
  private JPanel emptyPanel = new JPanel();
  /**
   * Card name for the blank panel, shown when the selected object's class has no registered pages.
   */
  private static final String EMPTY_PANEL = "EMPTY_PANEL";
  
  public EfestivalWindow(String title)
  {
    super(title, null);
    // The listener registration is undone in cleanup.
    Connection.getInstance().addConnectionListener(this);
    getContentPane().setLayout(new BorderLayout());
    splitLayout = new SplitLayout(true, 220, true);
    contentPanel.setLayout(splitLayout);
    // The detail cards take the "RIGHT" slot, and setMainComponent later fills "LEFT".
    contentPanel.add(detailPanel, "RIGHT");
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    JPanel upperPanel = new JPanel(new BorderLayout());
    upperPanel.add(toolbar, BorderLayout.NORTH);
    upperPanel.add(filterBar, BorderLayout.SOUTH);
    getContentPane().add(upperPanel, BorderLayout.NORTH);
    detailPanel.add(emptyPanel, EMPTY_PANEL);
    toolbar.add(GenericAction.loadAction(SaveAction.class));
    toolbar.add(GenericAction.loadAction(InsertAction.class));
    toolbar.add(GenericAction.loadAction(DeleteAction.class));
    Proxies.applyCapabilities(this, this);
    // Hiding the window with unsaved edits asks whether to save. Yes runs save inside a
    // RunnableDialog, and No discards the edits through currentEntry.clear(). Closing the dialog
    // keeps the edits. currentEntry is non-null here because isChanged is only true when it is
    // set.
    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentHidden(ComponentEvent e)
      {
        if (isChanged())
        {
          int answer = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du lagre " + getSaveDescription(), "Lagre først?", JOptionPane.YES_NO_OPTION);
          switch(answer)
          {
          case JOptionPane.YES_OPTION:
            new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask()
            {
              @Override
              public void run()
              {
                try
                {
                  save();
                }
                catch (DatabaseException e)
                {
                  GuiUtil.showError(e);
                }
              }
            }, true);
            break;
          case JOptionPane.NO_OPTION:
            currentEntry.clear();
            break;
          default:
          }
        }
      }
    });
  }
  
  // First registered detail class, used when nothing is selected
  private Class getDefaultClass()
  {
    Set<Class> keys = detailPaneMap.keySet();
    if (keys.size() == 0)
      return null;
    Iterator<Class> iterator = keys.iterator();
    return iterator.next();
  }

  /* (non-Javadoc)
   * @see com.dx.ebillett.gui.DXInternalFrame#frameClosing()
   */
  @Override
  public void frameClosing()
  {
    cleanup();
  }
  
  /**
   * values() holds one entry reference per registered page. An entry with three pages is therefore
   * visited three times, and each of its pages receives cleanup three times.
   */
  public void cleanup()
  {
    Connection.getInstance().removeConnectionListener(this);
    Collection<TabbEntry> entries = detailPageMap.values();
    for (Iterator<TabbEntry> tabbEntryIterator = entries.iterator(); tabbEntryIterator.hasNext();)
    {
      TabbEntry tabbEntry = tabbEntryIterator.next();
      for (int i = 0; i < tabbEntry.detailPages.size(); i++)
      {
        DetailPage detailPage = tabbEntry.detailPages.get(i);
        detailPage.cleanup();
      }
    }
    main.cleanupMain();
  }
  
  /**
   * Wires the main component into the window; call this once before selections occur. Actions get
   * a leading separator, and any list element that is not an Action becomes a separator. For
   * example, [a, "x", b] yields separator, a, separator, b. Filters become a combo box or checkbox
   * by type, plain components are added as they are, and other types are skipped.
   */
  public void setMainComponent(EfestivalMainComponent main)
  {
    this.main = main;
    main.addSelectionListener(this);
    splitLayout.setSize(main.getPrefferedHeight());
    contentPanel.add(main.getComponent(), "LEFT");
    Component west = main.getWestComponent();
    if (west != null)
      getContentPane().add(west, BorderLayout.WEST);
    List actions = main.getActions();
    if (actions != null)
    {
      for (int i = 0; i < actions.size(); i++)
      {
        if (i == 0)
          toolbar.addSeparator();
        Object action = actions.get(i);
        if (action instanceof Action)
          toolbar.add((Action)action);
        else
          toolbar.addSeparator();
      }
    }
    List filters = main.getFilters();
    if (filters != null)
    {
      for (int i = 0; i < filters.size(); i++)
      {
        Object filter = filters.get(i);
        if (filter instanceof ComboSearchFilter)
          filterBar.add(new FilteredComboBox((ComboSearchFilter)filter));
        else if (filter instanceof CheckboxSearchFilter)
          filterBar.add(new CheckboxFilter((CheckboxSearchFilter)filter));
        else if (filter instanceof Component)
          filterBar.add((Component)filter);
      }
    }
  }
  
  /**
   * clazz must already have been added through addDetailPage, since its entry is looked up without
   * a check. This only switches the card and tab and leaves currentEntry as it is.
   */
  protected void showTab(Class clazz, int i)
  {
    cardLayout.show(detailPanel, clazz.getName());
    detailPaneMap.get(clazz).tabbedPane.getModel().setSelectedIndex(i);
  }

  /* (non-Javadoc)
   * @see com.dx.gui.proxies.SaveProxy#willSave()
   */
  @Override
  public boolean willSave()
  {
    return isChanged();
  }
  
  /**
   * The very first page added to the window makes its class the visible card. Tabs appear in the
   * order pages are added. A page added while no object is selected starts disabled.
   */
  public void addDetailPage(Class clazz, DetailPage detailPage)
  {
    boolean addAsDefault = false;
    if (detailPaneMap.size() == 0)
      addAsDefault = true;
    TabbEntry entry = detailPaneMap.get(clazz);
    if (entry == null)
    {
      entry = new TabbEntry();
      detailPaneMap.put(clazz, entry);
      detailPanel.add(entry.tabbedPane, clazz.getName());
    }
    detailPageMap.put(detailPage, entry);
    entry.add(detailPage);
    detailPage.setEfestivalWindow(this);
    detailPage.addChangeListener(this);
    if (object == null)
      GuiUtil.setEnabled(detailPage.getComponent(), false);
    if (addAsDefault)
      cardLayout.show(detailPanel, clazz.getName());
  }
  
  public void updateTitle(DetailPage detailPage)
  {
    detailPageMap.get(detailPage).updateTitle(detailPage);
  }

  /* (non-Javadoc)
   * @see com.dx.gui.ChangeListener#change(com.dx.gui.Change)
   */
  @Override
  public void change(Change change)
  {
    if (change instanceof DetailPage)
    {
      DetailPage detailPage = (DetailPage)change;
      detailPageMap.get(detailPage).updateTitle(detailPage);
    }
    Proxies.getInstance().update();
  }
  
  /**
   * Requires a shown object and currentEntry. If any page fails validation, nothing is written and
   * the method returns without an exception. Otherwise page values go into object first, then
   * object is saved and main is told. The deferred runnable only logs the focus owner at debug
   * level.
   */
  public void save() throws DatabaseException
  {
    if (currentEntry.save())
    {
      object.save();
      main.saved(object);
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
          if (focusOwner != null)
            Logger.log(Logger.LogType.DEBUG, focusOwner.toString());
        }
      });
    }
  }
  
  /* (non-Javadoc)
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  public void valueChanged(ListSelectionEvent e)
  {
    // Events still adjusting are ignored, and so is a selection equal to the shown object. Closing
    // the dialog counts as cancel.
    if (!e.getValueIsAdjusting())
    {
      final DataObject selectedObject = main.getSelectedObject();
      if (!Util.equals(object, selectedObject))
      {
        if (isChanged())
        {
          // Yes switches only after a save that validated and threw no exception. No switches
          // straight away.
          // Cancel puts the list selection back on the old object.
          int answer = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du lagre endringer?", "Lagre endringer", JOptionPane.YES_NO_CANCEL_OPTION);
          if (answer == JOptionPane.YES_OPTION)
          {
            new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask()
            {
              @Override
              public void run()
              {
                try
                {
                  save();
                  // The check is deferred to the event thread. If validation failed, the pages
                  // still report changes and the selection is rolled back. A DatabaseException
                  // shows the error and leaves object unchanged.
                  SwingUtilities.invokeLater(new Runnable()
                  {
                    public void run()
                    {
                      if (isChanged())
                      {
                        main.rollbackSelection();
                        return;
                      }
                      object = selectedObject;
                      doSelect();
                    }
                  });
                }
                catch (DatabaseException e)
                {
                  GuiUtil.showError(e);
                }
              }
            }, true);
          }
          else if (answer == JOptionPane.NO_OPTION)
          {
            object = selectedObject;
            doSelect();
          }
          else
          {
            main.rollbackSelection();
            return;
          }
        }
        else 
        {
          object = selectedObject;
          doSelect();
        }
      }
    }
  }

  /**
   * The shown object changed in the database (its instance has the new values): its pages show
   * them, through DetailPage.changed.
   */
  public void changed(DataObject changed)
  {
    // The window's own instance is passed on, not the argument, because the two are only required
    // to be equal.
    if (currentEntry != null && Util.equals(object, changed))
      currentEntry.changed(object);
  }

  /**
   * For a single selection, the entry is looked up by exact runtime class, so a subclass without
   * its own pages lands on the empty card with currentEntry null. For no selection or several,
   * each page of the previous entry is handed null. The default card is then shown disabled and
   * currentEntry is cleared.
   */
  private void doSelect()
  {
    if (object != null && !main.hasMultipleSelection())
    {
      currentEntry = detailPaneMap.get(object.getClass());
      if (currentEntry != null)
      {
        GuiUtil.setEnabled(currentEntry.tabbedPane, true);
        // Pages get the object before their card becomes visible.
        currentEntry.select();
        cardLayout.show(detailPanel, object.getClass().getName());
      }
      else
      {
        cardLayout.show(detailPanel, EMPTY_PANEL);
      }
    }
    else
    {
      object = null;
      if (currentEntry != null)
      {
        currentEntry.select();
        Class defaultClass = getDefaultClass();
        if (defaultClass != null)
        {
          cardLayout.show(detailPanel, defaultClass.getName());
          TabbEntry tabbEntry = detailPaneMap.get(defaultClass);
          GuiUtil.setEnabled(tabbEntry.tabbedPane, false);
        }
        else
        {
          cardLayout.show(detailPanel, EMPTY_PANEL);
        }
        currentEntry = null;
      }
    }
  }
  
  private boolean isChanged()
  {
    if (currentEntry != null)
    {
      return currentEntry.isChanged();
    }
    return false;
  }
  
  /**
   * main.focusMain is deferred to the event queue, after the current event finishes.
   */
  public void focusMainComponent()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        main.focusMain();
      }
    });
  }
  
  /**
   * Does nothing when no object is shown; otherwise it opens tab 0 and focuses into it.
   */
  public void selectFirstTab()
  {
    if (currentEntry != null)
    {
      currentEntry.tabbedPane.getModel().setSelectedIndex(0);
      Component comp = currentEntry.tabbedPane.getComponentAt(0);
      focus(comp);
    }
  }

  // Focuses the first focusable child that is not a label
  private void focus(Component comp)
  {
    if (comp instanceof JComponent)
    {
      JComponent jcomp = (JComponent)comp;
      for (int i = 0; i < jcomp.getComponentCount(); i++)
      {
        if (!(jcomp.getComponent(i) instanceof JLabel) && jcomp.getComponent(i).isFocusable())
        {
          jcomp.getComponent(i).requestFocusInWindow();
          return;
        }
      }
    }
  }
  
  public void focusDetails()
  {
    if (currentEntry != null)
      focus(currentEntry.tabbedPane.getComponent(currentEntry.tabbedPane.getModel().getSelectedIndex()));
  }

  /**
   * One tabbed pane per detail class. tabIndexes holds each page's tab index, and currentIndex is
   * the tab last switched to during a drag.
   */
  public class TabbEntry
  {
    private JTabbedPane tabbedPane = new DXTabbedPane();
    private HashMap<DetailPage, Integer> tabIndexes = new HashMap<DetailPage, Integer>();
    /**
     * Pages in add order, which is the order used for validating, saving, selecting and cleanup.
     */
    private ArrayList<DetailPage> detailPages = new ArrayList<DetailPage>();
    /**
     * Set to -1 on each drag entry, so the first tab hovered in a new drag is always selected.
     */
    private int currentIndex = -1;

    public TabbEntry()
    {
      // Switches to the tab under the cursor while dragging over the tab headers
      tabbedPane.setDropTarget(new DropTarget()
      {
        public void dragOver(DropTargetDragEvent dtde)
        {
          Point location = dtde.getLocation();
          int index = tabbedPane.indexAtLocation(location.x, location.y);
          // Index -1 means the cursor is off the tab headers. Comparing with currentIndex avoids
          // reselecting the same tab on every dragOver event.
          if (index >= 0 && index != currentIndex)
          {
            currentIndex = index;
            System.out.println(String.format("Setting current index to %d", index));
            tabbedPane.setSelectedIndex(index);
          }
        }

        @Override
        public void dragEnter(DropTargetDragEvent dtde)
        {
          currentIndex = -1;
        }
      });
    }
    
    /**
     * The title is the page name, plus a space and the additional information when that is not
     * null. For example, "Program" with "(3)" gives "Program (3)". The stored index is reused for
     * later retitling, since tabs are never removed here.
     */
    public void add(DetailPage detailPage)
    {
      String additionalInformation = detailPage.getAdditionalInformation();
      int index = tabbedPane.indexOfComponent(tabbedPane.add(detailPage.getName() + (additionalInformation == null ? "" : " " + additionalInformation), detailPage.getComponent()));
      tabIndexes.put(detailPage, index);
      detailPages.add(detailPage);
    }
    
    public void updateTitle(DetailPage detailPage)
    {
      String additionalInformation = detailPage.getAdditionalInformation();
      tabbedPane.setTitleAt(tabIndexes.get(detailPage), detailPage.getName() + (additionalInformation == null ? "" : " " + additionalInformation));
    }

    /**
     * Every page is validated before any page saves, so one invalid page stops all writes and
     * returns false. Only changed pages save, and each page's changes are cleared right after it
     * saves.
     */
    public boolean save() throws DatabaseException
    {
      for (int i = 0; i < detailPages.size(); i++)
      {
        DetailPage detailPage = detailPages.get(i);
        if (!detailPage.validateValues())
          return false;
      }
      for (int i = 0; i < detailPages.size(); i++)
      {
        DetailPage detailPage = detailPages.get(i);
        if (detailPage.isChanged())
        {
          detailPage.saveValues();
          detailPage.clearChanges();;
        }
      }
      return true;
    }

    /**
     * Called when the user declines to save. It runs clearChanges on every page, changed or not.
     */
    public void clear()
    {
      for (int i = 0; i < detailPages.size(); i++)
      {
        DetailPage detailPage = detailPages.get(i);
        detailPage.clearChanges();;
      }
    }
    
    public void changed(DataObject changed)
    {
      for (int i = 0; i < detailPages.size(); i++)
      {
        DetailPage detailPage = detailPages.get(i);
        detailPage.changed(changed);
      }
    }

    /**
     * Each page is enabled and given the outer window's object, which may be null. Its title is
     * then rebuilt, so it reflects getAdditionalInformation once the page holds that object.
     */
    public void select()
    {
      for (int i = 0; i < detailPages.size(); i++)
      {
        DetailPage detailPage = detailPages.get(i);
        GuiUtil.setEnabled(detailPage.getComponent(), true);
        detailPage.select(object);
        String additionalInformation = detailPage.getAdditionalInformation();
        tabbedPane.setTitleAt(tabIndexes.get(detailPage), detailPage.getName() + (additionalInformation == null ? "" : " " + additionalInformation));
      }
    }

    /**
     * True as soon as any page reports a change, checked in add order.
     */
    public boolean isChanged()
    {
      for (int i = 0; i < detailPages.size(); i++)
      {
        DetailPage detailPage = detailPages.get(i);
        if (detailPage.isChanged())
          return true;
      }
      return false;
    }    
  }
}
