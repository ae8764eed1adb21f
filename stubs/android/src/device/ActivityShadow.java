/*
 * Part of the device stand-in (Robolectric host fix): Robolectric's own Activity shadow answers
 * getCurrentFocus with a view a test has to set, null otherwise. This one answers, as a phone
 * does, with the view that has the focus in the activity's window (a view set by a test still
 * wins).
 */
package device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {
	@RealObject
	Activity realActivity;

	@Implementation
	@Override
	protected View getCurrentFocus() {
		View set = super.getCurrentFocus();
		return set != null ? set : reflector(ActivityReflector.class, realActivity).getCurrentFocus();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		View getCurrentFocus();
	}
}
