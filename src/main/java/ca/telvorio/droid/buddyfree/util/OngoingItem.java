package ca.telvorio.droid.buddyfree.util;

/**
 * OngoingItem - an ongoing activity with its due time and silence setting
 */

public class OngoingItem {
    public int myId;
    public String myAuid;
    public String myUname;
    public String myDesc;
    public long myDue;
    public int mySilence;

    /**
     * Each argument is stored as given; nothing here checks for null strings or a past due time.
     */
    public OngoingItem(int myid, String auid, String uname, String desc, long duetime, int silence) {
        myId = myid;
        myAuid = auid;
        myUname = uname;
        myDesc = desc;
        myDue = duetime;
        mySilence = silence;
    }
}
