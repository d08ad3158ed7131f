// Stand-in for the forum's server, on the JDK's own HTTP server, for tests and the start only.
// Every answer is computed from the data file (read on each call) and from the open sessions.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class ForumServer
{
    private final HttpServer      server;
    private final Path            dataFile;
    /** Session id to the signed-in member's id, null for a guest. */
    private final Map<String, Long> sessions = new HashMap<String, Long>();

    public ForumServer(int port, Path dataFile) throws IOException
    {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        JSONObject answer = new JSONObject();
        try
        {
            String session = session(exchange);
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            switch (exchange.getRequestURI().getPath())
            {
                case "/config":
                    JSONObject config = data.getJSONObject("config");
                    for (Iterator<String> keys = config.keys(); keys.hasNext();)
                    {
                        String key = keys.next();
                        answer.put(key, config.getBoolean(key) ? "1" : "0");
                    }
                    break;
                case "/signin":
                    Map<String, String> form = form(exchange);
                    JSONObject member = null;
                    JSONArray members = data.getJSONArray("members");
                    for (int i = 0; i < members.length(); i++)
                    {
                        JSONObject candidate = members.getJSONObject(i);
                        if (candidate.getString("name").equals(form.get("userName"))
                                && candidate.getString("password").equals(form.get("password")))
                        {
                            member = candidate;
                        }
                    }
                    if (member == null)
                    {
                        status = 401;
                        answer.put("message", "Wrong user name or password");
                    }
                    else
                    {
                        sessions.put(session, member.getLong("id"));
                        answer.put("userId", member.getLong("id"));
                        answer.put("userName", member.getString("name"));
                        answer.put("avatarUrl", member.optString("avatar"));
                    }
                    break;
                case "/signout":
                    if (sessions.get(session) == null)
                    {
                        status = 401;
                        answer.put("message", "Not signed in");
                    }
                    else
                    {
                        sessions.remove(session);
                    }
                    break;
                case "/statistics":
                    statistics(data, answer);
                    break;
                default:
                    status = 404;
                    answer.put("message", "No such call");
            }
        }
        catch (Exception ex)
        {
            status = 500;
            answer = new JSONObject();
            try
            {
                answer.put("message", "Forum error: " + ex);
            }
            catch (Exception ignored)
            {
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Counts what the data holds; a count that the data cannot give is left out. */
    private void statistics(JSONObject data, JSONObject answer) throws Exception
    {
        JSONArray members = data.optJSONArray("members");
        JSONArray threads = data.optJSONArray("threads");
        if (members != null)
        {
            answer.put("totalMembers", members.length());
        }
        if (threads != null)
        {
            Set<Long> posters = new HashSet<Long>();
            int posts = 0;
            for (int i = 0; i < threads.length(); i++)
            {
                JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
                posts += threadPosts.length();
                for (int j = 0; j < threadPosts.length(); j++)
                {
                    posters.add(threadPosts.getJSONObject(j).getLong("member"));
                }
            }
            answer.put("totalThreads", threads.length());
            answer.put("totalPosts", posts);
            if (members != null)
            {
                int active = 0;
                for (int i = 0; i < members.length(); i++)
                {
                    active += posters.contains(members.getJSONObject(i).getLong("id")) ? 1 : 0;
                }
                answer.put("activeMembers", active);
            }
        }
        answer.put("totalOnline", sessions.size());
        int guests = 0;
        for (Long memberId : sessions.values())
        {
            guests += memberId == null ? 1 : 0;
        }
        answer.put("guestOnline", guests);
    }

    /** The caller's session from its cookie, or a new guest session handed out in a cookie. */
    private String session(HttpExchange exchange)
    {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.startsWith("SID=") && sessions.containsKey(cookie.substring(4)))
        {
            return cookie.substring(4);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, null);
        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
        return session;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException
    {
        Map<String, String> fields = new HashMap<String, String>();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&"))
        {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2)
            {
                fields.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return fields;
    }
}
