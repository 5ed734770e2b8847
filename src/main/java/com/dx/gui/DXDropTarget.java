/*
 * Serves drag events for one JTable and consults the table's current transfer handler on each
 * event. Every drag and drop callback goes first to the extra listeners. Then check() or drop()
 * lets a DXTransferHandler decide using the pointer position. With any other handler the drag and
 * the drop are rejected. Because the handler is looked up per event, a new handler set on the
 * table takes effect at once.
 */
package com.dx.gui;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Drop target for a table whose transfer handler is a DXTransferHandler: drops are handed to it
 * with the drop point. Any number of extra listeners can follow the drag (for instance to expand
 * tree rows under the pointer).
 */
public class DXDropTarget extends DropTarget
{
	private JTable table;
	private List<DropTargetListener> listeners = new ArrayList<DropTargetListener>();

	public DXDropTarget(JTable table)
	{
		// No listener is given to the superclass; the callbacks below are overridden instead.
		super(table, DnDConstants.ACTION_COPY_OR_MOVE, null);
		this.table = table;
	}

	@Override
	public void addDropTargetListener(DropTargetListener listener) throws TooManyListenersException
	{
		// Listeners are kept in a plain list, so any number may be added, and none throws.
		listeners.add(listener);
	}

	@Override
	public void removeDropTargetListener(DropTargetListener listener)
	{
		listeners.remove(listener);
	}

	private DXTransferHandler getHandler()
	{
		TransferHandler handler = table.getTransferHandler();
		return handler instanceof DXTransferHandler ? (DXTransferHandler) handler : null;
	}

	/**
	 * Accepts with the user's action when the handler will import one of the offered flavours at
	 * this point; otherwise rejects.
	 */
	private void check(DropTargetDragEvent e)
	{
		DXTransferHandler handler = getHandler();
		if (handler != null && handler.willImport(table, e.getLocation(), e.getCurrentDataFlavors()))
			e.acceptDrag(e.getDropAction());
		else
			e.rejectDrag();
	}

	@Override
	public synchronized void dragEnter(DropTargetDragEvent e)
	{
		for (DropTargetListener listener : listeners)
			listener.dragEnter(e);
		// Runs after the listeners, so the handler's answer replaces any accept or reject a
		// listener gave.
		check(e);
	}

	@Override
	public synchronized void dragOver(DropTargetDragEvent e)
	{
		for (DropTargetListener listener : listeners)
			listener.dragOver(e);
		check(e);
	}

	@Override
	public synchronized void dropActionChanged(DropTargetDragEvent e)
	{
		for (DropTargetListener listener : listeners)
			listener.dropActionChanged(e);
		check(e);
	}

	@Override
	public synchronized void dragExit(DropTargetEvent e)
	{
		// Leaving needs no decision; only the listeners are told.
		for (DropTargetListener listener : listeners)
			listener.dragExit(e);
	}

	@Override
	public synchronized void drop(DropTargetDropEvent e)
	{
		for (DropTargetListener listener : listeners)
			listener.drop(e);
		// The listeners see the drop first; then the import check is repeated at the drop point
		// before accepting.
		DXTransferHandler handler = getHandler();
		if (handler == null || !handler.willImport(table, e.getLocation(), e.getCurrentDataFlavors()))
		{
			e.rejectDrop();
			return;
		}
		e.acceptDrop(e.getDropAction());
		// Reports the success or failure of the handler's drop, so the source learns whether the
		// transfer happened.
		e.dropComplete(handler.drop(e.getTransferable(), e.getLocation()));
	}
}
