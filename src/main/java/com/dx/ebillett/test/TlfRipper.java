/*
 * Swing tool that collects phone numbers for a postal code from a phonebook web search, one result
 * page at a time. GO clears the list and starts run on a new thread. run fetches each page through
 * listNumbers, which scans the HTML line by line, and passes each page's numbers to MyListModel,
 * which merges and sorts them on the event thread. Cancel clears the shared running flag, which
 * the loop checks before each fetch.
 */
package com.dx.ebillett.test;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.TextUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TlfRipper extends JPanel implements Runnable, ActionListener {
    private static final String HOST = Settings.getInstance().getValue("phonebook_host", "www.gulesider.no");
    /**
     * Written from the event thread by search and cancel, and read by the worker loop between page
     * fetches.
     */
    private boolean running;
    private String postNummer;
    private MyListModel model = new MyListModel();
    private JButton btnGo = new JButton("GO");
    private JButton btnCancel = new JButton("Cancel");
    private JTextField txtPostNumber = new JTextField(4);
    private JLabel lblStatus = new JLabel();

    public TlfRipper() {
        btnGo.setEnabled(true);
        btnGo.addActionListener(this);
        btnCancel.setEnabled(false);
        btnCancel.addActionListener(this);
        setLayout(new BorderLayout());
        JList list = new JList(model);
        this.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(txtPostNumber);
        panel.add(btnGo);
        panel.add(btnCancel);
        this.add(panel, BorderLayout.NORTH);
        this.add(lblStatus, BorderLayout.SOUTH);
    }

    public static void main(String[] args) throws IOException {
        GuiUtil.createFrame(new TlfRipper(), 400, 300);
    }

    /**
     * Returns true when the page gave at least one number, which run takes to mean another page
     * may follow. A number is a line that starts with 4, 9 or '|' and comes after a title line.
     * Because matches tests the whole line, that title line must begin exactly with title= and
     * have no leading whitespace.
     */
    private boolean listNumbers(String strUrl, List<String> fill) throws IOException {
        URL url = new URL(strUrl);
        boolean hasNextPage = false;
        boolean nextIsNumber = false;
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
        String line = reader.readLine();
        while (line != null) {
            if (line.matches("title=\"Send SMS til nummer.*"))
                nextIsNumber = true;
            else if (nextIsNumber && line.matches("[4|9].*")) {
                fill.add(TextUtil.strip(line, ' '));
                hasNextPage = true;
                nextIsNumber = false;
            }
            line = reader.readLine();
        }
        reader.close();

        return hasNextPage;
    }

    public void search(String postNummer) {
        this.postNummer = postNummer;
        running = true;
        // Each call starts a new worker thread. The GO handler disables its button first, so the
        // UI starts only one at a time.
        new Thread(this, "TlfRipper").start();
    }

    public void cancel() {
        running = false;
    }

    public void run() {
        try {
            // The first request has no offset. After it, the URL is set to offset=10 and the
            // counter moves to 20, then offset=20, and so on.
            int offset = 10;
            int found = 0;
            String strUrl = "http://" + HOST + "/tk/search.c?q=Postnr%3A" + postNummer;
            ArrayList<String> list = new ArrayList<String>();
            lblStatus.setText("Søker etter nummer på postnummer " + postNummer);
            while (running) {
                lblStatus.setText("Henter neste 10 nummer, offset er " + offset);
                boolean hasMore = listNumbers(strUrl, list);
                // Stops after a page with no numbers, but never turns a cancelled run back on.
                running = running ? hasMore : false;
                // Follow-up URLs put a plain ':' after Postnr, where the first URL uses the
                // encoded %3A.
                strUrl = "http://" + HOST + "/tk/search.c?q=Postnr:" + postNummer + "&offset=" + offset;
                offset += 10;
                // Counted before the list is cleared, so found is the total over all pages.
                found += list.size();
                // add copies the list before queuing it, so clearing it on the next line does not
                // change what is shown.
                model.add(list);
                list.clear();
            }
            // Reached only when the loop ends normally. On IOException the stack trace is printed
            // and the buttons and status keep their last state.
            btnGo.setEnabled(true);
            btnCancel.setEnabled(false);
            lblStatus.setText("Ferdig, fant " + found + " nummer");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any source other than GO is treated as Cancel.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnGo) {
            model.clear();
            btnGo.setEnabled(false);
            btnCancel.setEnabled(true);
            search(txtPostNumber.getText());
        }
        else
            cancel();
    }

    /**
     * The backing list is changed only inside invokeLater tasks, so add and clear run in order on
     * the event thread that the JList reads from.
     */
    private class MyListModel extends AbstractListModel {
        private ArrayList<String> data = new ArrayList<String>();

        public int getSize() {
            return data.size();
        }

        public Object getElementAt(int index) {
            return data.get(index);
        }

        public void add(List<String> toAdd) {
            final ArrayList<String> tmp = new ArrayList<String>(toAdd);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    data.addAll(tmp);
                    // The list is re-sorted as strings after each merge, so numbers from later
                    // pages land among earlier ones rather than at the end.
                    Collections.sort(data);
                    fireContentsChanged(this, 0, data.size());
                }
            });
        }

        public List<String> getCopy() {
            return new ArrayList<String>(data);
        }

        public void clear() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The size is captured before clearing, so the removal event covers all the
                    // rows that were there.
                    int size = data.size();
                    data.clear();
                    fireIntervalRemoved(this, 0, size);
                }
            });

        }
    }
}
