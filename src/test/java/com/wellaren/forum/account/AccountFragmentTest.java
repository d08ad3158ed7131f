/*
 * Checks the account screen that MainActivity opens for module 1 against a local forum server. It
 * covers which rows the account and forum cards show for each server flag and session state, and
 * which screens and request codes their taps start. It also covers the sign-out dialog, menu icons
 * and search, theme colours, and reloads from refresh and from an activity result. Most tests edit
 * the server data or saved credentials before start().
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.agribusiness.systems.R;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountFragmentTest extends ForumTestBase
{
    /**
     * Replaced by each start(), so tests that call start() again look only at the newest activity.
     */
    private MainActivity activity;

    private void start() throws Exception
    {
        // setup() runs create, start, resume and the rest of the visible lifecycle, so the
        // fragment's load begins here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress view turning GONE marks the end of loading, whether or not sign-in
        // succeeded.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private void saveCredentials(String userName, String password)
    {
        // Module 1 is the module MainActivity opens, as every started intent's ARG_MODULE_ID
        // shows.
        ForumModule module = appContext.forumStore.getModule(1);
        appContext.credentialStore.setUserName(module, userName);
        appContext.credentialStore.setPassword(module, password);
    }

    private String card(int id)
    {
        return screen(activity.findViewById(id));
    }

    private Menu menu()
    {
        // The support action bar is a Toolbar with appcompat's action_bar id, so its menu holds
        // the fragment's items.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** Holds back every background task until the returned latch is counted down. */
    private static CountDownLatch holdTasks()
    {
        // Queues a task that blocks on the latch ahead of the app's own. Since the serial executor
        // runs one task at a time, every later AsyncTask waits until countDown.
        final CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try
            {
                latch.await();
            }
            catch (InterruptedException ex)
            {
                // The interrupt is rethrown unchecked because a Runnable cannot throw a checked
                // exception.
                throw new RuntimeException(ex);
            }
        });
        return latch;
    }

    private void assertStarted(Class<?> screen, String extra, Object value)
    {
        // Takes the oldest unread start from the application's queue, so successive calls check
        // successive taps in order.
        Intent intent = shadowOf(appContext).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        if (extra != null)
        {
            assertEquals(value, intent.getExtras().get(extra));
        }
    }

    @Test
    public void startShowsProgressThenBothCardsSignedOut() throws Exception
    {
        // Blocking tasks before the activity is built freezes it in its loading state.
        CountDownLatch latch = holdTasks();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());

        // Releasing the latch lets the load run; with no saved credentials, both cards show their
        // signed-out rows.
        latch.countDown();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("Account\nSign in\nSign up\n", card(R.id.card_account));
        assertEquals("Forum\nPeople\nStatistics\n", card(R.id.card_forum));
    }

    @Test
    public void signUpRowNeedsSignUpOn() throws Exception
    {
        // editData asserts that the data holds signUpEnabled true, so the default is checked too;
        // false must drop only the Sign up row.
        editData("\"signUpEnabled\": true", "\"signUpEnabled\": false");
        start();
        assertEquals("Account\nSign in\n", card(R.id.card_account));
    }

    @Test
    public void signsInWithSavedCredentialsAndRowsOpenTheirScreens() throws Exception
    {
        // Conversations appear only when the server enables them, so the flag is turned on to see
        // that row.
        editData("\"conversationEnabled\": false", "\"conversationEnabled\": true");
        saveCredentials("alice", "alice-pw");
        start();
        assertEquals("alice\nMessages\nConversations\nProfile\nSign out\n", card(R.id.card_account));
        // A controller on the header image shows that an image request was set up for the member.
        assertNotNull(((com.facebook.drawee.view.SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).getController());

        clickRow(activity.findViewById(R.id.card_account), "Messages");
        assertStarted(ForumMessageActivity.class, null, null);
        clickRow(activity.findViewById(R.id.card_account), "Conversations");
        assertStarted(ForumConversationActivity.class, null, null);
        clickRow(activity.findViewById(R.id.card_account), "Profile");
        // peek reads the profile intent before assertStarted takes it off the queue, so its user
        // id extra can still be checked afterwards.
        Intent profile = shadowOf(appContext).peekNextStartedActivity();
        assertStarted(ForumProfileActivity.class, "ARG_USER_NAME", "alice");
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void wrongPasswordStaysSignedOut() throws Exception
    {
        // A rejected password must leave exactly the signed-out rows, with no extra text.
        saveCredentials("alice", "wrong");
        start();
        assertEquals("Account\nSign in\nSign up\n", card(R.id.card_account));
    }

    @Test
    public void signInAndSignUpRowsStartForResult() throws Exception
    {
        start();
        // Read from the activity's shadow rather than the application's, since these starts ask
        // for a result.
        ShadowActivity shadow = shadowOf(activity);
        clickRow(activity.findViewById(R.id.card_account), "Sign in");
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        clickRow(activity.findViewById(R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOutAsksThenClearsCredentialsAndEndsTheSession() throws Exception
    {
        saveCredentials("alice", "alice-pw");
        start();
        clickRow(activity.findViewById(R.id.card_account), "Sign out");
        // The negative button cancels, so the credentials and the session must both survive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("alice", appContext.credentialStore.getUserName(appContext.forumStore.getModule(1)));
        assertTrue(appContext.forumStore.getModule(1).isSignedIn());

        clickRow(activity.findViewById(R.id.card_account), "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming signs out in the background, so the wait covers both the rebuilt card and the
        // end of its load.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> card(R.id.card_account).equals("Account\nSign in\nSign up\n")
                && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertNull(appContext.credentialStore.getUserName(appContext.forumStore.getModule(1)));
        assertNull(appContext.credentialStore.getPassword(appContext.forumStore.getModule(1)));
        // A second sign-out with the same cookie must fail, which shows the first one ended the
        // server session and did not only forget it locally.
        assertFalse("the server still had the member's session", appContext.forumStore.signOut(1));
    }

    @Test
    public void forumRowsOpenPeopleAndStatistics() throws Exception
    {
        start();
        clickRow(activity.findViewById(R.id.card_forum), "People");
        assertStarted(ForumPeopleActivity.class, null, null);
        clickRow(activity.findViewById(R.id.card_forum), "Statistics");
        assertStarted(ForumStatisticsActivity.class, null, null);
    }

    @Test
    public void peopleRowNeedsGuestListOrMemberAndAShownList() throws Exception
    {
        // Without guest member lists a guest loses People, a signed-in member gets it back, and
        // hideMemberList in the settings hides it for everyone.
        editData("\"guestMemberList\": true", "\"guestMemberList\": false");
        start();
        assertEquals("Forum\nStatistics\n", card(R.id.card_forum));

        saveCredentials("bob", "bob-pw");
        start();
        assertEquals("Forum\nPeople\nStatistics\n", card(R.id.card_forum));

        // The shared config is changed in memory, so the next start reads the new value without
        // reparsing the settings.
        appContext.config.forumModules.get(0).hideMemberList = true;
        start();
        assertEquals("Forum\nStatistics\n", card(R.id.card_forum));
    }

    @Test
    public void menuIconsContrastWithTheActionBar() throws Exception
    {
        start();
        // createdFromResId tells which drawable resource made each icon.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());

        // #FFEB3B is light, with a brightness of about 221 out of 255, so the icons must switch to
        // black.
        appContext.config.theme.ActionBarBgColor = "#FFEB3B";
        start();
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void searchShowsForGuestSearchOrAMember() throws Exception
    {
        editData("\"guestSearch\": true", "\"guestSearch\": false");
        start();
        assertFalse(menu().findItem(R.id.menu_search).isVisible());

        // The menu is made before the load ends, as on a device.
        saveCredentials("bob", "bob-pw");
        // Held tasks keep the member signed out while the menu is first built. The item must start
        // hidden and appear once sign-in ends, which needs the menu rebuilt after the load.
        CountDownLatch latch = holdTasks();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
        latch.countDown();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(menu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void refreshReloadsAndATapWhileLoadingIsIgnored() throws Exception
    {
        start();
        // An array, so the anonymous listener can change the count.
        final int[] shown = {0};
        ((ViewGroup) activity.findViewById(R.id.card_account)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(View parent, View child)
            {
                // Counts only views added at index 0, once per rebuild of the card; two refreshes
                // that each rebuilt it would give 2.
                shown[0] += ((ViewGroup) parent).indexOfChild(child) == 0 ? 1 : 0;
            }

            @Override
            public void onChildViewRemoved(View parent, View child)
            {
            }
        });
        // The credentials are saved after the first load, so only a reload can show the member.
        saveCredentials("alice", "alice-pw");
        CountDownLatch latch = holdTasks();
        // Both taps land while the first reload is held, so the second must be ignored and the
        // card rebuilt only once.
        menu().performIdentifierAction(R.id.menu_refresh, 0);
        menu().performIdentifierAction(R.id.menu_refresh, 0);
        latch.countDown();
        waitFor(() -> card(R.id.card_account).startsWith("alice")
                && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(1, shown[0]);
    }

    @Test
    public void searchSubmitOpensSearchAndCollapses() throws Exception
    {
        start();
        MenuItem search = menu().findItem(R.id.menu_search);
        // The action view must be expanded before its SearchView takes a query; passing true
        // submits it, which fires the query listener.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("wheat", true);
        assertStarted(ForumSearchActivity.class, "ARG_SEARCH_QUERY", "wheat");
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void themeDarkOnlyForExactlyDark() throws Exception
    {
        // Only the exact string DARK selects the dark colours; LIGHT and lower-case dark both get
        // the light ones.
        for (String theme : new String[] {"DARK", "LIGHT", "dark"})
        {
            appContext.config.theme.PrimaryBgColor = theme;
            start();
            boolean dark = theme.equals("DARK");
            // The cards' parent view carries the screen's background colour.
            View root = (View) activity.findViewById(R.id.card_account).getParent();
            assertEquals(activity.getResources().getColor(dark ? R.color.theme_dark_background : R.color.theme_light_background),
                    ((ColorDrawable) root.getBackground()).getColor());
            assertEquals(activity.getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title),
                    ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
        }
    }

    @Test
    public void resultForRequest111Reloads() throws Exception
    {
        start();
        saveCredentials("alice", "alice-pw");
        // Calls the fragment directly with request code 111 and result code 0, which must still
        // reload even though 0 is RESULT_CANCELED.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        // The reload picks up the credentials saved after the first load.
        waitFor(() -> card(R.id.card_account).startsWith("alice"));
    }
}
