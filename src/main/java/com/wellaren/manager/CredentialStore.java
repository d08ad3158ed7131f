/*
 * Saves each module's user name and password in a private preferences file, keyed by module id, so
 * module 1 uses userName_1 and password_1. Reads return null when nothing is saved.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The user name and password saved for each forum module. Setting null clears them.
 */
public class CredentialStore
{
    private final SharedPreferences preferences;

    public CredentialStore(Context context)
    {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModule module)
    {
        return preferences.getString("userName_" + module.moduleId, null);
    }

    public String getPassword(ForumModule module)
    {
        return preferences.getString("password_" + module.moduleId, null);
    }

    public void setUserName(ForumModule module, String userName)
    {
        // apply() writes to disk in the background, but later reads in the same process see the
        // new value at once.
        preferences.edit().putString("userName_" + module.moduleId, userName).apply();
    }

    public void setPassword(ForumModule module, String password)
    {
        preferences.edit().putString("password_" + module.moduleId, password).apply();
    }
}
