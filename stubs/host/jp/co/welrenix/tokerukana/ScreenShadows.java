// Robolectric shadows for the start command's report: they note the buttons and switches the app checks for a press in a frame (where they are drawn), and the textures it draws whole, and where.
package jp.co.welrenix.tokerukana;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.welrenix.core.Graphics;
import jp.co.welrenix.core.Texture;
import jp.co.welrenix.tokerukana.quote.Button;
import jp.co.welrenix.tokerukana.quote.Switch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class ScreenShadows {
	/** The buttons and switches checked for a press since Host.frames last cleared it (i.e. in the last frame). */
	static final Set<Object> checked = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	/** The textures drawn whole since Host.frames last cleared it, in the order drawn. */
	static final List<Texture> drawn = Collections.synchronizedList(new ArrayList<Texture>());

	/** Where each texture drawn whole was last drawn: the y of its top edge. */
	static final Map<Texture, Float> drawnAt = Collections.synchronizedMap(new IdentityHashMap<Texture, Float>());

	@Implements(value = Graphics.class, isInAndroidSdk = false)
	public static class ShadowGraphics {
		@RealObject Graphics real;

		@Implementation
		public void drawImage(Texture t, float x, float y, float w, float h) {
			drawn.add(t);
			drawnAt.put(t, y);
			reflector(GraphicsDirect.class, real).drawImage(t, x, y, w, h);
		}
	}

	@Implements(value = Button.class, isInAndroidSdk = false)
	public static class ShadowButton {
		@RealObject Button real;

		@Implementation
		public boolean tryPress() {
			checked.add(real);
			return reflector(ButtonDirect.class, real).tryPress();
		}
	}

	@Implements(value = Switch.class, isInAndroidSdk = false)
	public static class ShadowSwitch {
		@RealObject Switch real;

		@Implementation
		protected boolean tryPress() {
			checked.add(real);
			return reflector(SwitchDirect.class, real).tryPress();
		}
	}

	@ForType(Graphics.class)
	interface GraphicsDirect {
		@Direct
		void drawImage(Texture t, float x, float y, float w, float h);
	}

	@ForType(Button.class)
	interface ButtonDirect {
		@Direct
		boolean tryPress();
	}

	@ForType(Switch.class)
	interface SwitchDirect {
		@Direct
		boolean tryPress();
	}
}
