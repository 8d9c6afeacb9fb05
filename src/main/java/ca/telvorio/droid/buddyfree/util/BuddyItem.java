/*
 * Plain record of one buddy: row id, phone, name and an int verified flag.
 */
package ca.telvorio.droid.buddyfree.util;

/**
 * BuddyItem
 */

public class BuddyItem {
    public long id;
    public String buddyPhone;
    public String buddyName;
    public int verified;
}
