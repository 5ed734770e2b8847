/*
 * Moves objects between components by wrapping them in an ObjectTransferable and handing drops to
 * an AbstractDragAndDrop. The export side asks the AbstractDragAndDrop for flavours and the
 * dragged object. The import side is reached through Swing's canImport and importData or through
 * DXDropTarget's willImport and drop. It picks the first import flavour offered and passes the
 * data on. ObjectTransferable returns the same object for each of its flavours.
 */
package com.dx.gui;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler that passes dragged objects inside the application, as they are, between
 * components with an AbstractDragAndDrop.
 */
public class DXTransferHandler extends TransferHandler
{
	private AbstractDragAndDrop dragAndDrop;

	public DXTransferHandler(AbstractDragAndDrop dragAndDrop)
	{
		this.dragAndDrop = dragAndDrop;
	}

	@Override
	public int getSourceActions(JComponent c)
	{
		// With no export flavours nothing can be dragged from the component.
		return dragAndDrop.getExportFlavors().length > 0 ? COPY_OR_MOVE : NONE;
	}

	@Override
	protected Transferable createTransferable(JComponent c)
	{
		DataFlavor[] flavors = dragAndDrop.getExportFlavors();
		// The first export flavour is passed to drag; a null result cancels the drag.
		Object object = dragAndDrop.drag(c, flavors[0]);
		return object == null ? null : new ObjectTransferable(object, flavors);
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action)
	{
		dragAndDrop.exportDone(source, data, action);
	}

	/**
	 * Whether a drop of one of the flavours is accepted at the location; by default when one of them
	 * is an import flavour.
	 */
	public boolean willImport(JComponent component, Point location, DataFlavor[] flavors)
	{
		// Subclasses can override this to refuse by location; DXDropTarget and canImport both go
		// through it.
		return importFlavor(flavors) != null;
	}

	private DataFlavor importFlavor(DataFlavor[] flavors)
	{
		// Preference follows the AbstractDragAndDrop's import order: with imports [A, B] and an
		// offer of [B, A], A is chosen.
		for (DataFlavor flavor : dragAndDrop.getImportFlavors())
		{
			if (Arrays.asList(flavors).contains(flavor))
				return flavor;
		}
		return null;
	}

	@Override
	public boolean canImport(TransferSupport support)
	{
		// Only drops are accepted, never clipboard pastes.
		return support.isDrop() && support.getComponent() instanceof JComponent
				&& willImport((JComponent) support.getComponent(), support.getDropLocation().getDropPoint(), support.getDataFlavors());
	}

	@Override
	public boolean importData(TransferSupport support)
	{
		return canImport(support) && drop(support.getTransferable(), support.getDropLocation().getDropPoint());
	}

	/**
	 * Hands the dropped object, or list, to the AbstractDragAndDrop.
	 */
	boolean drop(Transferable transferable, Point location)
	{
		DataFlavor flavor = importFlavor(transferable.getTransferDataFlavors());
		if (flavor == null)
			return false;
		try
		{
			Object data = transferable.getTransferData(flavor);
			// A List payload goes to the list overload of drop; anything else goes to the
			// single-object one.
			return data instanceof List ? dragAndDrop.drop(location, flavor, (List) data) : dragAndDrop.drop(location, flavor, data);
		}
		catch (UnsupportedFlavorException | java.io.IOException e)
		{
			// A flavour that cannot be read counts as a failed drop.
			return false;
		}
	}

	private static class ObjectTransferable implements Transferable
	{
		private Object object;
		private DataFlavor[] flavors;

		ObjectTransferable(Object object, DataFlavor[] flavors)
		{
			this.object = object;
			this.flavors = flavors;
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			// Returns a copy, so callers cannot change the flavours this transferable reports.
			return flavors.clone();
		}

		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return Arrays.asList(flavors).contains(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
		{
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			return object;
		}
	}
}
