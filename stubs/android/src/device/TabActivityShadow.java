/*
 * Part of the device stand-in (Robolectric host fix): Robolectric's own TabActivity shadow hands
 * out a new empty TabHost. This one lets TabActivity's real getTabHost find the layout's
 * @android:id/tabhost.
 */
package device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
	@RealObject
	TabActivity realTabActivity;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, realTabActivity).getTabHost();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}
}
