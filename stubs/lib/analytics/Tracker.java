// Stand-in for the game's third-party analytics tracker (unknown vendor): records the ids and conversions it is given.
package analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
	public volatile String advertisingId;
	public volatile String androidId;
	/** Conversion ids, in the order sent. */
	public final List<Integer> conversions = Collections.synchronizedList(new ArrayList<Integer>());

	public void setAdvertisingId(String id, boolean limitTracking) {
		advertisingId = id;
	}

	public void setAndroidId(String id) {
		androidId = id;
	}

	public void sendConversion(int id) {
		conversions.add(id);
	}
}
