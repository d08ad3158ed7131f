/*
 * Parses the settings JSON into a theme and a list of forum modules kept in array order, so index
 * 0 is the module the main screen opens. The theme keys, the forumModules array and each module's
 * id and url are required. A missing one throws JSONException, which stops the app's start.
 */
package com.wellaren.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings: the theme's colours and the forum modules, each with its forum's address.
 */
public class Config
{
    public Theme            theme        = new Theme();
    public List<ModuleData> forumModules = new ArrayList<ModuleData>();

    public Config(JSONObject json) throws JSONException
    {
        JSONObject themeJson = json.getJSONObject("theme");
        theme.PrimaryBgColor = themeJson.getString("PrimaryBgColor");
        theme.ActionBarBgColor = themeJson.getString("ActionBarBgColor");

        JSONArray modules = json.getJSONArray("forumModules");
        for (int i = 0; i < modules.length(); i++)
        {
            JSONObject moduleJson = modules.getJSONObject(i);
            ModuleData data = new ModuleData();
            data.id = moduleJson.getLong("id");
            data.url = moduleJson.getString("url");
            // hideMemberList is optional and is false when absent.
            data.hideMemberList = moduleJson.optBoolean("hideMemberList");
            forumModules.add(data);
        }
    }

    public static class Theme
    {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public static class ModuleData
    {
        public long    id;
        public String  url;
        public boolean hideMemberList;
    }
}
