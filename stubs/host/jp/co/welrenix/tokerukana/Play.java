// The start command's device side: starts the game in Robolectric (its host here) and turns typed commands into input; run by ./play.
package jp.co.welrenix.tokerukana;

import com.facebook.FacebookStandIn;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ScreenShadows.ShadowButton.class, ScreenShadows.ShadowSwitch.class, ScreenShadows.ShadowGraphics.class })
public class Play {
	@Test
	public void play() throws Exception {
		String from = System.getProperty("play.commands", "-");
		BufferedReader in = new BufferedReader(from.equals("-") ? new InputStreamReader(System.in) : new FileReader(from));
		Host host = new Host().start();
		System.out.println(host.report());
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				switch (w[0] + (w.length > 1 ? " " + w[1] : "")) {
				case "server down": host.serverDown(); break;
				case "server up": host.serverUp(); break;
				case "server puzzles": host.serverDown(); host.serverUp(w[2]); break;
				case "server post": System.out.println(host.post(w[2])); break;
				case "store pay": host.storePays(); break;
				case "store answer": host.storeAnswers(); break;
				case "store own": System.out.println(host.store.putOwnedPurchase(w[2])); break;
				case "facebook user": FacebookStandIn.user = FacebookStandIn.newUser(w[2], w[3], w[4]); break;
				case "facebook friend": FacebookStandIn.friends.add(FacebookStandIn.newUser(w[2], w[3], w[4])); break;
				case "facebook fail": FacebookStandIn.nextLoginFails = true; break;
				case "facebook cancel": FacebookStandIn.nextLoginCancelled = true; break;
				case "facebook ok": FacebookStandIn.completeDialog(); break;
				case "facebook close": FacebookStandIn.cancelDialog(); break;
				case "lock screen": host.lock(); break;
				default:
					switch (w[0]) {
					case "frames": host.frames(Integer.parseInt(w[1])); break;
					case "tap": host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
					case "swipe": host.swipe(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
					case "moves": host.moves(w[1]); break;
					case "back": host.back(); break;
					case "clock": host.clock(Integer.parseInt(w[1])); break;
					case "damage": host.damage(w[1]); continue;
					case "unlock": host.unlock(); break;
					case "network": host.network(w[1].equals("up")); break;
					case "adid": AdvertisingIdClient.id = w[1]; break;
					case "quit": host.quit(); break;
					case "start": host.start(); break;
					default: System.out.println("unknown command: " + line.trim()); continue;
					}
				}
			} catch (IllegalStateException e) {
				System.out.println("  not now: " + e.getMessage());
				continue;
			}
			if (host.activity.isDestroyed()) {
				continue; // the app is closed: no frames until start
			}
			host.frames(1);
			System.out.println(host.report());
		}
	}
}
