/*
 * Registers many people at once from a semicolon-separated file for the show held by
 * TopTourShowManager. The constructor builds the panel and starts a thread that loads the show's
 * price categories and the suppliers used as schools, then copies them into this panel's lists on
 * the event thread. Import reads the file line by line, matches or creates each person, and adds
 * one row per line with a status message. The OK button is enabled only when isOKForImport accepts
 * all rows. OK then runs doTransaction, which creates a payment transaction, purchase items and
 * tickets, prints them, and rolls back what it can when a step fails.
 */
package com.dx.topptur;

import com.dx.common.CSVStringTokenizer;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.MoreTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;

public class TopTourMasseRegistrering extends JPanel implements ActionListener {
    private MoreTextField txtFilename = new MoreTextField();
    private Model model = new Model();
    private DXTable table = new DXTable(model);
    private JFileChooser fileChooser;
    private JButton btnImport = new JButton("Les fil");
    private JButton btnOK = new JButton("Gjennomfør påmelding");

    /**
     * Filled once, on the event thread, by the constructor's loading thread. Entry looks up
     * category and school names here, so rows built before that copy finds no match.
     */
    private ArrayList<Category> categories = new ArrayList<Category>();
    private ArrayList<Supplier> suppliers = new ArrayList<Supplier>();

