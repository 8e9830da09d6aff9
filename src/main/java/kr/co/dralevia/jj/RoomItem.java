package kr.co.dralevia.jj;

public class RoomItem {
    public int idx = 0;			//number
    public String title = "";	// title
    public String user = "user...";	//name
    public int isLock = 0;		//lock
    public int usercount = 0;	//count
    /**
     * A room holds at most four users, matching RoomActivity's four slots.
     */
    public int maxuser = 4;			//max users
};
