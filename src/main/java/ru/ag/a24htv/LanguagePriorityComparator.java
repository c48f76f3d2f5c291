/*
 * Sorts languages by priority, highest first; equal priorities compare as equal.
 */
package ru.ag.a24htv;

import java.util.Comparator;

import ru.ag.a24htv.Data.Language;

public class LanguagePriorityComparator implements Comparator<Language> {
    int BEFORE = -1;
    int EQUAL = 0;
    int AFTER = 1;

    public int compare(Language a, Language b) {
        // A larger priority returns -1, so that language sorts earlier.
        if(a.priority > b.priority)
            return BEFORE;
        if(a.priority < b.priority)
            return AFTER;
        return EQUAL;
    }
}
