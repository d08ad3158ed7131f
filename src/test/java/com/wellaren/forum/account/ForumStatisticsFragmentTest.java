/*
 * Runs the statistics screen under Robolectric against edited forum data and checks the text of
 * its statistics card, the empty view after a failed load, the shortening of long values,
 * reloading and the background colour. Each test edits the data before calling start(), which
 * opens the activity for module 1 and blocks until the progress view is gone, so the assertions
 * see the finished load. Only the reload test edits the data after start(), and it then triggers
 * the new load itself.
 */
package com.wellaren.forum.account;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.agribusiness.systems.R;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.StatisticRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ForumStatisticsFragmentTest extends ForumTestBase
{
    private ForumStatisticsActivity activity;

    private void start() throws Exception
    {
        Intent intent = new Intent(appContext, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // Waiting on the progress view rather than on the card text lets this helper serve failed
        // loads as well as successful ones.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private String stats()
    {
        return screen(activity.findViewById(R.id.card_statistics_stats));
    }

    private void addMember(int id) throws Exception
    {
        // Puts a new member in front of the entry that begins with id 3, so this relies on that
        // exact text being in the data. Each call raises the expected member count by one.
        editData("{ \"id\": 3,", "{ \"id\": " + id + ", \"name\": \"m" + id + "\", \"password\": \"p\" }, { \"id\": 3,");
    }

    @Test
    public void showsTheServersCountsInOrderWithDigitsGrouped() throws Exception
    {
        String post = "{ \"member\": 2, \"text\": \"Hi alice\" }";
        // 1232 copies of the post push the post count past a thousand, so the expected 1,234
        // checks the digit grouping as well as the order of the rows.
        editData(post, String.join(", ", Collections.nCopies(1232, post)));
        start();
        assertEquals("Statistics\nThreads\n2\nPosts\n1,234\nMembers\n3\nActive members\n2\nOnline\n1\nGuests online\n1\n", stats());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void countsThatTheServerLeavesOutGetNoRow() throws Exception
    {
        // With the threads key renamed, the answer has no thread, post or active-member counts,
        // and the expected text shows that those rows are dropped rather than shown as zero.
        editData("\"threads\"", "\"topics\"");
        start();
        assertEquals("Statistics\nMembers\n3\nOnline\n1\nGuests online\n1\n", stats());
    }

    @Test
    public void failedLoadShowsTheEmptyViewAndTheServersMessage() throws Exception
    {
        // Without the data file the load fails, so the empty view takes the card's place and the
        // toast carries the error text, which begins with Forum error.
        Files.delete(data);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("Forum error"));
    }

    @Test
    public void valueOver20CharactersIsCutAndTapToastsItWhole() throws Exception
    {
        start();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The card is built by hand so that its rows can hold values that the loaded data would
        // not give.
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(appContext);
        card.items = new ArrayList<StatisticRow>();
        for (String value : new String[] {"123456789012345678901", "12345678901234567890"})
        {
            StatisticRow row = new StatisticRow();
            row.label = "L" + value.length();
            row.value = value;
            card.items.add(row);
        }
        // w() must run before the card goes to the view, because the view reads the header and the
        // row list that w() fills in, and both are null until then.
        card.w();
        ((CardViewNative) activity.findViewById(R.id.card_statistics_stats)).a(card);
        // The 21-character value shows as its first 19 characters plus three dots, 22 characters
        // in all, while the 20-character value is shown whole, so 20 is the longest value left
        // uncut.
        assertEquals("Statistics\nL21\n1234567890123456789...\nL20\n12345678901234567890\n", stats());

        // Tapping the shortened row must toast the full value, not the cut text.
        clickRow(activity.findViewById(R.id.card_statistics_stats), "L21");
        assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111Reload() throws Exception
    {
        start();
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(bar.getMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        addMember(4);
        // The refresh item must start a fresh load that picks up the member added after start().
        bar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        waitFor(() -> stats().contains("Members\n4\n"));

        addMember(5);
        // Request code 111 must also reload, even with result code 0 and no data.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        waitFor(() -> stats().contains("Members\n5\n"));
    }

    @Test
    public void lightThemeForAnythingButDark() throws Exception
    {
        // Any value other than dark, here LIGHT, must give the screen's root the light background
        // colour.
        appContext.config.theme.PrimaryBgColor = "LIGHT";
        start();
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.empty).getParent();
        assertEquals(activity.getResources().getColor(R.color.theme_light_background), ((ColorDrawable) root.getBackground()).getColor());
    }
}
