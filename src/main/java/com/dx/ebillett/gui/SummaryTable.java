/*
 * A borderless, headerless table showing the rows of SummaryModel2 in plain-font labels. The
 * constructor sets preferred widths for the first three columns. It turns off column re-creation
 * from the model so those widths survive model changes. One renderer serves all cells,
 * left-aligning columns 0 and 1 and right-aligning column 2.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.models.SummaryModel2;

import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SummaryTable extends JTable
{
    private SummaryModel2 model;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public SummaryTable()
    {
        model = new SummaryModel2();
        setModel(model);


        numberFormat.setMaximumFractionDigits(2);


        setAutoCreateColumnsFromModel(false);

        TableColumnModel columnModel = getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(186);
        columnModel.getColumn(1).setPreferredWidth(100);
        columnModel.getColumn(2).setPreferredWidth(60);

        // When the table is resized, only the last column changes width, so columns 0 and 1 keep
        // their preferred widths.
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);

        setShowGrid(false);
        setTableHeader(null);
        setBorder(null);
        setOpaque(false);
        setRowHeight(19);

        setDefaultRenderer(Object.class, new Renderer());
    }

    private class Renderer extends JLabel implements TableCellRenderer
    {
        public Renderer()
        {
            super();
            // Non-opaque like the table, so the parent's background shows through; since
            // isSelected is ignored, selection is not painted.
            setOpaque(false);
            setFont(getFont().deriveFont(Font.PLAIN));
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            switch(column)
            {
                case 0:
                case 1:
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setText(value.toString());
                    break;
                case 2:
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    setText(value.toString());
                    break;
            }

            return this;
        }
    }
}