    public TopTourMasseRegistrering() throws HeadlessException {
        super();
        setLayout(new BorderLayout());
        add(new StripedScrollPane(table), BorderLayout.CENTER);

        table.configureColumn(0, "Fornavn", 150);
        table.configureColumn(1, "Etternavn", 150);
        table.configureColumn(2, "Kategori", 150);
        table.configureColumn(3, "Skole", 150);
        table.configureColumn(4, "Status", 200);

        JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlTop.add(new JLabel("Kategori"));
        pnlTop.add(new JLabel("Fil"));
        pnlTop.add(txtFilename);

        pnlTop.add(btnImport);
        btnImport.setEnabled(false);

        // Import stays disabled while the file name is blank or only whitespace.
        txtFilename.getDocument().addDocumentListener(new DocumentChangeAdapter(){
            public void documentChanged(DocumentEvent e){
                btnImport.setEnabled(txtFilename.getText().trim().length() > 0);
            }
        });

        txtFilename.getTextField().setColumns(20);
        txtFilename.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The chooser is built on first use and then reused. Its filter shows directories,
                // for navigation, and files whose names end in lower-case .csv.
                if (fileChooser == null) {
                    fileChooser = new JFileChooser();
                    fileChooser.setFileFilter(new FileFilter(){
                        public boolean accept(File f) {
                            return f.isDirectory() || f.getName().endsWith(".csv");
                        }

                        public String getDescription() {
                            return "Kommaseparerte filer (.csv)";
                        }
                    });
                }
                if (fileChooser.showOpenDialog(TopTourMasseRegistrering.this) == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    txtFilename.setText(file.getAbsolutePath());
                    // A newly chosen file re-checks OK against the rows already in the table.
                    updateOKButton();
                }
            }
        });

        btnImport.addActionListener(this);
        btnOK.addActionListener(this);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOK);
        btnOK.setEnabled(false);

        add(pnlButtons, BorderLayout.SOUTH);
        add(pnlTop, BorderLayout.NORTH);

        new Thread(new Runnable(){
            public void run(){
                try {
                    // Keeps the current show's categories that are not deleted and whose
                    // auth_level is at or above the user's level, or is 0; a null level counts as
                    // 9. For example, with user level 5, levels 7, null and 0 pass and level 3
                    // does not. Results come back in rank order.
                    final List<Category> categories = DataObject.load(Category.class,
                            "select * from ixshow_prices where show_id = ? and not deleted and (ifnull(auth_level, 9) >= ? or auth_level = 0) order by rank",
                            new Object[]{TopTourShowManager.getInstance().getShow().getShowID(),
                                    Connection.getInstance().getAccessToken().getAuthorizationLevel()});
                    // Suppliers in the show's category are the names the file's school column is
                    // matched against.
                    final List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where kategori_id = ?",
                            new Object[]{TopTourShowManager.getInstance().getShow().getCategoryID()});

                    // Both lists are appended on the event thread, because Entry reads them there.
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                            TopTourMasseRegistrering.this.categories.addAll(categories);
                            TopTourMasseRegistrering.this.suppliers.addAll(suppliers);
                        }
                    });
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    /**
     * Prints either punch cards or the tickets themselves, depending on whether ChangePrintAction
     * is selected. Any exception goes to doTransaction, which treats PrintException on its own.
     */
    private void print(ArrayList<TicketVar> tickets) throws Exception {
        ArrayList<Printable> toPrint = new ArrayList<Printable>();

        ChangePrintAction changeAction = GenericAction.loadAction(ChangePrintAction.class);

        if (changeAction.isSelected()) {
            // doTransaction sets the same transaction ID on every ticket, so the first ticket
            // identifies them all. The query fetches each ticket of that transaction together with
            // its person and show date.
            long transID = tickets.get(0).getTransactionID();

            List<RegistrationTicket> registrationTickets = DataObject.load(RegistrationTicket.class,
                    "select person.id, person.fornavn, person.etternavn, person.adresse1, person.adresse2, person.postnr, " +
                            "person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, ixshow_tickets.ticket_id, " +
                            "ixshow_tickets.used from ixshow_tickets, ixshow, person where ixshow_tickets.person_id = person.id " +
                            "and ixshow_tickets.show_id = ixshow.frs_id and transaksjons_id = ?", new Object[]{transID});

            for (int i = 0; i < registrationTickets.size(); i++) {
                RegistrationTicket ticket = registrationTickets.get(i);
                // Each ticket is marked used before its punch card is built.
                ticket.use();
                toPrint.add(new Klippekort(ticket));
            }
        } else {
            toPrint.addAll(tickets);
        }

        TopTourShoppingBasket.getInstance().getPrinter().print(toPrint);
    }

    /**
     * Undoes a failed sale. It refunds the transaction for the number of tickets and deletes its
     * purchase items, then deletes each ticket. With a null transaction only the tickets are
     * deleted. Each failure is shown, and the remaining steps still run.
     */
    private void rollback(ArrayList<TicketVar> tickets, SaleTransaction transaction){
        if (transaction != null){
            try {
                PaymentManager.getInstance().refundTransaction(transaction, tickets.size());
                Database.execute("DELETE FROM purchase_item WHERE purchase_id = ?", new Object[]{transaction.getPurchase().getId()});
            } catch (Exception e) {
                GuiUtil.showError(e);
            }
        }

        for (int i = 0; i < tickets.size(); i++) {
            TicketVar ticketVar = tickets.get(i);
            try {
                ticketVar.delete();
            } catch (DatabaseException e1) {
                GuiUtil.showError(e1);
            }
        }
    }

    /**
     * Runs the sale for the table rows in this order: transaction, one purchase item per price
     * category, one ticket per row, printing, sold-count update, marking persons as participants,
     * then clearing the table. getTotalAmount and the grouping both read entry.category, so every
     * row needs a category.
     */
    public void doTransaction(){
        ArrayList<TicketVar> tickets = new ArrayList<TicketVar>();
        SaleTransaction transaction = null;
        try {
            // The transaction covers the total of all row prices and the number of rows.
            transaction = PaymentManager.getInstance().createTransaction(getTotalAmount(), model.getRowCount());

            Show show = TopTourShowManager.getInstance().getShow();

            // Først tar vi en tur gjennom for å finne ut hva som skal selges
            HashMap<Long, Integer> categoryCountMap = new HashMap<Long, Integer>();
            HashMap<Long, Category> categoryMap = new HashMap<Long, Category>();
            // Groups rows by standard price ID. For example, three rows where two use ID 5 and one
            // uses ID 7 give the counts {5=2, 7=1}, and categoryMap keeps one Category per ID.
            for (int i = 0; i < model.getRowCount(); i++) {
                Entry entry = model.get(i);
                Integer categoryCount = categoryCountMap.get(entry.category.getStandardPriceID());

                if (categoryCount == null){
                    categoryCountMap.put(entry.category.getStandardPriceID(), 1);
                } else{
                    categoryCountMap.put(entry.category.getStandardPriceID(), categoryCount + 1);
                }

                categoryMap.put(entry.category.getStandardPriceID(), entry.category);
            }

            Set<Long> standardPriceIds = categoryMap.keySet();
            HashMap<Long, PurchaseItem> purchaseItemMap = new HashMap<Long, PurchaseItem>();

            for(Long standardPriceId: standardPriceIds){
                Integer count = categoryCountMap.get(standardPriceId);
                Category category = categoryMap.get(standardPriceId);

                PurchaseItem purchaseItem = DataObject.create(PurchaseItem.class);
                // The purchase item's show comes from getSelectedShow, while the tickets use the
                // show read from getShow above.
                purchaseItem.setShowID(TopTourShowManager.getInstance().getSelectedShow().getShowID());
                purchaseItem.setCount(count);
                purchaseItem.setText(category.getTekst());
                // Stored in hundredths, so a price of 150.5 becomes 15050.
                purchaseItem.setItemPriceInt(Math.round(category.getPrice() * 100));
                purchaseItem.setPurchaseID(transaction.getPurchase().getId());
                purchaseItem.setPriceCategoryID(category.getStandardPriceID());
                purchaseItem.save();

                purchaseItemMap.put(standardPriceId, purchaseItem);
            }

            for (int i = 0; i < model.getRowCount(); i++) {
                Entry entry = model.get(i);
                TicketVar ticket = new TicketVar(show, entry.category,
                        Connection.getInstance().getAccessToken().getUserID());
                ticket.setName(entry.person.getName());
                ticket.setPersonID(entry.person.getId());
                ticket.setTransactionID(transaction.getID());
                ticket.create(Connection.getInstance().getPartner().getPartnerID(), 0);

                // The school is optional; rows without one get no supplier ID.
                if (entry.school != null){
                    ticket.setSupplierID(entry.school.getId());
                }

                // The loop above made a purchase item for every row's price ID, so this lookup
                // always finds one.
                PurchaseItem purchaseItem = purchaseItemMap.get(entry.category.getStandardPriceID());
                ticket.setPurchaseItemID(purchaseItem.getID());

                ticket.save();
                tickets.add(ticket);
            }

            // Printing comes before the sold-count and person updates, so a print failure leaves
            // both unchanged.
            print(tickets);

            // The show's sold count grows by the number of tickets just made.
            Database.execute("update ixshow_sale set solgt_antall = solgt_antall + ? where ixshow_id = ?",
                    new Object[]{tickets.size(), show.getShowID()});

            for (int i = 0; i < model.getRowCount(); i++) {
                Entry entry = model.get(i);
                // Each person is saved with the participant category, which the 'ja' search in the
                // import looks for in later files.
                entry.person.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
                entry.person.save();
            }

            // The table is cleared only after every step has succeeded; on failure the rows stay
            // in place.
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    model.clear();
                }
            });
        } catch (DatabaseException e) {
            // A database failure at any step undoes the refundable parts through rollback.
            rollback(tickets, transaction);
            GuiUtil.showError(e);
        } catch (Exception e){
            if (e instanceof PrintException){
                PrintException pe = (PrintException)e;
                int notPrinted = pe.getNotPrinted();

                // Only the unprinted tickets at the end of the list are deleted. For example, with
                // 5 tickets and 2 not printed, indexes 4 and 3 are deleted. The transaction and
                // purchase items are left as they are.
                for (int i = tickets.size() - 1; i >= tickets.size() - notPrinted; i--){
                    try {
                        tickets.get(i).delete();
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            } else{
                // Any other exception rolls back the whole sale.
                rollback(tickets, transaction);
            }

            GuiUtil.showError(e);
        }
    }

    public void display(){
        new DXInternalFrame("Massepåmelding", this).display(800
                , 600, true);
    }

    /**
     * Import clears the table and reads the file inside a RunnableDialog; OK runs doTransaction
     * inside another one.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnImport){
            // Rows from an earlier import are dropped before the new file is read.
            model.clear();

            new RunnableDialog(GuiUtil.getMainFrame(), "Importerer", "Importerer", new RunnableTask(){
                public void run(){
                    try {
                        GregorianCalendar cal = new GregorianCalendar();
                        // The file is read as ISO-8859-1.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                                txtFilename.getText()), "ISO-8859-1"));
                        String line = reader.readLine();
                        while (line != null) {
                            // Each line holds thirteen semicolon-separated fields in a fixed
                            // order: first name, last name, birth date, two address lines, postal
                            // code, post place, email, phone, mobile, previous flag, school and
                            // category.
                            CSVStringTokenizer tokenizer = new CSVStringTokenizer(line, ";");
                            String firstName = tokenizer.nextToken();
                            String lastName = tokenizer.nextToken();
                            Date birth = TextUtil.parseDate(tokenizer.nextToken());
                            String adr1 = tokenizer.nextToken();
                            String adr2 = tokenizer.nextToken();
                            String postalCode = tokenizer.nextToken();
                            String post = tokenizer.nextToken();
                            String email = tokenizer.nextToken();
                            String phone = tokenizer.nextToken();
                            String mobile = tokenizer.nextToken();
                            String prev = tokenizer.nextToken();
                            String school = tokenizer.nextToken();
                            String category = tokenizer.nextToken();

                            // Only the exact value ja marks a returning participant, who is looked
                            // up instead of created.
                            if (prev != null && prev.equals("ja")) {
                                // Matches this partner's participants by name substring and exact
                                // birth date.
                                List<Person> persons = DataObject.load(Person.class,
                                        "select * from person where partner_id = ? and kategori_id = ? and fornavn like ? and etternavn like ? and fodselsdato = ?",
                                        new Object[]{Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID,
                                                "%" + firstName + "%", "%" + lastName + "%", birth});

                                if (persons.size() == 0) {
                                    // Tries again with January 1 of the birth year, so 15 June
                                    // 1990 becomes 1 January 1990.
                                    cal.setTime(birth);

                                    // Prøver en gang til med 1. januar i fødselsåret
                                    cal.set(Calendar.DAY_OF_MONTH, 1);
                                    cal.set(Calendar.MONTH, Calendar.JANUARY);

                                    persons = DataObject.load(Person.class,
                                            "select * from person where partner_id = ? and kategori_id = ? and fornavn like ? and etternavn like ? and fodselsdato = ?",
                                            new Object[]{Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID,
                                                    "%" + firstName + "%", "%" + lastName + "%", cal.getTime()});
                                }

                                // An unmatched returning person is listed as a new, unsaved Person
                                // holding only the names, and the message blocks OK.
                                if (persons.size() == 0) {
                                    // Kunne ikke finne personen. Da tar vi bare å legger personen til
                                    Person person = new Person();
                                    person.setFirstName(firstName);
                                    person.setLastName(lastName);
                                    model.add(person, category, school, "Fant ikke");
                                } else if (persons.size() > 1) {
                                    // Fant mer enn en person
                                    Person person = persons.get(0);

                                    // With several matches the first one is used, and the message
                                    // lists all the names separated by commas, which blocks OK.
                                    StringBuffer buf = new StringBuffer();
                                    for (int i = 0; i < persons.size(); i++) {
                                        buf.append(persons.get(i).getName());
                                        if (i < persons.size() - 1) {
                                            buf.append(",");
                                        }
                                    }

                                    model.add(person, category, school, String.format("Fant %d personer (%s)",
                                            persons.size(), buf.toString()));
                                } else {
                                    // vi finner bare en person, sjekker om denne er påmeldt
                                    Person person = persons.get(0);

                                    // A sum of antall above zero for this show and person means a
                                    // ticket already exists, so the row gets a message that blocks
                                    // OK.
                                    if (Database.count("select sum(antall) from ixshow_tickets where show_id = ? and person_id = ?",
                                            new Object[]{TopTourShowManager.getInstance().getShow().getShowID(),
                                                    person.getId()}) > 0) {
                                        model.add(person, category, school, "Er allerede påmeldt");
                                    } else {
                                        // The birth date from the file is set on the matched
                                        // person, and doTransaction saves it with the participant
                                        // category.
                                        person.setBirth(birth);
                                        model.add(person, category, school, null);
                                    }
                                }
                            } else {
                                // A new participant gets every field from the line.
                                Person person = new Person();
                                person.setFirstName(firstName);
                                person.setLastName(lastName);
                                person.setBirth(birth);
                                person.setAddr1(adr1);
                                person.setAddr2(adr2);
                                person.setPostalCode(postalCode);
                                person.setPost(post);
                                person.setEmail(email);
                                person.setTelephone(phone);
                                person.setMobilePhone(mobile);
                                
                                // Counts existing participants with the same name patterns and
                                // birth date. Any match blocks the row, and the person is not
                                // created.
                                int count = Database.count("select count(*) from person where partner_id = ? and kategori_id = ? and fornavn like ? and etternavn like ? and fodselsdato = ?",
                                        new Object[]{Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID,
                                                "%" + firstName + "%", "%" + lastName + "%", birth});

                                if (count != 0) {
                                    model.add(person, category, school, String.format("Det finnes %d personer", count));
                                } else {
                                    person.create();
                                    person.setFirstName(firstName);
                                    // Saved in full now: the sale prints the punch card from the database row.
                                    person.save();
                                    model.add(person, category, school, null);
                                }
                            }

                            line = reader.readLine();
                        }

                        // Each model.add posts its row with invokeLater, and this task is posted
                        // after all of them, so updateOKButton sees every imported row.
                        SwingUtilities.invokeLater(new Runnable(){
                            public void run(){
                                updateOKButton();
                            }
                        });
                    } catch (IOException e1) {
                        GuiUtil.showError(e1);
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }, true);
        } else if (e.getSource() == btnOK){
            // doTransaction reports its own errors, so nothing is caught here.
            new RunnableDialog(GuiUtil.getMainFrame(), "", "Gjennomfører salg", new RunnableTask(){
                public void run(){
                    doTransaction();
                }
            }, true);
        }
    }

    private void updateOKButton(){
        // OK requires that every row has a category, that no row carries a message and that a file name is set.
        btnOK.setEnabled(model.isOKForImport() && txtFilename.getText().length() > 0);
    }

    private class Model extends DXAbstractTableModel<Entry> {
        /**
         * Rows are built and added on the event thread, where the category and supplier lists are
         * filled.
         */
        public void add(final Person person, final String category, final String school, final String status){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    add(new Entry(person, category, school, status));
                }
            });
        }

        /**
         * An empty table returns true.
         */
        public boolean isOKForImport(){
            for(int i = 0; i < data.size(); i++){
                Entry entry = data.get(i);
                if ((entry.message != null) && (entry.message.length() > 0)){
                    return false;
                }
                if (entry.category == null){
                    return false;
                }
            }

            return true;
        }

        public int getColumnCount() {
            return 5;
        }

        /**
         * Column 4, and any higher index, shows the status message.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);

            switch(columnIndex){
                case 0: return entry.person.getFirstName();
                case 1: return entry.person.getLastName();
                case 2: return (entry.category != null) ? entry.category.getTekst(): "";
                case 3: return (entry.school != null) ? entry.school.getName() : "";
                default: return entry.message;
            }
        }
    }

    /**
     * Sums the row prices in a float, so every row must have a category. For example, two rows at
     * 150 and 200 give 350.
     */
    public double getTotalAmount(){
        float total = 0;
        for(int i = 0; i < model.getRowCount(); i++){
            Entry entry = model.get(i);
            total += entry.category.getPrice();
        }

        return total;
    }

    /**
     * Resolves the file's category and school names to loaded objects. It compares trimmed,
     * case-insensitive text and takes the first match.
     */
    private class Entry {
        Person person;
        Category category;
        Supplier school;
        String message;

        private Entry(Person person, String category, String school, String message) {
            this.person = person;
            this.message = message;

            // A blank category leaves category null and the message unchanged, and isOKForImport
            // still blocks OK for that row.
            if (category.trim().length() > 0){
                for(int i = 0; i < categories.size(); i++){
                    Category cat = categories.get(i);
                    if (cat.getTekst().toLowerCase().equals(category.trim().toLowerCase())){
                        this.category = cat;
                        break;
                    }
                }

                if (this.category == null){
                    this.message = String.format("Fant ikke kategori (%s)", category);
                }
            }

            if (school.trim().length() > 0){
                for(int i = 0; i < suppliers.size(); i++){
                    Supplier supplier = suppliers.get(i);
                    if (supplier.getName().toLowerCase().equals(school.trim().toLowerCase())){
                        this.school = supplier;
                        break;
                    }
                }

                // A missing school overwrites any category message, so only the last failure is
                // shown; either way the row blocks OK.
                if (this.school == null){
                    this.message = String.format("Fant ikke skole (%s)", school);
                }
            }
        }
    }
}
