/*
 * Shows the connected partner's shows in a six-column table backed by ShowModel, and turns
 * keystrokes on the selected row into seat locks in the ShoppingBasket. Selection changes are
 * passed to ShowSelectionFunnel, and the selected row is put back after model updates and when
 * focus returns. When not built as simple, a key handler either locks a single typed digit at once
 * or, after startMultipleEdit has set the AntallEditor, collects several digits shown inline until
 * Enter or a category key commits them. Basket updates run on background threads behind the
 * LoadingPage.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.ebillett.ShowSelectionFunnel;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.gui.Theme;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.AntallEditor;
import com.dx.ebillett.seats.SeatUtil;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.actions.SortByDateAction;
import com.dx.ebillett.seats.actions.SortBySoldAction;
import com.dx.ebillett.seats.actions.SortByTitleAction;
import com.dx.gui.KeyEventAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

public class ShowList
	extends SeatsTable
	implements FocusListener, ShowContainer, ConnectionListener
{
	private ShowModel model;
	/**
	 * Row kept across model refreshes and focus loss so tableChanged and focusGained can reselect
	 * it; -1 means none.
	 */
	private int lastSelectedRow = -1;
	/**
	 * While non-null, multi-digit count entry is active and drawn in column 1 of the selected row;
	 * Enter, Escape, focus loss and cancelEditing all set it back to null.
	 */
	private AntallEditor editor;
	/**
	 * Overwritten by every constructor call, so getInstance returns the most recently built list.
	 */
	private static ShowList instance;

	public ShowList()
    {
		// The default list is the full one with the key handlers installed.
		this(false);
    }

	public ShowList(boolean simple)
	{
		instance = this;
		model = new ShowModel();
		Connection.getInstance().addConnectionListener(this);
		setModel(model);
		// Turned off so a later structure event from the model does not rebuild the columns and
		// drop the widths set below.
		setAutoCreateColumnsFromModel(false);
		// Columns 0 to 5 follow ShowModel.getValueAt: isKladd flag, title, day name, date, time
		// and getLedig.
		getColumnModel().getColumn(0).setPreferredWidth(20);
		getColumnModel().getColumn(1).setPreferredWidth(150);
		getColumnModel().getColumn(2).setPreferredWidth(30);
		getColumnModel().getColumn(3).setPreferredWidth(60);
		getColumnModel().getColumn(4).setPreferredWidth(40);
		getColumnModel().getColumn(5).setPreferredWidth(30);
		configure("Forestillinger");
		// A new popup is built on each right click, and its three sort actions all act on this
		// list's model.
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if(SwingUtilities.isRightMouseButton(e))
				{
					JPopupMenu menu = new JPopupMenu();
					menu.add(GenericAction.loadAction(SortByDateAction.class, new Object[]{model}));
					menu.add(GenericAction.loadAction(SortBySoldAction.class, new Object[]{model}));
					menu.add(GenericAction.loadAction(SortByTitleAction.class, new Object[]{model}));
					menu.show(ShowList.this, e.getX(), e.getY());
				}
			}
		});
		if(!simple)
		{
			// Returns true when it handled the key and false when it left the key alone.
			EbillettSeats.getInstance().addKeyEventHandler(new KeyEventAdapter()
			{
				/**
				 * Behandler tastetrykk for antall seter, kategori og kopiering av forestillings-ID
				 */
				public boolean keyPressed(final KeyEvent e)
				{
					final int row = getSelectedRow();
					// Without a selected row, or on a row whose show isKladd, no key is handled
					// here.
					if(row<0 || getSelectedShow().isKladd())
					{
						return false;
					}
					// Without an active editor, one digit sets the count straight away; for
					// example pressing 3 locks 3 seats for the selected show.
					if(editor == null)
					{
						switch(e.getKeyCode())
						{
							case KeyEvent.VK_0:
							case KeyEvent.VK_1:
							case KeyEvent.VK_2:
							case KeyEvent.VK_3:
							case KeyEvent.VK_4:
							case KeyEvent.VK_5:
							case KeyEvent.VK_6:
							case KeyEvent.VK_7:
							case KeyEvent.VK_8:
							case KeyEvent.VK_9:
							case KeyEvent.VK_NUMPAD0:
							case KeyEvent.VK_NUMPAD1:
							case KeyEvent.VK_NUMPAD2:
							case KeyEvent.VK_NUMPAD3:
							case KeyEvent.VK_NUMPAD4:
							case KeyEvent.VK_NUMPAD5:
							case KeyEvent.VK_NUMPAD6:
							case KeyEvent.VK_NUMPAD7:
							case KeyEvent.VK_NUMPAD8:
							case KeyEvent.VK_NUMPAD9:
								final int antall = Integer.parseInt(String.valueOf(e.getKeyChar()));
								final Show selectedShow = getSelectedShow();
								// The basket update runs off the event thread so the LoadingPage
								// can be shown while it works; the finally block disposes the page
								// even when update throws.
								new Thread(new Runnable(){
									public void run()
									{
										try
										{
											LoadingPage.getInstance().showLoading("Låser seter");
											ShoppingBasket.getInstance().update(selectedShow, antall);
										}
										catch(Exception e)
										{
											GuiUtil.showError(e);
										}
										finally
										{
											LoadingPage.getInstance().dispose();
										}
									}
								}).start();
								return true;
							// Ctrl+C copies the show ID as text; a plain C has no break, so it
							// leaves the switch and is tried as a category mnemonic below.
							case KeyEvent.VK_C:
								if(e.isControlDown())
								{
									Show show = getSelectedShow();
									Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(String.valueOf(show.getShowID())), new ClipboardOwner(){
										public void lostOwnership(Clipboard clipboard, Transferable contents)
										{}});
									return true;
								}

						}
						// Category mnemonics only act while the table itself holds focus, and they
						// change the category of the selected show.
						if(hasFocus())
						{
							Category category = SeatUtil.getCategoryByMnemonic(getSelectedShow(), e.getKeyChar());
							if(category != null)
							{
								ShoppingBasket.getInstance().changeCategory(getSelectedShow(), category);
								return true;
							}
						}

					}
					else
					{
						switch(e.getKeyCode())
						{
							case KeyEvent.VK_ENTER:
								// Count and show are read now, before editor is cleared below,
								// because the thread runs later; a count of 0 locks nothing.
								final int antall = editor.getAntall();
								final Show selectedShow = getSelectedShow();
								new Thread(new Runnable()
								{
									public void run()
									{
										if(antall > 0)
										{
											try
											{
												LoadingPage.getInstance().showLoading("Låser seter");
												long time = System.currentTimeMillis();
												ShoppingBasket.getInstance().update(selectedShow, antall);
											}
											catch(Exception e)
					                        {
												MainFrame.showError(e);
					                        }
											finally
											{
												LoadingPage.getInstance().dispose();
											}
										}
									}
								}).start();
								editor = null;
								// Repaints the row so the renderer stops drawing the editor box in
								// column 1.
								model.fireTableRowsUpdated(row, row);
								return true;
							case KeyEvent.VK_ESCAPE:
								editor = null;
								model.fireTableRowsUpdated(row, row);
								return true;
							case KeyEvent.VK_BACK_SPACE:
							case KeyEvent.VK_DELETE:
								editor.delete();
								// Once the count reaches 0, editing ends and the row shows the
								// title again.
								if(editor.getAntall()==0)
								{
									editor = null;
								}
								model.fireTableRowsUpdated(row, row);
								return true;
							case KeyEvent.VK_0:
							case KeyEvent.VK_1:
							case KeyEvent.VK_2:
							case KeyEvent.VK_3:
							case KeyEvent.VK_4:
							case KeyEvent.VK_5:
							case KeyEvent.VK_6:
							case KeyEvent.VK_7:
							case KeyEvent.VK_8:
							case KeyEvent.VK_9:
							case KeyEvent.VK_NUMPAD0:
							case KeyEvent.VK_NUMPAD1:
							case KeyEvent.VK_NUMPAD2:
							case KeyEvent.VK_NUMPAD3:
							case KeyEvent.VK_NUMPAD4:
							case KeyEvent.VK_NUMPAD5:
							case KeyEvent.VK_NUMPAD6:
							case KeyEvent.VK_NUMPAD7:
							case KeyEvent.VK_NUMPAD8:
							case KeyEvent.VK_NUMPAD9:
								// Digits go to the editor, and the row is repainted to show the
								// new count.
								editor.update(e.getKeyChar());
								model.fireTableRowsUpdated(row, row);
								return true;
							default:
								// A key matching a category of the selected show commits the typed
								// count against that category instead of the show; any other key
								// cancels editing and is reported as not handled.
								Category category = SeatUtil.getCategoryByMnemonic(getSelectedShow(), e.getKeyChar());
								if(category != null)
								{
									final int ant = editor.getAntall();
									new Thread(new Runnable()
									{
										public void run()
										{
											if(ant > 0)
											{
												try
												{
													LoadingPage.getInstance().showLoading("Låser seter");
													ShoppingBasket.getInstance().update(category, ant);
												}
												catch(Exception e)
						                        {
													MainFrame.showError(e);
						                        }
												finally
												{
													LoadingPage.getInstance().dispose();
												}
											}
										}
									}).start();
									editor = null;
									model.fireTableRowsUpdated(row, row);
									return true;
								}
								else
								{
									if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
									{
										e.consume();
									}
									cancelEditing();
								}
								break;
						}
					}
					return false;
				}
			});
		}
		if(!simple)
		{
			EbillettSeats.getInstance().addKeyEventHandler(new SeatsMoveProxy(this));
		}
		setDefaultRenderer(Object.class, new Renderer());
        // Forwards the selection only once it has settled, so a drag or shift-extend yields one
        // notification.
        getSelectionModel().addListSelectionListener(new ListSelectionListener(){
        	public void valueChanged(ListSelectionEvent e)
            {
				if(!e.getValueIsAdjusting())
				{
					ShowSelectionFunnel.getInstance().showSelected(ShowList.this, getSelectedShow());
				}
            }});
		addFocusListener(this);
		setOpaque(false);
	}

	public boolean isEditing()
	{
		return editor != null;
	}

	/**
	 * The selection is read before super.tableChanged clears it, clamped to the new last row and
	 * reapplied; for example, with row 7 selected and the model shrunk to 5 rows, row 4 is
	 * selected, and an empty table ends with no selection.
	 */
	public void tableChanged(TableModelEvent e)
	{
		lastSelectedRow = getSelectedRow();
		super.tableChanged(e);
		if(lastSelectedRow >= getRowCount())
		{
			lastSelectedRow = getRowCount() - 1;
		}
		if(lastSelectedRow >= 0)
		{
			getSelectionModel().setSelectionInterval(lastSelectedRow, lastSelectedRow);
		}
	}

	/**
	 * Returns null when no row is selected (ShowModel.getShowAt gives null for -1) or when the
	 * index is past the model's rows.
	 */
	public com.dx.ebillett.models.Show getSelectedShow()
	{
		int index = getSelectedRow();
		if(index >= model.getRowCount())
		{
			return null;
		}
		return model.getShowAt(index);
	}

	/**
	 * Shows are returned in the order of the selected rows.
	 */
	public List<Show> getSelectedShows()
	{
		ArrayList<Show> shows = new ArrayList<Show>();
		int[] rows = getSelectedRows();
		for(int i=0;i<rows.length;i++)
        {
	        shows.add(getShowAt(rows[i]));
        }
		return shows;
	}

	public void selectShow(Show show)
	{
		int row = model.getRow(show);
		getSelectionModel().setSelectionInterval(row,row);
		Rectangle rect = getCellRect(row, 0, true);
		scrollRectToVisible(rect);
	}

	/**
	 * Returns the selected row indices, not a number; callers count them.
	 */
	public int[] getSelectedShowCount()
	{
		return getSelectedRows();
	}

	public Show getShowAt(int index)
	{
		return model.getShowAt(index);
	}

	public void addListSelectionListener(ListSelectionListener listener)
    {
		getSelectionModel().addListSelectionListener(listener);
    }

	/**
	 * With no selection, this picks the remembered row or row 0, and setting it makes the
	 * selection listener notify ShowSelectionFunnel. If the row is already selected, the funnel is
	 * called here so that regaining focus still reports the show.
	 */
	public void focusGained(FocusEvent e)
    {
		if(getRowCount()>0)
		{
			int selectedRow = getSelectedRow();
			if(selectedRow < 0)
			{
				selectedRow = lastSelectedRow>=0?lastSelectedRow:0;
			}
			if(selectedRow != getSelectedRow())
			{
				getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
			}
			else
			{
				ShowSelectionFunnel.getInstance().showSelected(this, getSelectedShow());
			}
		}
		// A darker parent background marks this table as the focused one, while the basket table's
		// row highlight is hidden.
		ShoppingBasketGUI.getInstance().hideSelectedRows();
		getParent().setBackground(GuiUtil.darker(Theme.getInstance().getColor("TABLE_BACKGROUND")));
    }

	public static ShowList getInstance()
	{
		return instance;
	}

	/**
	 * Losing focus drops any typed count without locking seats and restores the normal background.
	 */
	public void focusLost(FocusEvent e)
    {
		lastSelectedRow = getSelectedRow();
		if(editor != null)
		{
			int row = getSelectedRow();
			editor = null;
			model.fireTableRowsUpdated(row, row);
		}
		getParent().setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
    }

	public void connect() throws Exception
    {
    }

	/**
	 * Only the selection is cleared here; the rows are removed by ShowModel's own disconnect.
	 */
	public void disconnect()
    {
		getSelectionModel().clearSelection();
    }

	public String getDescription()
    {
	    return null;
    }

	/**
	 * Unlike selectShow, this does nothing for a show that is not in the model and does not
	 * scroll.
	 */
	public void doSelect(Show show)
    {
		int index = model.getIndexFor(show);
		if(index>=0)
		{
			getSelectionModel().setSelectionInterval(index, index);
		}
    }

	public void cancelEditing()
    {
		if(editor != null)
		{
			int row = getSelectedRow();
			editor = null;
			model.fireTableRowsUpdated(row, row);
		}
    }

	/**
	 * Starts count entry on the selected row only when none is active; the key handler then
	 * collects the digits.
	 */
	public void startMultipleEdit()
    {
		int row = getSelectedRow();
		if(editor == null && row >= 0)
		{
			editor = new AntallEditor(getSelectedRow());
			model.fireTableRowsUpdated(row, row);
		}
    }

	/**
	 * Column 0 shows an icon for isKladd rows, column 1 shows the title (blank when it repeats the
	 * row above) or the editor's count, columns 3 and 4 show formatted date and time, and column 5
	 * is right-aligned.
	 */
	private class Renderer
		extends DefaultTableCellRenderer
	{
		private Border lineBorder = new LineBorder(true,true,true,true,new Insets(0,2,0,0));

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
			// Column 0 never paints the selection background, so the icon column stays
			// transparent.
			setOpaque(isSelected&&column>0);
			if(column == 0)
			{
    			setText(null);
    			// The icon is scaled 2 pixels smaller than the row height so it fits inside the
    			// cell.
    			setIcon(ShowList.this.model.getShowAt(row).isKladd()?GuiUtil.resize(ImageLoader.loadImageIcon("dx", "editSource.png"), getRowHeight()-2, getRowHeight()-2):null);
    			return this;
			}
			else
			{
    			setIcon(null);
			}
			// Consecutive rows for the same title show the title only on the first of them.
			if(column == 1 && model.isSupressed(row, (String) value))
			{
				value = "";
			}
			// The editor box is drawn with a white background and a border on the selected row,
			// and stays empty while the count is 0.
			if(column == 1 && editor!=null && row == getSelectedRow())
			{
				setOpaque(true);
				setBackground(Color.white);
				setForeground(Color.black);
				setBorder(lineBorder);
				int antall = editor.getAntall();
				setText((antall>0)?String.valueOf(antall):"");
				setHorizontalAlignment(SwingConstants.LEFT);
				return this;
			}
			else if(column == 2)
			{
				// hasFocus is passed as false so no focus border is drawn around the cell.
				super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
				setHorizontalAlignment(SwingConstants.LEFT);
				return this;
			}
			else
			{
				if(column == 3)
				{
					value = TextUtil.formatDate((Date)value);
				}
				else if(column == 4)
				{
					value = TextUtil.formatTime((Date)value);
				}
				super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			}
			if(column == 5)
            {
	            setHorizontalAlignment(SwingConstants.RIGHT);
            }
			else if(column==1)
			{
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			else
			{
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			return this;
	    }

    }
}
