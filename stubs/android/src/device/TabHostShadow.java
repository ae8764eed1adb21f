/*
 * Part of the device stand-in (Robolectric host fix): replaces Robolectric's TabHost and TabSpec
 * shadows, which only record tabs, so that the real TabHost runs and starts each tab's activity
 * through the LocalActivityManager.
 */
package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
