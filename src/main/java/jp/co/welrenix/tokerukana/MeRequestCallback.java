/*
 * Handles the Facebook /me reply. On success it stores the user's ID and names in the save state
 * and saves the game. It then builds a one-entry key list and a key-to-URL map for that ID's 64x64
 * profile picture and starts the download.
 */
package jp.co.welrenix.tokerukana;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MeRequestCallback implements Request.GraphUserCallback {

	final MeRequestRunner parent;

	MeRequestCallback(MeRequestRunner p) {
		parent = p;
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		if (response.getError() == null)
		{
			GameHub.getInstance().saveState.facebookId = user.getId();
			GameHub.getInstance().saveState.firstName = user.getFirstName();
			GameHub.getInstance().saveState.lastName = user.getLastName();
			GameHub.getInstance().saveGame();
		}
		List userIds = new ArrayList();
		final String baseurl = System.getProperty("tokerukana.pictures", "https://graph.facebook.com/");
		final String suffix = "/picture?width=64&height=64";
		// Runs even when the request failed, using whatever ID the save state already holds; for
		// ID 123 the URL is the base plus 123/picture?width=64&height=64.
		userIds.add(GameHub.getInstance().saveState.facebookId);
		Map fileUrls = new HashMap();
		fileUrls.put(GameHub.getInstance().saveState.facebookId, baseurl + GameHub.getInstance().saveState.facebookId + suffix);
		MyActivity.downloadPictures(userIds, fileUrls);
	}
}
