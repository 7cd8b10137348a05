// Robolectric shadows for the start command's report: they note the buttons and switches the app checks for a touch in a frame.
package jp.co.welrenix.tokerukana;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import jp.co.welrenix.tokerukana.quote.Button;
import jp.co.welrenix.tokerukana.quote.Switch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class TouchShadows {
	/** The buttons and switches checked for a touch since Host.frames last cleared it (i.e. in the last frame). */
	static final Set<Object> checked = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	@Implements(value = Button.class, isInAndroidSdk = false)
	public static class ShadowButton {
		@RealObject Button real;

		@Implementation
		public boolean tryPress() {
			checked.add(real);
			return reflector(ButtonDirect.class, real).tryPress();
		}

		@Implementation
		public boolean tryRelease() {
			checked.add(real);
			return reflector(ButtonDirect.class, real).tryRelease();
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

		@Implementation
		protected boolean tryRelease() {
			checked.add(real);
			return reflector(SwitchDirect.class, real).tryRelease();
		}
	}

	@ForType(Button.class)
	interface ButtonDirect {
		@Direct
		boolean tryPress();

		@Direct
		boolean tryRelease();
	}

	@ForType(Switch.class)
	interface SwitchDirect {
		@Direct
		boolean tryPress();

		@Direct
		boolean tryRelease();
	}
}
