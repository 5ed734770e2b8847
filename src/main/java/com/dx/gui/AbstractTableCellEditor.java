package com.dx.gui;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * Base of the suite's table cell editors; subclasses supply the component and the value.
 */
public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
}
