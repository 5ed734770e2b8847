/*
 * JTable with column setup by model index, table-wide renderer and editor fallbacks, per-column
 * alignment and striped rows. configureColumn and createDefaultColumnsFromModel set headers and
 * widths. getCellRenderer and getCellEditor choose between a column's own renderer or editor and
 * the table-wide one. prepareRenderer then aligns and stripes each rendered cell. Header display
 * goes through showHeader() and createTableHeader(), which subclasses can override and which
 * configureEnclosingScrollPane consults whenever the table is placed in a scroll pane.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * JTable with striped rows, columns set up by model index, and one renderer and one editor that
 * can be given for all columns at once.
 */
public class DXTable extends JTable
{
	private TableCellRenderer renderer;
	private TableCellEditor editor;
	private boolean showHeader = true;
	/**
	 * Keyed by model index, so alignments follow a column that the user moves.
	 */
	private Map<Integer, Integer> alignments = new HashMap<Integer, Integer>();

	public DXTable()
	{
		super();
	}

	public DXTable(TableModel model)
	{
		super(model);
	}

	/**
	 * Sets header text and preferred width of the column showing the given model column, adding the
	 * column if the table has none for it.
	 */
	public void configureColumn(int modelColumn, String header, int width)
	{
		TableColumn column = null;
		// Stops at the first column showing this model column. A later rebuild of the columns from
		// the model drops these settings, though alignments stay.
		for (int i = 0; i < getColumnModel().getColumnCount() && column == null; i++)
		{
			if (getColumnModel().getColumn(i).getModelIndex() == modelColumn)
				column = getColumnModel().getColumn(i);
		}
		if (column == null)
		{
			column = new TableColumn(modelColumn);
			addColumn(column);
		}
		column.setHeaderValue(header);
		column.setPreferredWidth(width);
	}

	/**
	 * As configureColumn, and aligns the column's text (SwingConstants.LEFT, RIGHT, CENTER).
	 */
	public void configureColumn(int modelColumn, String header, int width, int alignment)
	{
		configureColumn(modelColumn, header, width);
		// Only recorded here; it is applied each time a cell is rendered.
		alignments.put(modelColumn, alignment);
	}

	public void setRenderer(TableCellRenderer renderer)
	{
		this.renderer = renderer;
		// Repaints so cells already shown pick up the new renderer; a new editor applies from the
		// next edit on.
		repaint();
	}

	public void setEditor(TableCellEditor editor)
	{
		this.editor = editor;
	}

	public void setShowHeader(boolean showHeader)
	{
		this.showHeader = showHeader;
		// Before the table is displayable, addNotify configures the scroll pane later and reads
		// the flag then.
		if (isDisplayable())
		{
			if (showHeader())
				configureEnclosingScrollPane();
			else
				unconfigureEnclosingScrollPane();
		}
	}

	/**
	 * Whether the header is shown in the enclosing scroll pane; subclasses may override.
	 */
	protected boolean showHeader()
	{
		return showHeader;
	}

	/**
	 * The component shown as the column header in the enclosing scroll pane; subclasses may give
	 * their own.
	 */
	protected Component createTableHeader()
	{
		return getTableHeader();
	}

	@Override
	protected void configureEnclosingScrollPane()
	{
		// With the header hidden nothing is installed, so the scroll pane has no column header.
		if (!showHeader())
			return;
		super.configureEnclosingScrollPane();
		Component header = createTableHeader();
		JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		// A subclass header replaces the default only when this table is the scroll pane's view.
		if (header != getTableHeader() && scrollPane != null && scrollPane.getViewport().getView() == this)
			scrollPane.setColumnHeaderView(header);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		TableCellRenderer columnRenderer = getColumnModel().getColumn(column).getCellRenderer();
		// A renderer set on the column wins; the table-wide one comes next, before the class
		// defaults.
		if (columnRenderer == null && renderer != null)
			return renderer;
		return super.getCellRenderer(row, column);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column)
	{
		TableCellEditor columnEditor = getColumnModel().getColumn(column).getCellEditor();
		if (columnEditor == null && editor != null)
			return editor;
		return super.getCellEditor(row, column);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer cellRenderer, int row, int column)
	{
		Component component = super.prepareRenderer(cellRenderer, row, column);
		// Renderers are shared between cells, so the alignment is set on every call. Once any
		// alignment exists, columns without an entry go back to LEADING.
		if (!alignments.isEmpty() && component instanceof JLabel)
		{
			Integer alignment = alignments.get(convertColumnIndexToModel(column));
			((JLabel) component).setHorizontalAlignment(alignment != null ? alignment : SwingConstants.LEADING);
		}
		if (!isCellSelected(row, column))
		{
			// Only the plain background is striped; colours a renderer chose itself are kept.
			Color background = component.getBackground();
			// Row 3, for example, gets STRIPE and row 4 the table background; the index is the
			// view row.
			if (background == null || background.equals(getBackground()) || background.equals(StripedViewport.STRIPE))
				component.setBackground(row % 2 == 0 ? getBackground() : StripedViewport.STRIPE);
		}
		return component;
	}

	/**
	 * Takes headers and widths from a model that is a ColumnModelCreator.
	 */
	@Override
	public void createDefaultColumnsFromModel()
	{
		super.createDefaultColumnsFromModel();
		TableModel model = getModel();
		// A SearchAndSortTableModel is unwrapped one level to reach the model that may describe
		// its columns.
		if (model instanceof SearchAndSortTableModel)
			model = ((SearchAndSortTableModel) model).getModel();
		if (model instanceof ColumnModelCreator)
		{
			ColumnModelCreator creator = (ColumnModelCreator) model;
			for (int i = 0; i < getColumnModel().getColumnCount(); i++)
			{
				TableColumn column = getColumnModel().getColumn(i);
				column.setHeaderValue(creator.getHeaderValue(column.getModelIndex()));
				column.setPreferredWidth(creator.getPrefferedWith(column.getModelIndex()));
			}
		}
	}
}
