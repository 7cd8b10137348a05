package jp.co.welrenix.tokerukana;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class FriendListRunnable implements Runnable {
	final FriendListCallback callback;
	private final List users;
	
	FriendListRunnable(FriendListCallback callback, List users) {
		this.callback = callback;
		this.users = users;
	}
	
	@Override
	public void run() {
		Iterator<GraphUser> itr = this.users.iterator();
		// friendIds and friendNames are replaced, not appended to, so each run drops the previous friend
		// list.
		GameHub.getInstance().saveState.friendIds = new ArrayList();
		GameHub.getInstance().saveState.friendNames = new HashMap();
		
		HashMap<Object, Object> pictureUrls = new HashMap<Object, Object>();
		
		while (itr.hasNext()) {
			GraphUser user = itr.next();
			HashMap<String, String> friendInfo = new HashMap<String, String>();
			friendInfo.put("fid", user.getId());
			friendInfo.put("first_name", user.getFirstName());
			friendInfo.put("last_name", user.getLastName());			
			
			GameHub.getInstance().saveState.friendIds.add(user.getId());
			// friendNames is keyed by id, so a repeated id keeps only its last entry while friendIds holds
			// it twice.
			GameHub.getInstance().saveState.friendNames.put(user.getId(), friendInfo);
			
			pictureUrls.put(user.getId(), System.getProperty("tokerukana.pictures", "https://graph.facebook.com/")+user.getId()+"/picture?width=64&height=64");
		}
	
		
		// The player's own id goes last in friendIds and pictureUrls but not in friendNames. facebookId must not be
		// null here.
		GameHub.getInstance().saveState.friendIds.add(GameHub.getInstance().saveState.facebookId.toString());
		pictureUrls.put(GameHub.getInstance().saveState.facebookId.toString(), System.getProperty("tokerukana.pictures", "https://graph.facebook.com/")+GameHub.getInstance().saveState.facebookId.toString()+"/picture?width=64&height=64");
	
		MyActivity.downloadPictures(GameHub.getInstance().saveState.friendIds, pictureUrls);
	}
	
}
