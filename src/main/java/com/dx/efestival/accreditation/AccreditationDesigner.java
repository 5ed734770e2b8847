/*
 * Provides an internal window for designing accreditation cards, with a list of cards on the left,
 * a toolbar at the top, a CardEditorComponent in the centre and a form above it holding the
 * selected card's name, size and print options. Selecting a row sets currentCard, and select()
 * copies that card into the editor and the form; SaveAction copies the form back into the card and
 * saves it. The list is backed by the shared AccreditationCardModel through the inner ListModel,
 * which re-fires the shared model's change events to the JList. Adding, copying, saving and
 * deleting write to the database off the event thread, in plain threads or RunnableDialog tasks.
 * Element events from the editor keep the position label current.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.VerifyInputTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Listens to list selection to switch the card being edited, and to the editor for element
 * selection, moves and resizes.
 */
public class AccreditationDesigner extends DXInternalFrame implements
        ListSelectionListener, AccreditationEditorListener {
    private CardEditorComponent editor;
    private DXToolbar toolbar;

    /**
     * Card shown in the editor and form; null when no row is selected, and the card that
     * SaveAction and RemoveAction work on.
     */
    private Card currentCard;
    private ListModel model;

    /**
     * Preferred viewport size of the card list: 250 pixels wide, while the -1 height is left to
     * the BorderLayout WEST region, which stretches the list vertically.
     */
    private Dimension listSize;

    private JList listCards;
    private JTextField txtName;
    private JTextField txtWidth;
    private JTextField txtHeight;
    private JCheckBox chkPrintBackground;
    /**
     * Created on the first use of AddBackgroundImageAction and then kept, so the chooser reopens
     * in the directory used last.
     */
    private JFileChooser fileChooser;
    private JPanel pnlTop;
    private JCheckBox chkPrintMargins;
    private JLabel lblLocation;
    private JCheckBox chkSetPaperSize;

    public AccreditationDesigner(List<CardElementEditor> editors) {
        super("Kortdesigner");
        // Must run first, because it creates txtWidth and txtHeight through createUIComponents and
        // builds pnlTop, and all three are used below.
        setupUI();
        model = new ListModel();
        listSize = new Dimension(250, -1);
        // Returning the fixed listSize keeps the list column at that width however long the card
        // names are.
        listCards = new JList(model) {
            @Override
            public Dimension getPreferredScrollableViewportSize() {
                return listSize;
            }
        };

        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        editor = new CardEditorComponent(editors);
        editor.addEditorListener(this);
        editor.setEditable(true);
        editor.setBorder(new LineBorder(Color.black));

        JPanel main = new JPanel(new BorderLayout());
        main.add(editor, BorderLayout.CENTER);

        // Both size fields use the same listener type, and leaving either field pushes both values
        // into the editor.
        txtWidth.addFocusListener(new InputFocus(txtWidth));
        txtHeight.addFocusListener(new InputFocus(txtHeight));
        main.add(pnlTop, BorderLayout.NORTH);

        content.add(main, BorderLayout.CENTER);

        toolbar = new DXToolbar();
        content.add(toolbar, BorderLayout.NORTH);
        content.add(new JScrollPane(listCards), BorderLayout.WEST);

        // Selecting a row triggers valueChanged below, which sets currentCard from the list.
        listCards.getSelectionModel().addListSelectionListener(this);

        // Groups the element-editor radio buttons so that only one element editor is chosen at a
        // time.
        ButtonGroup buttonGroup = new ButtonGroup();
        toolbar.add(new AddAction());
        toolbar.add(new RemoveAction());
        toolbar.add(new CopyDesignAction());
        toolbar.add(new SaveAction());
        toolbar.addSeparator();
        toolbar.add(new AddBackgroundImageAction());

        // Editorer over Elementer
        for (int i = 0; i < editors.size(); i++) {
            CardElementEditor cardElementEditor = editors.get(i);
            JRadioButton rdEditor = new JRadioButton(
                    new ChangeInputAction(cardElementEditor));
            buttonGroup.add(rdEditor);
            // The first editor's button starts selected; with an empty editors list no buttons are
            // added.
            if (i == 0) {
                rdEditor.setSelected(true);
            }
            toolbar.add(rdEditor);
        }

        toolbar.add(new ShowLinesAction());
        toolbar.add(new ClearElementsAction());
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events fired while a selection is still changing, so the editor
        // is reloaded once per final selection.
        if (!e.getValueIsAdjusting()) {
            currentCard = (Card) listCards.getSelectedValue();
            select();
        }
    }

    /**
     * With no card, the fields fall back to size 0, an empty name and all boxes cleared. Otherwise
     * the edge-less flag drives chkPrintMargins and tryPageSize drives chkSetPaperSize, which is
     * the same pairing SaveAction writes back.
     */
    private void select() {
        editor.setCard(currentCard);
        if (currentCard == null) {
            txtWidth.setText("0");
            txtHeight.setText("0");
            txtName.setText("");
            chkPrintBackground.setSelected(false);
            chkSetPaperSize.setSelected(false);
            chkPrintMargins.setSelected(false);
        } else {
            txtWidth.setText(String.valueOf(currentCard.getWidth()));
            txtHeight.setText(String.valueOf(currentCard.getHeight()));
            txtName.setText(currentCard.getName());
            chkPrintBackground.setSelected(currentCard.isPrintBackground());
            chkPrintMargins.setSelected(currentCard.isEdgeLess());
            chkSetPaperSize.setSelected(currentCard.tryPageSize());
        }
    }

    /**
     * Called from setupUI before any layout is built, so the two size fields exist as InputField
     * instances when setupUI places them.
     */
    private void createUIComponents() {
        txtWidth = new InputField(0);
        txtHeight = new InputField(0);
    }

    /**
     * Select, move and resize callbacks from the editor all end in updateLocation, so the label is
     * refreshed after each one.
     */
    @Override
    public void elementSelected(CardElement element) {
        updateLocation(element);
    }

    /**
     * Shows the element's position and size as "x - y (width x height)", or clears the label when
     * no element is selected.
     */
    private void updateLocation(CardElement element) {
        if (element == null) {
            lblLocation.setText("");
        } else {
            // The fixed offset is subtracted from X and Y only, not from width and height, and
            // each value is then multiplied by 25.4 (millimetres per inch) to match the mm fields.
            // For example, X = 1.1388888888888889 gives about 1.0 * 25.4 = 25.4 before
            // TextUtil.format.
            double offset = 0.1388888888888889;
            lblLocation.setText(String.format("%s - %s (%sx%s)", TextUtil
                    .format((element.getX() - offset) * 25.4), TextUtil
                    .format((element.getY() - offset) * 25.4), TextUtil
                    .format(element.getWidth() * 25.4), TextUtil.format(element
                    .getHeight() * 25.4)));
        }
    }

    @Override
    public void elementMoved(CardElement element) {
        updateLocation(element);
    }

    @Override
    public void elementResized(CardElement element) {
        updateLocation(element);
    }

    /** Method generated by IntelliJ IDEA GUI Designer */
    private void setupUI() {
        // Must come before anything below reads txtWidth or txtHeight, since they are only created
        // there.
        createUIComponents();
        final JPanel topPanel = new JPanel();
        pnlTop = topPanel;
        // Nine columns and five rows: odd columns and rows hold components, and even ones are
        // fixed 4dlu gaps. Column 1 holds the name label; column 3 (150px) holds the name field
        // and two checkboxes; column 5 holds the size labels; column 7 holds the 60px size fields;
        // column 9, the only growing column, holds the location label.
        topPanel
                .setLayout(new FormLayout(
                        "fill:d:noGrow,left:4dlu:noGrow,fill:150px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:60px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow",
                        "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // Etched border with no title text.
        topPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), null,
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName = new JLabel();
        lblName.setText("Navn");
        topPanel.add(lblName, new CellConstraints(1, 1, 1, 1,
                CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(
                        0, 0, 0, 0)));
        final JTextField nameField = new JTextField();
        txtName = nameField;
        topPanel.add(nameField, new CellConstraints(3, 1, 1, 1,
                CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0,
                        0, 0)));
        topPanel.add(txtWidth, new CellConstraints(7, 1, 1, 1,
                CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0,
                        0, 0)));
        topPanel.add(txtHeight, new CellConstraints(7, 3, 1, 1,
                CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0,
                        0, 0)));
        final JCheckBox printBackgroundBox = new JCheckBox();
        chkPrintBackground = printBackgroundBox;
        printBackgroundBox.setText("Skriv ut bakgrunnsbilde");
        topPanel.add(printBackgroundBox, new CellConstraints(3, 3, 1, 1,
                CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0,
                        0, 0, 0)));
        final JLabel lblWidth = new JLabel();
        lblWidth.setText("Bredde (mm)");
        topPanel.add(lblWidth, new CellConstraints(5, 1, 1, 1,
                CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0,
                        0, 0, 0)));
        final JLabel lblHeight = new JLabel();
        lblHeight.setText("Høyde (mm)");
        topPanel.add(lblHeight, new CellConstraints(5, 3, 1, 1,
                CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0,
                        0, 0, 0)));
        final JCheckBox printMarginsBox = new JCheckBox();
        chkPrintMargins = printMarginsBox;
        printMarginsBox.setSelected(false);
        printMarginsBox.setText("Kantløs utskrift");
        topPanel.add(printMarginsBox, new CellConstraints(3, 5, 1, 1,
                CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0,
                        0, 0, 0)));
        final JLabel locationLabel = new JLabel();
        lblLocation = locationLabel;
        locationLabel.setText("");
        topPanel.add(locationLabel, new CellConstraints(9, 1, 1, 1,
                CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0,
                        0, 0, 0)));
        final JCheckBox setPaperSizeBox = new JCheckBox();
        chkSetPaperSize = setPaperSizeBox;
        setPaperSizeBox.setText("Sett papirstørrelse");
        // Spans columns 5 to 7 (width 3), so the text runs under both the size labels and the size
        // fields.
        topPanel.add(setPaperSizeBox, new CellConstraints(5, 5, 3, 1,
                CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0,
                        0, 0, 0)));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        // Returns only the form panel built in setupUI, not the whole window content.
        return pnlTop;
    }

    /**
     * Adapts the shared AccreditationCardModel to Swing's list model. add and remove change only
     * the shared model; the JList learns of changes through the ListDataListener methods below,
     * which re-fire each event with this adapter as the source and the same index range.
     */
    private class ListModel extends AbstractListModel implements
            ListDataListener {
        /**
         * Shared singleton card model that this adapter reads from and writes to.
         */
        private AccreditationCardModel model;

        public ListModel() {
            model = AccreditationCardModel.getInstance();
            model.addListener(this);
        }

        @Override
        public int getSize() {
            return model.getSize();
        }

        @Override
        public Object getElementAt(int i) {
            return model.getCardAt(i);
        }

        public void add(Card card) {
            model.add(card);
        }

        public void remove(Card card) {
            model.remove(card);
        }

        /**
         * Fires a contents-changed event for the single row i; for example, changed(2) reports
         * only row 2 as changed.
         */
        public void changed(int i) {
            fireContentsChanged(this, i, i);
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            fireContentsChanged(this, e.getIndex0(), e.getIndex1());
        }
    }

    /**
     * Size field whose acceptable text is decided by willAccept.
     */
    private class InputField extends VerifyInputTextField {

        public InputField(int i) {
            super(i);
        }

        /**
         * Accepts text only when Float.valueOf parses it, so "12.5" and "-3" pass while "12,5" and
         * "" fail. Leading or trailing spaces pass, because Float.valueOf trims them.
         */
        @Override
        protected boolean willAccept(String string) {
            try {
                Float.valueOf(string);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

    }

    private class InputFocus implements FocusListener {
        private JTextField textField;

        public InputFocus(JTextField textField) {
            this.textField = textField;
        }

        @Override
        public void focusGained(FocusEvent focusEvent) {
            // Deferred to the end of the event queue, so the select-all happens after the focus
            // change and any mouse press that placed the caret have been handled.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    textField.selectAll();
                }
            });
        }

        @Override
        public void focusLost(FocusEvent focusEvent) {

            // Reads both fields, whichever one lost focus, and passes them to the editor as width
            // and height. The editor's size follows the form, but the card itself changes only
            // through SaveAction.
            editor.setSize(Double.valueOf(txtWidth.getText()), Double
                    .valueOf(txtHeight.getText()));

        }
    }

    /**
     * Deletes the selected card after confirmation, and is enabled only while a row is selected.
     */
    private class RemoveAction extends GenericAction implements
            ListSelectionListener {

        public RemoveAction() {
            super("Fjern", "Fjern akkrediteringskort", ImageLoader
                    .loadImageIcon("dx", "remove.png"));
            // Starts disabled because no row is selected when the window opens; valueChanged below
            // keeps it in step afterwards.
            setEnabled(false);
            listCards.getSelectionModel().addListSelectionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The first question uses the name in the form, which select() took from currentCard.
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String
                    .format("Vil du slette %s?", txtName.getText()), "Slette?",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // The database work below runs as a task inside a RunnableDialog rather than
                // directly in this handler.
                new RunnableDialog(GuiUtil.getMainFrame(), "Sletter",
                        String.format("Sletter %s", txtName.getText()),
                        new RunnableTask() {
                            @Override
                            public void run() {
                                try {
                                    // Counts accreditation groups that point at this card; a
                                    // non-zero count leads to a second, more specific
                                    // confirmation.
                                    int count = Database
                                            .count(
                                                    "select count(*) from akkrediterings_gruppe where akkrediterings_kort_id = ?",
                                                    new Object[] { currentCard.getId() });
                                    if (count > 0) {
                                        // Parented to getDialog(), so the question appears over
                                        // the running progress dialog.
                                        if (JOptionPane
                                                .showConfirmDialog(
                                                        getDialog(),
                                                        String
                                                                .format(
                                                                        "%s brukes i %d %s. Er du sikker på at du vil slette?",
                                                                        txtName
                                                                                .getText(),
                                                                        count,
                                                                        TextUtil
                                                                                .multi(
                                                                                        "kategori",
                                                                                        count)),
                                                        "Bekreft sletting",
                                                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                            // fjern id fra kategorier
                                            Database
                                                    .execute(
                                                            "update akkrediterings_gruppe set akkrediterings_kort_id = null where akkrediterings_kort_id = ?",
                                                            new Object[] { currentCard.getId() });
                                        } else {
                                            // Declining the second question cancels the whole
                                            // deletion: the group references stay and the card is
                                            // not deleted.
                                            return;
                                        }
                                    }

                                    // Reached either when no group uses the card or after the
                                    // group references were set to null above, so no group is left
                                    // pointing at the deleted id.
                                    currentCard.delete();
                                    // Captures the card now, because currentCard is set to null
                                    // further down, possibly before the deferred Runnable runs.
                                    final Card card = currentCard;
                                    SwingUtilities
                                            .invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Clearing the selection first means valueChanged
                                                    // sees no selection before the row disappears from
                                                    // the list.
                                                    listCards.setSelectedIndex(-1);
                                                    listCards
                                                            .setSelectedValue(
                                                                    null, false);
                                                    // model here is the designer's ListModel, which
                                                    // removes the card from the shared
                                                    // AccreditationCardModel.
                                                    model.remove(card);
                                                }
                                            });
                                    // Asks DatabaseWatcher to reload both cards and accreditation
                                    // groups, since the groups' card column may just have been
                                    // cleared.
                                    DatabaseWatcher.getInstance().reload(
                                            Card.class);
                                    DatabaseWatcher.getInstance()
                                            .reload(AcreditationGroup.class);
                                    // Resets the designer state so the editor and form show no
                                    // card.
                                    currentCard = null;
                                    select();
                                } catch (DatabaseException e1) {
                                    GuiUtil.showError(e1);
                                }
                            }
                        }, true);
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                // Any selected row (index 0 or above) enables the action; -1 means no selection.
                setEnabled(listCards.getSelectedIndex() >= 0);
            }
        }
    }

    /**
     * Adds a card named "Nytt kort", selects it at once and stores it in the database on a
     * separate thread.
     */
    private class AddAction extends GenericAction {

        public AddAction() {
            super("Legg til", "Legg til nytt akkrediteringskort", ImageLoader
                    .loadImageIcon("dx", "add.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final Card newCard = new Card();
            newCard.setName("Nytt kort");
            model.add(newCard);
            // Selects index getSize() - 1, the last row; with three cards before the add, that is
            // index 3.
            listCards.setSelectedIndex(model.getSize() - 1);

            // The database insert runs off the event thread, and a DatabaseException is shown
            // through GuiUtil.showError.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        newCard.create();
                        AccreditationCardModel.getInstance().add(newCard);
                        AccreditationCardModel.getInstance().reload();
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();

        }
    }

    /**
     * Copies the form into currentCard and saves it; does nothing when no card is selected.
     */
    private class SaveAction extends GenericAction {
        public SaveAction() {
            super("Lagre", "Lagre design", ImageLoader.loadImageIcon("dx",
                    "save.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (currentCard != null) {
                new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer",
                        "Lagrer kort", new RunnableTask() {
                            @Override
                            public void run() {
                                try {
                                    // The fields are read when the task runs, so their contents at
                                    // that moment are what gets saved.
                                    currentCard.setName(txtName.getText());
                                    // Double.valueOf parses the size text; for example, "85.6"
                                    // becomes 85.6.
                                    currentCard.setWidth(Double
                                            .valueOf(txtWidth.getText()));
                                    currentCard.setHeight(Double
                                            .valueOf(txtHeight.getText()));
                                    currentCard
                                            .setTryPageSize(chkSetPaperSize
                                                    .isSelected());
                                    currentCard
                                            .setPrintBackground(chkPrintBackground
                                                    .isSelected());
                                    // chkPrintMargins is stored as the edge-less flag, mirroring
                                    // select().
                                    currentCard.setEdgeLess(chkPrintMargins
                                            .isSelected());
                                    currentCard.save();
                                    // Updates the progress dialog text before the reload step.
                                    setMessage("Oppfrisker kort");
                                    DatabaseWatcher.getInstance().reload(
                                            Card.class);
                                } catch (DatabaseException e1) {
                                    GuiUtil.showError(e1);
                                }
                            }
                        }, true);
            }
        }
    }

    private class AddBackgroundImageAction extends GenericAction {

        public AddBackgroundImageAction() {
            super("Bakgrunnsbilde", "Legg på bakgrunnsbilde", ImageLoader
                    .loadImageIcon("icons", "image_add.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Built once with an image filter and reused on later clicks.
            if (fileChooser == null) {
                fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String fileName = file.getName();
                        // Directories stay visible for navigation. File names must end exactly in
                        // .jpg, .gif or .png, and the check is case-sensitive, so "logo.PNG" is
                        // not listed.
                        return file.isDirectory() || fileName.endsWith(".jpg")
                                || fileName.endsWith(".gif")
                                || fileName.endsWith(".png");
                    }

                    @Override
                    public String getDescription() {
                        return "Bildefiler (.jpg, .gif, .png)";
                    }
                });
            }
            // The chooser is parented to the main frame that contains this designer.
            if (fileChooser.showOpenDialog(GuiUtil
                    .getMainFrame(AccreditationDesigner.this)) == JFileChooser.APPROVE_OPTION) {
                try {
                    // Decodes the chosen file with ImageIO and hands the image to the editor; read
                    // errors are shown to the user.
                    editor.setBackgroundImage(ImageIO.read(fileChooser
                            .getSelectedFile()));
                } catch (IOException e1) {
                    GuiUtil.showError(e1);
                }
            }
        }
    }

    private class ClearElementsAction extends GenericAction {
        private ClearElementsAction() {
            super("Fjern elementer", "Fjern alle elementene på kortet",
                    ImageLoader.loadImageIcon("icons", "bullet_white.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Asks with a warning dialog, because clearing removes every element on the card in
            // one step.
            if (JOptionPane
                    .showConfirmDialog(
                            GuiUtil.getMainFrame(),
                            "<html><body>Alle elementer på dette kortet vil bli fjernet.<br><b>Er du sikker på at du vil fortsette?</b></body></html>",
                            "Fjern alle?", JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                editor.clearElements();
            }
        }
    }

    private class ShowLinesAction extends GenericAction {
        public ShowLinesAction() {
            super("Vis omriss", "Vis omriss", ImageLoader.loadImageIcon(
                    "icons", "shape_ungroup.png"));
            // Outlines start hidden.
            setSelected(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Toggles the action's selected state and passes the new state on, so each click
            // alternates the outlines on and off.
            flipSelected();
            editor.setShowLines(isSelected());
        }
    }

    /**
     * Radio-button action that switches the editor to one CardElementEditor; the button text and
     * tooltip come from that editor's name and description.
     */
    private class ChangeInputAction extends GenericAction {
        private CardElementEditor cardElementEditor;

        public ChangeInputAction(CardElementEditor editor) {
            super(editor.getElementName(), editor.getElementDescription());
            cardElementEditor = editor;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // editor here is the designer's CardEditorComponent; the constructor parameter of the
            // same name shadows it only inside the constructor.
            editor.setEditor(cardElementEditor);
        }
    }

    /**
     * Duplicates the selected card under a numbered name, selects the copy and inserts it in the
     * database on a separate thread; does nothing without a selection.
     */
    private class CopyDesignAction extends GenericAction {
        public CopyDesignAction() {
            super("Kopier", "Kopier design", ImageLoader.loadImageIcon("dx",
                    "copy.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final Card selected = (Card) listCards.getSelectedValue();
            if (selected != null) {
                // copy() builds the new card from the selected one, and its name is then replaced
                // so the copy can be told apart.
                final Card newCard = selected.copy();
                newCard.setName(findName(selected));
                model.add(newCard);
                listCards.setSelectedIndex(model.getSize() - 1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            newCard.create();
                            AccreditationCardModel.getInstance().reload();
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
            }

        }

        /**
         * Counts the cards whose name equals the source's name, including the source itself, and
         * appends that count. Copying "Pass" when it is the only card with that name gives "Pass
         * (1)"; with two cards named "Pass" it gives "Pass (2)".
         */
        private String findName(Card selected) {
            int antall = 0;
            for (int i = 0; i < model.getSize(); i++) {
                if (((Card) model.getElementAt(i)).getName().equals(selected.getName())) {
                    antall++;
                }
            }
            return String.format("%s (%d)", selected.getName(), antall);
        }

    }
}
