/*
 * Pairs a day label with its timestamp and an is_active flag that starts false.
 */
package ru.ag.a24htv.Data;

public class DayOfSchedule {

    public String daystr = "";
    public int timestamp;
    public boolean is_active = false;

    public DayOfSchedule(String daystr, int timestamp) {
        this.daystr = daystr;
        this.timestamp = timestamp;
    }
}
