/*
 * Builds the main activity through its full lifecycle and waits until the progress view is gone.
 * It then prints the action bar title and the visible text of the account and forum cards between
 * marker lines.
 */
package com.wellaren;

import android.view.View;

import com.agribusiness.systems.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: `mvn test -Dtest=StartApp`. Launches MainActivity as Android would, against the
 * forum server's stand-in, and prints what the screen shows once loaded.
 */
public class StartApp extends ForumTestBase
{
    @Test
    public void start() throws Exception
    {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading runs as a background task, and the progress view hides only when it ends.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);

        System.out.println("==== " + activity.getSupportActionBar().getTitle() + " ====");
        System.out.print(screen(activity.findViewById(R.id.card_account)));
        System.out.println("----");
        System.out.print(screen(activity.findViewById(R.id.card_forum)));
        System.out.println("====");
    }
}
