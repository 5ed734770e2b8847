/*
 * Holds the flavours a component offers and accepts, with nulls removed, and leaves drag, drop and
 * exportDone to subclasses. The flavour getters are package-private, for the handler in the same
 * package. The list form of drop passes each element to the single-object drop.
 */
package com.dx.gui;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

/**
 * What a component exports when dragged and what it does with a drop, used through a
 * DXTransferHandler. A null flavour stands for none.
 */
public abstract class AbstractDragAndDrop
{
	private DataFlavor[] exportFlavors;
	private DataFlavor[] importFlavors;

	public AbstractDragAndDrop(DataFlavor exportFlavor, DataFlavor... importFlavors)
	{
		// A null export flavour leaves an empty export array once clean has run.
		this(new DataFlavor[] { exportFlavor }, importFlavors);
	}

	public AbstractDragAndDrop(DataFlavor[] exportFlavors, DataFlavor... importFlavors)
	{
		this.exportFlavors = clean(exportFlavors);
		this.importFlavors = clean(importFlavors);
	}

	private static DataFlavor[] clean(DataFlavor[] flavors)
	{
		// A null array becomes empty and null entries are dropped, so {null, f} becomes {f}.
		return flavors == null ? new DataFlavor[0] : Arrays.stream(flavors).filter(Objects::nonNull).toArray(DataFlavor[]::new);
	}

	DataFlavor[] getExportFlavors()
	{
		return exportFlavors;
	}

	DataFlavor[] getImportFlavors()
	{
		return importFlavors;
	}

	/**
	 * The object (or List of objects) dragged out of the component, null for nothing.
	 */
	public abstract Object drag(JComponent component, DataFlavor flavor);

	/**
	 * Handles one dropped object at the location (in the component's coordinates).
	 */
	public abstract boolean drop(Point location, DataFlavor flavor, Object object);

	/**
	 * Handles a dropped list; by default each element is dropped on its own.
	 */
	public boolean drop(Point location, DataFlavor flavor, List list)
	{
		boolean dropped = false;
		// Iterates over a copy in case a drop changes the list. |= does not short-circuit, so
		// every element is dropped even after one succeeds, and the result is true if any drop
		// returned true.
		for (Object object : new ArrayList<Object>(list))
			dropped |= drop(location, flavor, object);
		return dropped;
	}

	/**
	 * Called on the drag source when a drag has ended (action NONE when nothing was dropped).
	 */
	public void exportDone(JComponent source, Transferable data, int action)
	{
	}
}
