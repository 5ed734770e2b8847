package com.dx.notes;

import java.util.Date;

/**
 * A note: its name, its text and an optional alarm time.
 */
public class Note {
    private String name = "";
    private String description = "";
    private Date alarm;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getAlarm() {
        return alarm;
    }

    public void setAlarm(Date alarm) {
        this.alarm = alarm;
    }
}
