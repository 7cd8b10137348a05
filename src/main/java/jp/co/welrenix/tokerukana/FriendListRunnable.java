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
		// lines and stats are replaced, not appended to, so each run drops the previous friend
		// list.
		GameHub.getInstance().saveState.lines = new ArrayList();
		GameHub.getInstance().saveState.stats = new HashMap();
		
		HashMap<Object, Object> pictureUrls = new HashMap<Object, Object>();
		
		while (itr.hasNext()) {
			GraphUser user = itr.next();
			HashMap<String, String> friendInfo = new HashMap<String, String>();
			friendInfo.put("fid", user.getId());
			friendInfo.put("first_name", user.getFirstName());
			friendInfo.put("last_name", user.getLastName());			
			
			GameHub.getInstance().saveState.lines.add(user.getId());
			// stats is keyed by id, so a repeated id keeps only its last entry while lines holds
			// it twice.
			GameHub.getInstance().saveState.stats.put(user.getId(), friendInfo);
			
			pictureUrls.put(user.getId(), System.getProperty("tokerukana.pictures", "https://graph.facebook.com/")+user.getId()+"/picture?width=64&height=64");
		}
	
		
		// The player's own id goes last in lines and pictureUrls but not in stats. subtitle must not be
		// null here.
		GameHub.getInstance().saveState.lines.add(GameHub.getInstance().saveState.subtitle.toString());
		pictureUrls.put(GameHub.getInstance().saveState.subtitle.toString(), System.getProperty("tokerukana.pictures", "https://graph.facebook.com/")+GameHub.getInstance().saveState.subtitle.toString()+"/picture?width=64&height=64");
	
		MyActivity.downloadPictures(GameHub.getInstance().saveState.lines, pictureUrls);
	}
	
}
