/*
 * Hosts the statistics fragment for one forum module, colouring the action bar from the theme as
 * the main screen does, and passes on the module id that the starting intent carries.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Shows the statistics screen of the module given as ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));

        if (savedInstanceState == null)
        {
            Bundle args = new Bundle();
            // A missing extra becomes module 0. The fragment is added only on a fresh start, so a
            // restored one is not doubled.
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
