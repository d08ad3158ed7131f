/*
 * Opens the app on the account screen of the first forum module named in the settings, with the
 * action bar coloured by the theme. A fresh start adds that screen. After recreation the fragment
 * manager restores it, and refreshNavigation swaps in a new one when the session changes.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.AccountFragment;

/**
 * The launcher: shows the account screen of the forum module that the settings name first.
 */
public class MainActivity extends AppCompatActivity
{
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));

        // Throws when the settings list no modules. The module's settings must be attached before
        // any forum call, since each request's address starts with them.
        moduleId = appContext.config.forumModules.get(0).id;
        appContext.forumStore.loadModuleData(moduleId);
        if (savedInstanceState == null)
        {
            refreshNavigation();
        }
    }

    /**
     * Rebuilds the account screen, and with it the menu, from the current session.
     */
    public void refreshNavigation()
    {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
