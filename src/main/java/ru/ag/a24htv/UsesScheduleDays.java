/*
 * These four methods share no state. Three receive the chosen DayOfSchedule, and loadWholeSchedule
 * takes an int start.
 */
package ru.ag.a24htv;

import ru.ag.a24htv.Data.DayOfSchedule;

/**
 * A player screen with a row of schedule days (DayOfScheduleAdapter): a tap on a day is passed
 * here, and the screen loads that day's programmes.
 */
public interface UsesScheduleDays {
    void clickOnCurrent(DayOfSchedule dayOfSchedule);
    void loadCurrentDay(DayOfSchedule dayOfSchedule);
    void loadDay(DayOfSchedule dayOfSchedule);
    void loadWholeSchedule(int from);
}
