/*
 * Sends each module's requests to its configured base address plus a path, with an optional
 * URL-encoded form, and parses the JSON reply. It keeps the name=value part of any Set-Cookie
 * header as that module's session cookie for later calls. Parsed results land on the shared
 * ForumModule from getModule. loadModuleData must run for a module first, since call builds its
 * address from the attached settings.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.model.Config;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum client. Speaks JSON over HTTP to each module's forum and keeps the session cookie
 * that the forum hands out, so that a sign-out ends the session that the sign-in opened.
 */
public class ForumStore
{
    /**
     * One credential pair for signIn, shared by all modules and set through setCredentials.
     */
    public String                  userName;
    public String                  password;

    private final Config           config;
    private final Map<Long, ForumModule> modules        = new HashMap<Long, ForumModule>();
    private final Map<Long, String> sessionCookies = new HashMap<Long, String>();

    public ForumStore(Config config)
    {
        this.config = config;
    }

    /**
     * Returns the same ForumModule for an id on every call, making it on first use. It is
     * synchronized so two threads cannot create two objects for one id.
     */
    public synchronized ForumModule getModule(long moduleId)
    {
        ForumModule module = modules.get(moduleId);
        if (module == null)
        {
            module = new ForumModule(moduleId);
            modules.put(moduleId, module);
        }
        return module;
    }

    public void loadModuleData(long moduleId)
    {
        // Scans every configured module. If two share the id, the last one wins; if none match,
        // moduleData is left as it was.
        for (Config.ModuleData data : config.forumModules)
        {
            if (data.id == moduleId)
            {
                getModule(moduleId).moduleData = data;
            }
        }
    }

    public boolean hasCredentials()
    {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
    }

    public void setCredentials(String userName, String password)
    {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException
    {
        Response response = call(moduleId, "GET", "config", null);
        // Any status other than 200 is an error carrying the server's message, or an empty message
        // when the body has none.
        if (response.status != HttpURLConnection.HTTP_OK)
        {
            throw new IOException(response.body.optString("message"));
        }
        ForumModule.ForumConfig forumConfig = new ForumModule.ForumConfig();
        // Flags stay strings as served, and ForumModule treats only "1" as on. Missing keys become
        // null, which reads as off.
        forumConfig.signUpEnabled = response.body.optString("signUpEnabled", null);
        forumConfig.guestMemberList = response.body.optString("guestMemberList", null);
        forumConfig.guestSearch = response.body.optString("guestSearch", null);
        forumConfig.messagingEnabled = response.body.optString("messagingEnabled", null);
        forumConfig.conversationEnabled = response.body.optString("conversationEnabled", null);
        getModule(moduleId).forumConfig = forumConfig;
    }

    /**
     * Signs in with the held credentials and sets the module's user when the forum accepts them.
     * Without credentials the forum is not asked.
     */
    public boolean signIn(long moduleId) throws IOException, JSONException
    {
        if (!hasCredentials())
        {
            return false;
        }
        // Both values are URL-encoded, so a password such as a&b=c goes out as a%26b%3Dc and
        // cannot split the form.
        Response response = call(moduleId, "POST", "signin", "userName=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        if (response.status != HttpURLConnection.HTTP_OK)
        {
            return false;
        }
        ForumModule.User user = new ForumModule.User();
        // userId is required: a 200 reply without it throws JSONException, while userName and
        // avatarUrl fall back to null. A failed sign-in leaves any earlier user on the module
        // untouched.
        user.userId = response.body.getLong("userId");
        user.userName = response.body.optString("userName", null);
        user.avatarUrl = response.body.optString("avatarUrl", null);
        getModule(moduleId).user = user;
        return true;
    }

    /**
     * Ends the session on the forum. Returns true when the forum ended a member's session.
     */
    public boolean signOut(long moduleId)
    {
        try
        {
            // Sends an empty form, so this is a POST with a body. Any exception, such as no
            // network, is logged and reported as false.
            return call(moduleId, "POST", "signout", "").status == HttpURLConnection.HTTP_OK;
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException
    {
        Response response = call(moduleId, "GET", "statistics", null);
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        result.success = response.status == HttpURLConnection.HTTP_OK;
        // The message is read whatever the status, so a failed result can carry the server's
        // explanation.
        result.message = response.body.optString("message", null);
        if (result.success)
        {
            ForumStatistics statistics = new ForumStatistics();
            // Each count is null when the server leaves its key out, so a screen can tell unknown
            // from zero.
            statistics.totalThreads = count(response.body, "totalThreads");
            statistics.totalPosts = count(response.body, "totalPosts");
            statistics.totalMembers = count(response.body, "totalMembers");
            statistics.activeMembers = count(response.body, "activeMembers");
            statistics.totalOnline = count(response.body, "totalOnline");
            statistics.guestOnline = count(response.body, "guestOnline");
            result.data = statistics;
        }
        return result;
    }

    private static Long count(JSONObject json, String name) throws JSONException
    {
        // has() is checked first because getLong throws on a missing key.
        return json.has(name) ? Long.valueOf(json.getLong(name)) : null;
    }

    private Response call(long moduleId, String method, String path, String form) throws IOException, JSONException
    {
        // The base is joined to the path with no separator: a base ending in api/ and the path
        // config give ...api/config, so the base must end with a slash.
        URL url = new URL(getModule(moduleId).moduleData.url + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try
        {
            connection.setRequestMethod(method);
            // The module's stored cookie goes out with every request, which ties sign-in, later
            // calls and sign-out to one server session.
            String cookie = sessionCookies.get(moduleId);
            if (cookie != null)
            {
                connection.setRequestProperty("Cookie", cookie);
            }
            // Null means no body. An empty string still opens the output stream and sends a
            // zero-length form, as signOut does.
            if (form != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }

            Response response = new Response();
            response.status = connection.getResponseCode();
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null)
            {
                // Only the part before the first semicolon is kept, so attributes such as Path are
                // dropped. A new cookie replaces the old one for that module.
                sessionCookies.put(moduleId, setCookie.split(";")[0]);
            }
            // getInputStream throws on 4xx and 5xx codes, so those bodies are read from the error
            // stream. Either body must be a JSON object.
            InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.body = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            return response;
        }
        finally
        {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }

    private static class Response
    {
        int        status;
        JSONObject body;
    }

    /**
     * Outcome of getStatistics for the caller: success is true only for HTTP 200, data is set only
     * then, and message holds the server's text or null.
     */
    public static class ServiceResult<T>
    {
        public boolean success;
        public T       data;
        public String  message;
    }
}
