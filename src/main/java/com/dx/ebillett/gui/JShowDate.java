/*
 * Date spinner, stepping by day, that shows dd.MM.yyyy and pushes each value change to
 * InternalModel. As a connection listener it resets to today's midnight on connect and starts a
 * five-second timer; on each tick, if the day has rolled over and the user has not moved the
 * spinner off the previous day, it moves to the new day. Disconnect stops the timer.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.InternalModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JShowDate extends JSpinner implements ConnectionListener, ActionListener, ChangeListener {

    /**
     * Holds the last automatically set day; each tick compares the spinner value with it to tell
     * whether the user chose another date.
     */
    private Date origDate = (Date) getValue();
    private Timer timer;

    public JShowDate(){
        super(new SpinnerDateModel(today(), null, null, Calendar.DATE));
        setEditor(new JSpinner.DateEditor(this, "dd.MM.yyyy"));
        addChangeListener(this);
        Connection.getInstance().addConnectionListener(this);
    }

    private static Date today(){
        long now = System.currentTimeMillis();
        return new Date(clearOut(now));
    }

    private static long clearOut(long now) {
        // Shifts to local time, truncates to midnight and then moves back to UTC. With an offset of +1 h this
        // gives 23:00 UTC of the previous day.
        long local = now + TimeZone.getDefault().getOffset(now);
        // Integer division drops the time of day, e.g. a local value of 1.5 days in milliseconds
        // becomes exactly 1 day.
        long raw = (local / (1000 * 3600 * 24)) * (1000 * 3600 * 24);
        return raw - TimeZone.getDefault().getOffset(raw);
    }

    public static void main(String[] args) {
        System.out.println(today().toString());
    }

    public void connect() throws Exception {
        origDate = today();
        setValue(origDate);
        timer = new Timer(5000, this);
        timer.start();
    }

    public void disconnect() {
        timer.stop();
        timer = null;
    }

    public String getDescription() {
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        Date today = today();
        if (!today.equals(origDate)){
            if (getValue().equals(origDate)){
                origDate = today;
                setValue(origDate);
            }
        }
    }

    public void stateChanged(ChangeEvent e) {
        InternalModel.getInstance().setDate((Date) getValue());
    }
    
}
