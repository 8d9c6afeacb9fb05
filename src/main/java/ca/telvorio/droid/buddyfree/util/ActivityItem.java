package ca.telvorio.droid.buddyfree.util;

/**
 * ActivityItem - User story start to user story end
 */

public class ActivityItem {
    /**
     * A plain holder for a row id and its name; nothing here checks either value.
     */
    public long id;
    public String activityName;
}
