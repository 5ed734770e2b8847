/*
 * Swing panel and standalone entry point for looking up gift tickets by number, listing them in a
 * table and marking them used in the database. Ids come from a keyboard wedge scanner through
 * scan(), which appends them to a Pump that has this panel as its listener. They can also come
 * from the text field, where Enter starts a thread that calls handle() directly. handle() builds
 * an SQL IN list, loads matching TicketVar rows for the current partner, and then, on the event
 * thread, drops rows already shown and adds the rest to the model. use() marks each unused listed
 * ticket as used on a worker thread and then clears the model.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.Pump;
import com.dx.common.PumpListener;
import com.dx.common.SmoothLabel;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.actions.ReportAction;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.reports.EgavebillettReport;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.BigButtonUI;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.KeyboardManager;
import com.dx.gui.LineBorder;
import com.dx.gui.NumberTextField;
import com.dx.gui.VerticalFlowLayout;
import com.dx.net.EBConnect;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ButtonUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EgaveBillett extends JPanel implements WedgeScannerListener, PumpListener<Long>, ConnectionListener {
    /**
     * Scanned ids are appended here by scan(); the constructor registers this panel as the pump's
     * listener before starting it.
     */
    private Pump<Long> pump = new Pump<Long>();
    /**
     * Used for the sold and used columns, while dateFormat below formats the date-only expiry
     * column.
     */
    private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    /**
     * Holds the TicketVar rows shown in the table; the use and empty actions listen to it to
     * enable themselves only while it has rows.
     */
    private Model model;
    private DXTable table;
    private NumberTextField txtTicketId;

    /**
     * Lays out the table in the centre, the action buttons on the east, the id input on the north
     * and the key tips on the south, then hooks up the connection listener and the Enter key
     * handler.
     */
    public EgaveBillett() {
        pump.addListener(this);
        pump.startRunning();

        setLayout(new BorderLayout());
        model = new Model();
        // Overrides header creation so the table uses TableHeader, whose labels follow each
        // column's preferred width and support drag resizing.
        table = new DXTable(model) {
            protected Component createTableHeader() {
                return new TableHeader(getColumnModel());
            }
        };
        // Column indexes must match the cases in Model.getValueAt; the widths are preferred
        // widths, which TableHeader also reads for label sizes and edge hit-testing.
        table.configureColumn(0, "Billett ID", 200);
        table.configureColumn(1, "Kjøpt", 200);
        table.configureColumn(2, "Kategori", 300);
        table.configureColumn(3, "Utgår", 160);
        table.configureColumn(4, "Brukt", 200);
        table.setRowHeight(30);
        table.setRenderer(new Renderer());
        // With auto resize off, columns keep exactly the preferred widths set here and by header
        // drags, so the header labels stay lined up with the cells.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The table cannot take keyboard focus, so clicking a row does not pull focus away from
        // txtTicketId.
        table.setFocusable(false);

        // Replaces the default viewport with BackgroundViewPort, which paints a faded image behind
        // the rows.
        JScrollPane scrollPane = new JScrollPane(table) {
            protected JViewport createViewport() {
                return new BackgroundViewPort();
            }
        };
        // The table is transparent, as are the renderer cells, so the viewport's background image
        // shows through.
        table.setOpaque(false);
        scrollPane.setBorder(new LineBorder(false, true, true, false));
        add(scrollPane, BorderLayout.CENTER);

        JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new BoxLayout(pnlButtons, BoxLayout.Y_AXIS));
        // setEgavebillett links the action to this panel and registers it as a model listener,
        // which is how its enabled state follows the row count.
        EgavebillettUseAction useAction = GenericAction.loadAction(EgavebillettUseAction.class);
        useAction.setEgavebillett(this);

        pnlButtons.setBorder(new EmptyBorder(10, 10, 10, 10));
        pnlButtons.add(new BigButton(useAction));
        pnlButtons.add(new JLabel(" "));
        EgavebillettEmptyAction emptyAction = GenericAction.loadAction(EgavebillettEmptyAction.class);
        emptyAction.setEgavebillett(this);
        pnlButtons.add(new BigButton(emptyAction));
        pnlButtons.add(new JLabel(" "));
        pnlButtons.add(new BigButton(new ReportAction(new EgavebillettReport(), null)));
        add(pnlButtons, BorderLayout.EAST);

        // The F7 and Esc tips match the key strokes given to the use and empty actions.
        SmoothLabel tipLabel = new SmoothLabel("<html><body><table cellpadding=\"0\" cellspacing=\"0\"><tr><td>F7</td><td>- Bruk gavebilletter</td></tr><tr><td>Esc</td><td>- Tøm liste</td></tr></table></body></html>");
        tipLabel.setFont(tipLabel.getFont().deriveFont(22f));
        tipLabel.setVerticalAlignment(SmoothLabel.TOP);
        tipLabel.setBorder(new EmptyBorder(5, 5, 5, 5));

        txtTicketId = new NumberTextField();
        txtTicketId.setColumns(10);
        txtTicketId.setFont(txtTicketId.getFont().deriveFont(22f));

        JPanel pnlSouth = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        pnlSouth.add(tipLabel);
        JPanel pnlInput = new JPanel();
        pnlInput.setLayout(new VerticalFlowLayout());
        pnlInput.setBorder(new EmptyBorder(5, 5, 5, 5));
        SmoothLabel enterIdLabel = new SmoothLabel("Skriv inn kortnummer og trykk [enter]");
        enterIdLabel.setFont(enterIdLabel.getFont().deriveFont(22f));
        pnlInput.add(enterIdLabel);
        pnlInput.add(txtTicketId);

        add(pnlInput, BorderLayout.NORTH);
        add(pnlSouth, BorderLayout.SOUTH);

        // Registered so that connect() can move focus into the ticket field once the connection is
        // complete.
        Connection.getInstance().addConnectionListener(this);

        txtTicketId.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // The lookup runs off the event thread. If the text does not parse as a long,
                    // for example when it is empty, new Long throws NumberFormatException and the
                    // thread ends without a lookup, after the field has already been cleared.
                    new Thread(new Runnable() {
                        public void run() {
                            String txt = txtTicketId.getText();
                            txtTicketId.setText("");
                            handle(Arrays.asList(new Long(txt)));
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Configures connection values with patching turned off and no application directory, installs
     * the look and feel and keyboard manager, and initializes setup and connection helpers. It
     * then builds the panel inside a MainFrame and wires a keyboard HID scanner to it.
     */
    public static void main(String[] args) throws Exception {
        Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eGavebillett", "egave.exe") {
            public boolean shouldPatch() {
                return false;
            }

            public String getApplicationDirectory() {
                return null;
            }
        });

        UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
        KeyboardManager.setInstance(DXKeyboardManager.getInstance());
        Setup.initialize();
        Setup.getInstance();
        EBConnect.initialize();
        CashRegisterManager.getInstance();
        EgaveBillett egaveBillett = new EgaveBillett();
        MainFrame frame = new MainFrame("eGavebillett", egaveBillett);
        // The keyboard manager feeds key input to the wedge scanner, which reports scans to the
        // panel's scan() method.
        KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
        wedgeScanner.addWedgeScannerListener(egaveBillett);
        DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);
        GuiUtil.setMainFrame(frame);
    }

    /**
     * A scan came in
     */
    public void scan(String id) {
        // The id is queued rather than looked up here; a non-numeric id makes new Long throw
        // NumberFormatException before anything is queued.
        pump.append(new Long(id));
    }

    /**
     * The scans were added to the queue, handle them in the GUI
     */
    public void handle(List<Long> data) {
        // Builds the SQL IN list. For example, [5, 12, 40] becomes "(5,12,40)", and an empty list
        // gives "()".
        StringBuffer buf = new StringBuffer("(");
        for (int i = 0; i < data.size(); i++) {
            Long id = data.get(i);
            buf.append(id);
            if (i < data.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(")");

        try {
            // Joins each ticket with its show, price and partner, plus its optional seat, seat
            // group, section and receipt. Results are limited to the connected partner's id and
            // the ticket_ids in the list, and the query runs on the calling thread.
            final List<TicketVar> tickets = DataObject.<TicketVar>load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.p_id = " + Connection.getInstance().getPartner().getPartnerID() + " and ixshow_tickets.ticket_id in " + buf.toString());
            // The model is only changed on the event thread; the loaded list is final so the
            // posted runnable can read it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Iterator<TicketVar> iterator = tickets.iterator();
                    // Removes tickets already in the model, compared through the model list's
                    // contains and so through TicketVar.equals, so scanning the same ticket twice
                    // does not add a second row.
                    while (iterator.hasNext()) {
                        TicketVar next = iterator.next();
                        if (model.contains(next)) {
                            iterator.remove();
                        }
                    }
                    model.addAll(tickets);
                }
            });

        } catch (DatabaseException e) {
            // On a database error nothing is added to the model.
            GuiUtil.showError(e);
        }
    }

    /**
     * Utilize all tickets in the current list
     */
    public void use() {
        // Copies the live list returned by getAll, so the worker thread iterates a snapshot that
        // later model changes cannot alter.
        final ArrayList<TicketVar> tickets = new ArrayList<TicketVar>(model.getAll());
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The loading page stays up for all the saves and is disposed in the finally
                    // block, whether they succeed or fail.
                    LoadingPage.getInstance().showLoading("Bruker gavebilletter");
                    for (int i = 0; i < tickets.size(); i++) {
                        TicketVar ticketVar = tickets.get(i);
                        // Tickets already used are skipped and not saved again.
                        if (!ticketVar.isUsed()) {
                            ticketVar.setUsed(true);
                            ticketVar.save();
                        }
                    }
                    // The list is cleared only after every save succeeds. On a DatabaseException
                    // the loop stops, earlier tickets stay saved as used, the failing ticket keeps
                    // its in-memory used flag, and the list remains.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            model.clear();
                        }
                    });
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    /**
     * Adds a listener to the table model
     */
    public void addListener(TableModelListener listener) {
        model.addTableModelListener(listener);
    }

    /**
     * Remove a listener from the table model
     */
    public void removeListener(TableModelListener listener) {
        model.removeTableModelListener(listener);
    }

    /**
     * The number of tickets in the current list (may be 0)
     */
    public int tickets() {
        // The use and empty actions enable themselves when this is greater than zero.
        return model.getRowCount();
    }

    /**
     * Empty the current list with tickets.
     */
    public void empty() {
        model.clear();
    }

    /**
     * Implementation of ConnectionListener. It gets a call when the connection
     * is complete.
     */
    public void connect() throws Exception {
        // The worker thread only posts the focus request, which then runs on the event thread as
        // Swing requires.
        new Thread(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        txtTicketId.requestFocusInWindow();
                    }
                });
            }
        }).start();
    }

    /**
     * Implementation of connectionListener
     */
    public void disconnect() {
    }

    public String getDescription() {
        return null;
    }

    /**
     * A single instance renders every cell, so the colour and font are reset on each call from
     * that row's ticket.
     */
    private class Renderer extends DefaultTableCellRenderer {
        public Renderer() {
            setOpaque(false);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            TicketVar ticket = model.get(row);
            setText(value.toString());
            // Used tickets are drawn in red and unused ones in black.
            setForeground(ticket.isUsed() ? Color.red : Color.black);
            setFont(getFont().deriveFont(Font.BOLD, 24.0f));
            return this;
        }

        @Override
        public void paint(Graphics g) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            super.paint(g);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }

    /**
     * Table model over TicketVar rows with five columns: formatted id, sold time, category, expiry
     * date and used time.
     */
    private class Model extends DXAbstractTableModel<TicketVar> {
        public int getColumnCount() {
            return 5;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            TicketVar ticket = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // The ticket id goes through TextUtil.format with '0' and 9 as arguments.
                    return TextUtil.format(ticket.getBillettID(), '0', 9);
                case 1:
                    return dateTimeFormat.format(ticket.getSolgt());
                case 2:
                    return ticket.getKategori();
                case 3:
                    Date expiration = ticket.getExpiration();
                    // A ticket without an expiration shows an empty cell instead of a formatted
                    // date.
                    return expiration != null ? dateFormat.format(expiration) : "";
                // The default branch serves column 4, the used time, which is empty while the
                // ticket has no used date.
                default:
                    Date usedDateTime = ticket.getUsedDateTime();
                    return usedDateTime != null ? dateTimeFormat.format(usedDateTime) : "";
            }
        }

        public boolean contains(TicketVar ticket) {
            return data.contains(ticket);
        }

        /**
         * Returns the model's own list, not a copy, which is why use() copies it before handing it
         * to another thread.
         */
        public List<? extends TicketVar> getAll() {
            return data;
        }
    }

    /**
     * Button for the east panel that takes no focus, so focus stays on the ticket field, and never
     * shows the action's icon.
     */
    private class BigButton extends JButton {
        public BigButton(Action action) {
            super(action);
            setFocusable(false);
        }

        public Icon getIcon() {
            return null;
        }

        public void setUI(ButtonUI ui) {
            // Ignores the delegate passed in, for example by the look and feel, and always
            // installs BigButtonUI.
            super.setUI(new BigButtonUI());
        }
    }

    /**
     * Header made of one label per column, each sized to the column's preferred width. Pressing
     * near a column's right edge and dragging resizes that column, with columnToResize and xStart
     * carrying the drag state from press through drag to release.
     */
    private class TableHeader extends JComponent implements MouseListener, MouseMotionListener {
        private TableColumnModel columnModel;
        private ArrayList<JLabel> labels = new ArrayList<JLabel>();
        private int columnToResize = -1;
        private int xStart = -1;
        private JPanel pnlLabels;

        public TableHeader(TableColumnModel columnModel) {
            this.columnModel = columnModel;
            setOpaque(true);
            setBackground(Color.white);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            pnlLabels = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pnlLabels.setOpaque(false);
            add(pnlLabels);
            addMouseListener(this);
            addMouseMotionListener(this);
            setOpaque(true);
            Border labelBorder = new LineBorder(Color.lightGray, false, false, true, false, new Insets(0, 3, 0, 0));

            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                Object headerValue = columnModel.getColumn(i).getHeaderValue();
                JLabel label = new JLabel(headerValue != null ? headerValue.toString() : "");
                label.setPreferredSize(new Dimension(columnModel.getColumn(i).getPreferredWidth(), 18));
                label.setOpaque(true);
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
                label.setBackground(Util.getDefaultBackgroundColor());
                label.setForeground(Util.getDefaultForegroundColor());
                label.setBorder(labelBorder);
                label.setFont(label.getFont().deriveFont(20.0f));
                labels.add(label);
                pnlLabels.add(label);
            }
        }

        /**
         * Walks the cumulative column widths and returns the column whose right edge lies within 3
         * pixels of x, otherwise -1. For example, with widths 200, 200 and 300 the edges are at
         * 200, 400 and 700; x = 398 returns 1, and x = 403 returns -1 because the bounds are
         * exclusive.
         */
        public int getColumnToResize(int x) {
            int colStart = 0;
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                colStart += columnModel.getColumn(i).getPreferredWidth();
                if (x > colStart - 3 && x < colStart + 3) {
                    return i;
                }
            }
            return -1;
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            // A drag starts only when the press lands on a column edge; otherwise columnToResize
            // stays -1 and drags are ignored.
            columnToResize = getColumnToResize(e.getX());
            if (columnToResize >= 0) {
                xStart = e.getX();
            }
        }

        public void mouseReleased(MouseEvent e) {
            columnToResize = -1;
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
            setCursor(Cursor.getDefaultCursor());
        }

        public void mouseDragged(MouseEvent e) {
            if (columnToResize >= 0) {
                int x = e.getX();
                TableColumn column = columnModel.getColumn(columnToResize);
                // Applies only the movement since the last event, then moves xStart forward. For
                // example, width 200 with xStart 400 and a drag to 410 gives 210, and xStart
                // becomes 410.
                int width = column.getPreferredWidth() + (x - xStart);
                xStart = x;
                column.setPreferredWidth(width);
                // The label is resized together with the column so the header stays aligned with
                // the cells below.
                labels.get(columnToResize).setPreferredSize(new Dimension(width, 18));
                pnlLabels.revalidate();
                pnlLabels.repaint();
            }
        }

        public void mouseMoved(MouseEvent e) {
            // This local variable hides the field, so hovering only changes the cursor and never
            // affects a drag in progress.
            int columnToResize = getColumnToResize(e.getX());
            if (columnToResize >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Viewport that paints a translucent background image behind the table, scaled to the viewport
     * size and cached.
     */
    private class BackgroundViewPort extends JViewport {
        /**
         * The image is loaded from a file name relative to the working directory.
         */
        private Image image = Toolkit.getDefaultToolkit().createImage("gavebadebakgrunn.jpg");
        private Image scaled;

        public BackgroundViewPort() {
            addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    // Dropping the cached copy makes the next paint rescale the image to the new
                    // size.
                    scaled = null;
                    repaint();
                }
            });
            setOpaque(false);
        }

        public void paint(Graphics g) {
            Graphics2D gfx = (Graphics2D) g;
            Composite origComposite = gfx.getComposite();
            Rectangle bounds = getBounds();
            g.setColor(Color.white);
            g.fillRect(0, 0, bounds.width, bounds.height);
            if (scaled == null) {
                scaled = image.getScaledInstance(bounds.width, bounds.height, Image.SCALE_SMOOTH);
            }
            // The image is drawn at 40 percent opacity over the white fill, and the original
            // composite is restored before super.paint so the rows paint at full opacity.
            gfx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
            gfx.drawImage(scaled, 0, 0, this);
            gfx.setComposite(origComposite);
            super.paint(g);
        }
    }
}
