/*
 * Boxed Long fields let a count be null, which a primitive long could not.
 */
package com.wellaren.model.forum;

/**
 * The forum's counts. A count that the server does not report stays null.
 */
public class ForumStatistics
{
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
