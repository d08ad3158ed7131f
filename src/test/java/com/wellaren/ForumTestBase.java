/*
 * Gives each Robolectric test a fresh application and a local forum server on the port of the
 * first configured module's URL. The server uses a temporary copy of the bundled forum data, so
 * edits never reach the checked-in file. Tests tweak that copy with editData and drive the UI.
 * They then use waitFor to let background tasks and main-looper posts finish, before reading the
 * screen with screen or tapping rows with clickRow.
 */
package com.wellaren;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.agribusiness.systems.R;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the forum server's stand-in on the port that the app's settings name, as the host
 * machine would have it, and lets the app's background work finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase
{
    protected ApplicationContext appContext;
    protected ForumServer        server;
    protected Path               data;

    @Before
    public void startServer() throws Exception
    {
        appContext = (ApplicationContext) RuntimeEnvironment.getApplication();
        // A new temp file per test keeps one test's edits out of the next.
        data = Files.createTempFile("forum-data", ".json");
        Files.copy(Paths.get("stubs/forum-server/forum-data.json"), data, StandardCopyOption.REPLACE_EXISTING);
        // Only the port is taken from the configured URL.
        server = new ForumServer(new URL(appContext.config.forumModules.get(0).url).getPort(), data);
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    /** Changes the forum's data, which the server reads on each call. */
    protected void editData(String from, String to) throws Exception
    {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // Fails, with the sought text as the message, when the edit would change nothing, so a
        // renamed key in the data is caught rather than silently ignored.
        assertTrue(from, text.contains(from));
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper, and time on it, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Gives up after ten seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            // Advances the main looper's clock by 100 ms to run due posts, then sleeps briefly so
            // worker threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The text that a view tree shows, a line for each visible text. */
    protected static String screen(View view)
    {
        // Hidden or gone views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE)
        {
            return "";
        }
        if (view instanceof TextView)
        {
            CharSequence text = ((TextView) view).getText();
            // Empty text views are skipped, so a blank label leaves no empty line.
            return text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                text.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Taps the row of a card that shows the label. */
    protected static void clickRow(View card, String label)
    {
        // Starts at 1, skipping child 0, which holds the card's title. Every later row must hold a
        // TextView with id row_label.
        for (int i = 1; i < ((ViewGroup) card).getChildCount(); i++)
        {
            View row = ((ViewGroup) card).getChildAt(i);
            if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label))
            {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
