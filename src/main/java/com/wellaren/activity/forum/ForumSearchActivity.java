package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A forum screen of the larger program; here a plain registered activity that the account screen
 * starts.
 */
public class ForumSearchActivity extends Activity
{
}
