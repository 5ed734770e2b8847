/*
 * JList with fixed 30-pixel rows whose entries are pushed to the bottom of the visible area.
 * setModel always wraps the given model in the inner Model. When the visible area has room for
 * more rows than there are items, that wrapper pads the top with empty-string cells. The visible
 * height comes from the enclosing viewport, or from the list's own bounds outside a scroll pane.
 * On each resize the wrapper fires a contents change so the padding is recomputed.
 */
package com.dx.notes;

import com.dx.common.GuiUtil;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class StackTable extends JList {
    private static final int ROW_HEIGHT = 30;

    /**
     * setModel here is the overriding version, so even the constructor's model gets wrapped.
     */
    public StackTable(ListModel dataModel) {
        setModel(dataModel);

        setFixedCellHeight(ROW_HEIGHT);
    }

    public void setModel(ListModel model) {
        super.setModel(new Model(model));
    }

    private class Model extends AbstractListModel implements ListDataListener {
        private static final String EMPTY_CELL = "";
        private ListModel realModel;

        private Model(ListModel realModel) {
            this.realModel = realModel;
            // Each wrap adds another resize listener to the list; a resize fires a change over the
            // whole current size so padding follows the new height.
            addComponentListener(new ComponentAdapter() {

                public void componentResized(ComponentEvent e) {
                    fireContentsChanged(Model.this, 0, getSize());
                }
            });
            realModel.addListDataListener(this);
        }

        private int getNumberShowingRows() {
            Rectangle bounds = getShowingBounds();
            // Integer division drops partial rows: a 95px-high area gives 3 rows.
            return bounds.height / ROW_HEIGHT;
        }

        private Rectangle getShowingBounds() {
            Container parent = StackTable.this.getParent();
            // Inside a scroll pane the viewport height is used, because the list's own height
            // follows its content and would never leave room for padding.
            if (parent instanceof JViewport) {
                return parent.getBounds();
            } else {
                return StackTable.this.getBounds();
            }
        }

        /**
         * The larger of the item count and the visible row count, so the list always fills the
         * visible area.
         */
        public int getSize() {
            int modelSize = realModel.getSize();
            int showingRows = getNumberShowingRows();
            if (showingRows > modelSize) {
                return showingRows;
            } else {
                return modelSize;
            }
        }

        /**
         * With 5 visible rows and 3 items, indices 0 and 1 are padding and indices 2 to 4 map to
         * items 0 to 2.
         */
        public Object getElementAt(int index) {
            int modelSize = realModel.getSize();
            int showingRows = getNumberShowingRows();

            if (showingRows > modelSize) {
                if (index < showingRows - modelSize) {
                    return EMPTY_CELL;
                } else {
                    return realModel.getElementAt(index - (showingRows - modelSize));
                }
            } else {
                return realModel.getElementAt(index);
            }
        }

        public void intervalAdded(ListDataEvent e) {
        }

        public void intervalRemoved(ListDataEvent e) {
        }

        public void contentsChanged(ListDataEvent e) {
        }
    }

    /**
     * Demo: three items "0", "1", "2" in a 200x400 frame, which should show at the bottom under
     * empty rows.
     */
    public static void main(String[] args) {
        GuiUtil.createFrame(new JScrollPane(new StackTable(new AbstractListModel() {
            public int getSize() {
                return 3;
            }

            public Object getElementAt(int index) {
                return String.valueOf(index);
            }
        })), 200, 400);
    }
}
