/*
 * Builds the shared state once per process, before any screen starts. It parses the bundled
 * settings JSON into a Config, starts Fresco, then makes the forum client from that config along
 * with the credential store. Screens reach these public fields by casting the application context.
 */
package com.wellaren.context;

import android.app.Application;

import com.agribusiness.systems.R;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumStore;
import com.wellaren.model.Config;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The application: reads the app's settings (res/raw/settings.json) at start and holds the
 * config, the forum client and the saved credentials that every screen shares.
 */
public class ApplicationContext extends Application
{
    public Config          config;
    public ForumStore      forumStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // The \A delimiter makes the Scanner return the whole resource as one token.
            String settings = new Scanner(getResources().openRawResource(R.raw.settings), "UTF-8").useDelimiter("\\A").next();
            config = new Config(new JSONObject(settings));
        }
        catch (JSONException ex)
        {
            // Malformed settings stop start-up, since every screen needs the config.
            throw new IllegalStateException("Bad settings", ex);
        }

        Fresco.initialize(this);
        forumStore = new ForumStore(config);
        credentialStore = new CredentialStore(this);
    }
}
