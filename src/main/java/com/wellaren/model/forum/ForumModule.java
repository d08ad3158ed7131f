/*
 * Holds one module's state, shared by id through ForumStore.getModule: the settings entry, the
 * forum's served config and the signed-in user. Each feature check reads off whatever is attached
 * and is false until its part is loaded, so a module with no forum config reports search,
 * messaging and conversations off.
 */
package com.wellaren.model.forum;

import com.wellaren.model.Config;

/**
 * One forum module: its settings, the forum's config as served (flags are "1" or "0") and the
 * signed-in member, null when signed out.
 */
public class ForumModule
{
    public final long         moduleId;
    public Config.ModuleData  moduleData;
    public ForumConfig        forumConfig;
    public User               user;

    public ForumModule(long moduleId)
    {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn()
    {
        return user != null;
    }

    public boolean isGuestSearchEnabled()
    {
        // Only the exact string "1" enables a flag; "true" or null does not.
        return forumConfig != null && "1".equals(forumConfig.guestSearch);
    }

    public boolean isMessagingEnabled()
    {
        return forumConfig != null && "1".equals(forumConfig.messagingEnabled);
    }

    public boolean isConversationEnabled()
    {
        return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
    }

    public boolean isMemberListHidden()
    {
        return moduleData != null && moduleData.hideMemberList;
    }

    public static class ForumConfig
    {
        public String signUpEnabled;
        public String guestMemberList;
        public String guestSearch;
        public String messagingEnabled;
        public String conversationEnabled;
    }

    public static class User
    {
        public long   userId;
        public String userName;
        public String avatarUrl;
    }
}
