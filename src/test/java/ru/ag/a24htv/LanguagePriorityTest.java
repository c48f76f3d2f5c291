/*
 * Checks that a Language survives a toJSON round trip with its key, name and priority intact. It
 * also checks that LanguagePriorityComparator orders a list by descending priority.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.Data.Language;

/** The audio language order: a saved language reads back whole, and the list sorts highest priority first. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePriorityTest {
    private static Language saved(String key, int priority) throws Exception {
        Language l = new Language();
        l.key = key;
        l.name = key.toUpperCase();
        l.priority = priority;
        // Rebuilding from the JSON sends every sorted object through the parser, so a field lost
        // on the way would fail the asserts.
        return new Language(new JSONObject(l.toJSON()));
    }

    @Test
    public void savedLanguagesSortByPriorityHighestFirst() throws Exception {
        ArrayList<Language> list = new ArrayList<>();
        list.add(saved("eng", 1));
        list.add(saved("rus", 3));
        list.add(saved("deu", 2));
        // Priorities 1, 3, 2 sort to 3, 2, 1, which is rus, deu, eng.
        Collections.sort(list, new LanguagePriorityComparator());
        assertEquals("rus", list.get(0).key);
        assertEquals("RUS", list.get(0).name);
        assertEquals("deu", list.get(1).key);
        assertEquals("eng", list.get(2).key);
    }
}
