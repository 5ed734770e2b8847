/*
 * Builds the show-picking window: a show table and an activity calendar sit as two cards of one
 * panel, beside three month calendars in a dockable side panel, above a detail panel and a toolbar
 * of actions. The frame is itself a ShowContainer, and every query is passed to whichever view is
 * current, so the actions and the detail panel need no knowledge of which view is showing. Final
 * (non-adjusting) selection events from both views are passed on to the frame's own listeners.
 * Switching views carries the selected show across, and connecting loads shows for the calendars'
 * dates.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.Settings;
import com.dx.ebillett.backend.actions.CopyAction;
import com.dx.ebillett.backend.actions.CopyLinkAction;
import com.dx.ebillett.backend.actions.EditAction;
import com.dx.ebillett.backend.actions.NewAction;
import com.dx.ebillett.backend.actions.PostSaleAction;
import com.dx.ebillett.backend.actions.RemoveAction;
import com.dx.ebillett.backend.actions.UploadLogoAction;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.SplitDockPanel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.ToolbarPanel;
import com.dx.gui.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShowPickGui extends DXInternalFrame implements ConnectionListener, ShowContainer, ListSelectionListener {
  private ShowTable showTable;
  private ShowCalendar activityCalendar = new ShowCalendar();
  private DXCalendar cal1 = new DXCalendar(false);
  private DXCalendar cal2 = new DXCalendar(false);
  private static final String CALENDAR_CARD = "calendar";
  private static final String LIST_CARD = "list";
  private CardLayout cardLayout = new CardLayout();
  private JPanel showPanel = new JPanel(cardLayout);
  private ShowContainer currentContainer;
  /**
   * Listeners added through addListSelectionListener; both the table and the activity calendar
   * send their events into valueChanged, which relays them here.
   */
  private ArrayList<ListSelectionListener> showContainerListeners = new ArrayList<ListSelectionListener>();
  public static final String CALENDAR_VIEW_KEY = "calendar-view";
  private DXCalendarGroup calendarGroup;
  private DXCalendar calendar;

  public ShowPickGui()
  {
    super("Forestillinger", true, false, true, false);
    Connection.getInstance().addConnectionListener(this);
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    calendar = new DXCalendar(true);
    calendarGroup = new DXCalendarGroup(Arrays.asList(calendar, cal1, cal2));
    JPanel pnlCalendars = new JPanel();
    JPanel main = new JPanel(new BorderLayout());
    final SplitDockPanel centerPanel = new SplitDockPanel(pnlCalendars, main, 3, 1);
    // When the stored "calendar-docked" setting is true, the calendar side of the split panel
    // starts closed; the default is open.
    if(Settings.getInstance().getValueAsBoolean("calendar-docked", false))
    {
      centerPanel.close();
    }

    showTable = new ShowTable(calendarGroup, centerPanel);
    showTable.addListSelectionListener(this);
    activityCalendar.addListSelectionListener(this);
    JScrollPane pane = new StripedScrollPane(showTable);
    calendar.setOpaque(true);
    calendar.setBackground(Color.white);
    cal1.setOpaque(true);
    cal1.setBackground(Color.white);
    cal2.setOpaque(true);
    cal2.setBackground(Color.white);
    // The cast requires the activity calendar's model to be a ShowCalendarModel, or construction
    // fails with ClassCastException; the model then receives the calendar group's events.
    calendarGroup.addCalendarListener((ShowCalendarModel)activityCalendar.getCalendarModel());
    showPanel.add(new JScrollPane(activityCalendar), CALENDAR_CARD);
    showPanel.add(pane, LIST_CARD);
    main.add(showPanel, BorderLayout.CENTER);
    // The detail panel registers itself on this frame rather than on a view, so it hears
    // selections from either view and reads them back through getSelectedShow.
    main.add(new ShowDetailPanel(this), BorderLayout.SOUTH);

    // The stored view setting picks the first card, and currentContainer is set to match it,
    // because every ShowContainer method here delegates to currentContainer; with no setting
    // stored, the list is shown.
    if(Settings.getInstance().getValueAsBoolean(CALENDAR_VIEW_KEY, false))
    {
      cardLayout.show(showPanel, CALENDAR_CARD);
      currentContainer = activityCalendar;
    }
    else
    {
      cardLayout.show(showPanel, LIST_CARD);
      currentContainer = showTable;
    }
    pnlCalendars.setLayout(new VerticalFlowLayout());
    pnlCalendars.add(calendar);
    pnlCalendars.add(cal1);
    pnlCalendars.add(cal2);

    ToolbarPanel toolbarPanel = new ToolbarPanel(centerPanel);
    // Each action is given this frame, not a view, so it works on the selection of whichever view
    // is current when it runs.
    NewAction newAction = GenericAction.loadAction(NewAction.class,
                                                              new Object[0]);
    newAction.configure(this);
    toolbarPanel.add(newAction);
    RemoveAction removeAction = GenericAction.loadAction(
        RemoveAction.class,
        new Object[0]);
    removeAction.setContainer(this);
    toolbarPanel.add(removeAction);
    EditAction editAction = GenericAction.loadAction(EditAction.class,
        new Object[0]);
    editAction.setContainer(this);
    toolbarPanel.add(editAction);
    CopyAction copyAction = GenericAction.loadAction(CopyAction.class,
        new Object[0]);
    copyAction.setContainer(this);
    toolbarPanel.add(copyAction);
    toolbarPanel.addSeparator();
    CopyLinkAction copyLinkAction = GenericAction.loadAction(CopyLinkAction.class,
        new Object[0]);
    copyLinkAction.setContainer(this);
    toolbarPanel.add(copyLinkAction);
    UploadLogoAction uploadLogoAction = GenericAction.loadAction(UploadLogoAction.class, new Object[0]);
    uploadLogoAction.setShowTable(this);
    toolbarPanel.add(uploadLogoAction);
    toolbarPanel.addSeparator();
    PostSaleAction postSaleAction = new PostSaleAction();
    postSaleAction.setShowTable(this);
    toolbarPanel.add(postSaleAction);
    toolbarPanel.addSeparator();
    content.add(toolbarPanel, BorderLayout.CENTER);
    calendar.addCalendarEventProducer(ShowCache.getInstance());
    cal1.addCalendarEventProducer(ShowCache.getInstance());
    cal2.addCalendarEventProducer(ShowCache.getInstance());
    
    display(750, 570);
  }

  /**
   * The main calendar is set to today first, and only then are the dates of cal1 and cal2 read to
   * request their shows from ShowCache.
   */
  public void connect() throws Exception {
    calendar.setDate(new Date());
    ShowCache.getInstance().getShows(cal1.getDate());
    ShowCache.getInstance().getShows(cal2.getDate());
  }

  public void disconnect() {
  }

  /**
   * Returns null.
   */
  public String getDescription() {
    return null;
  }

  public Show getSelectedShow()
  {
    return currentContainer.getSelectedShow();
  }

  public List<Show> getSelectedShows()
  {
    return currentContainer.getSelectedShows();
  }

  public int[] getSelectedShowCount()
  {
    return currentContainer.getSelectedShowCount();
  }

  public Show getShowAt(int index)
  {
    return currentContainer.getShowAt(index);
  }

  public void addListSelectionListener(ListSelectionListener listener)
  {
    showContainerListeners.add(listener);
  }

  /**
   * Adjusting events are dropped, so each listener sees one event per finished selection change.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    if(!e.getValueIsAdjusting())
    {
      for(int i = 0; i < showContainerListeners.size(); i++)
      {
        showContainerListeners.get(i).valueChanged(e);
      }
    }
  }

  public DXCalendarGroup getCalendarGroup()
  {
    return calendarGroup;
  }

  public ShowContainer getShowContainer()
  {
    return currentContainer;
  }

  /**
   * The table's selection is read before it is cleared, and currentContainer is switched before
   * the calendar is given that show, so a listener that calls getSelectedShow during a selection
   * event fired here reads the calendar, not the emptied table.
   */
  public void showCalendar()
  {
    cardLayout.show(showPanel, CALENDAR_CARD);
    Show show = showTable.getSelectedShow();
    showTable.setSelectedShow(null);
    currentContainer = activityCalendar;
    activityCalendar.setSelectedShow(show);
  }

  /**
   * Mirror of showCalendar: the calendar's show is saved and cleared, currentContainer becomes the
   * table, and the table then selects the saved show.
   */
  public void showTable()
  {
    cardLayout.show(showPanel, LIST_CARD);
    Show show = activityCalendar.getSelectedShow();
    activityCalendar.setSelectedShow(null);
    currentContainer = showTable;
    showTable.setSelectedShow(show);
  }
}
