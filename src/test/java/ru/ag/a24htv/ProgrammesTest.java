/*
 * Tests programme screens: a filter's paged grid on MainActivity, a subfilter row opening
 * SubfilterActivity, the ProgramActivity card with its favourite button and episodes, and the
 * parental PIN on an adult programme. Like LiveChannelsTest, it uses MainScreenTest as a helper
 * for sign-in and the shared ApiStandIn. It then sets the PIN to "0000" and clears
 * User.favsChanged. card builds a ProgramActivity for a programme id and waits for its two episode
 * rows. type enters a four-digit PIN as three preset digits plus one key press.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;

/** Programmes: a filter's paged list, a subfilter's list, the programme card and its PIN. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammesTest {
    private final MainScreenTest main = new MainScreenTest();

    @Before
    public void signedIn() throws Exception {
        main.signedIn();
        User.parent_control_pin = "0000";
        // The flag is cleared so the favourite added in the card test starts from a known value.
        User.favsChanged = false;
    }

    @After
    public void stopApi() {
        main.stopApi();
    }

    private static ProgramActivity card(int id) throws InterruptedException {
        // The programme id travels as the "program_id" extra. Both programmes used here have
        // exactly two episodes, which the wait relies on.
        ProgramActivity card = Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("program_id", id)).setup().get();
        LinearLayout episodes = card.findViewById(R.id.episodesList);
        Settle.until(() -> episodes.getChildCount() == 2);
        return card;
    }

    @Test
    public void filterListsItsProgrammesAndPagesOn() throws Exception {
        MainActivity screen = MainScreenTest.openMain();
        screen.selectItem(2);
        Settle.until(() -> screen.findViewById(R.id.showsList) != null);
        GridView grid = screen.findViewById(R.id.showsList);
        // The first page holds 20 programmes.
        Settle.until(() -> grid.getCount() == 20);
        assertEquals("Утро на стенде", ((Program) grid.getItemAtPosition(0)).title);
        // Selecting the last loaded item, index 19, is what the test relies on to load the next
        // page. The total then grows to 24.
        grid.setSelection(19);
        Settle.until(() -> grid.getCount() == 24);
        assertEquals("Выпуск стенда 22", ((Program) grid.getItemAtPosition(23)).title);
    }

    @Test
    public void subfilterOpensItsList() throws Exception {
        MainActivity screen = MainScreenTest.openMain();
        screen.selectItem(3);
        // Drawer entry 3 shows one subfilter row, "Футбол".
        Settle.until(() -> screen.findViewById(R.id.filtersList) != null && ((ListView) screen.findViewById(R.id.filtersList)).getChildCount() == 1);
        ListView rows = screen.findViewById(R.id.filtersList);
        assertEquals("Футбол", ((TextView) rows.getChildAt(0).findViewById(R.id.filterName)).getText().toString());
        RecyclerView row = rows.getChildAt(0).findViewById(R.id.programsList);
        Settle.until(() -> row.getAdapter().getItemCount() == 2);
        // Tapping the row's label opens SubfilterActivity, and the test builds it from the
        // captured intent so its extras carry over.
        rows.getChildAt(0).findViewById(R.id.filterLabel).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubfilterActivity.class.getName(), next.getComponent().getClassName());

        SubfilterActivity sub = Robolectric.buildActivity(SubfilterActivity.class, next).setup().get();
        assertEquals("Футбол", ((TextView) sub.findViewById(R.id.title)).getText().toString());
        GridView grid = sub.findViewById(R.id.showsList);
        Settle.until(() -> grid.getCount() == 2);
        assertEquals("Ночной футбол", ((Program) grid.getItemAtPosition(1)).title);
    }

    @Test
    public void cardShowsProgrammeAndEpisodesAndAddsToFavouritesAndPlaysAnAiredOne() throws Exception {
        ProgramActivity card = card(11);
        assertEquals("Утро на стенде", ((TextView) card.findViewById(R.id.progtitle)).getText().toString());
        Settle.until(() -> card.findViewById(R.id.addToFav).isShown());
        card.findViewById(R.id.addToFav).performClick();
        // The server's programme favourites for USER must now include programme 11.
        Settle.until(() -> main.api().catalogue.programFavoritesOf(MainScreenTest.USER).containsValue(11));
        // Adding a favourite sets result code 111 on the card.
        assertEquals(111, shadowOf(card).getResultCode());

        LinearLayout episodes = card.findViewById(R.id.episodesList);
        episodes.getChildAt(1).performClick();
        // Tapping the second episode starts nothing. By the test's name, only an aired episode
        // plays.
        assertNull(shadowOf(card).getNextStartedActivity());
        episodes.getChildAt(0).performClick();
        Intent play = shadowOf(card).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), play.getComponent().getClassName());
        // The aired episode plays on channel 1 from its own schedule timestamp, with "program" as
        // the caller.
        assertEquals(1, play.getIntExtra("channel_id", 0));
        assertEquals(card.program.schedule.get(0).timestamp, play.getIntExtra("timestamp", 0));
        assertEquals("program", play.getStringExtra("caller"));
    }

    @Test
    public void adultProgrammeAsksPinAndAWrongOneDoesNotOpenIt() throws Exception {
        ProgramActivity card = card(42);
        ((LinearLayout) card.findViewById(R.id.episodesList)).getChildAt(0).performClick();
        // The tap on the adult programme's episode shows the PIN field and focuses it.
        EditText code = card.findViewById(R.id.code);
        assertTrue(code.hasFocus());
        type(code, "1111");
        // A wrong PIN opens nothing, and the correct one then opens channel 4.
        assertNull(shadowOf(card).getNextStartedActivity());
        type(code, "0000");
        assertEquals(4, shadowOf(card).getNextStartedActivity().getIntExtra("channel_id", 0));
    }

    private static void type(EditText code, String pin) {
        code.setText(pin.substring(0, 3));
        // The last digit becomes a key code offset from KEYCODE_0. For "0000" that is KEYCODE_0,
        // and for "1111" it is KEYCODE_0 + 1. This only works for a PIN of exactly four digits.
        int key = KeyEvent.KEYCODE_0 + pin.charAt(3) - '0';
        // Both key down and key up are sent, so whichever event the field's key handler watches
        // sees the finished code.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
