/*
 * Part of the device stand-in (Robolectric host fix): the real LocalActivityManager needs an
 * ActivityThread that Robolectric lacks. This one builds each embedded activity with Robolectric
 * and hands its Window to the TabHost, which then shows its decor view in the tab content; the
 * host's pause, stop, resume and destroy reach the embedded activities.
 */
package device;

import static device.Phone.DESTROYED;
import static device.Phone.PAUSED;
import static device.Phone.RESUMED;
import static device.Phone.STOPPED;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
	private final Map<String, Integer> states = new LinkedHashMap<>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller != null && controller.get().getIntent().filterEquals(intent)) {
			currentId = id;
			moveTo(id, RESUMED);
			return controller.get().getWindow();
		}
		destroyActivity(id, true);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		started.put(id, controller);
		states.put(id, RESUMED);
		currentId = id;
		return controller.get().getWindow();
	}

	private void moveTo(String id, int state) {
		Phone.move(started.get(id), states.get(id), state);
		states.put(id, state);
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		if (!started.containsKey(id)) {
			return null;
		}
		moveTo(id, DESTROYED);
		ActivityController<? extends Activity> controller = started.remove(id);
		states.remove(id);
		if (id.equals(currentId)) {
			currentId = null;
		}
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : started.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected void removeAllActivities() {
		for (String id : new ArrayList<>(started.keySet())) {
			destroyActivity(id, true);
		}
	}

	/**
	 * An empty body: the saved state passed in is ignored, where the real LocalActivityManager
	 * restores its embedded activities from it.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	/**
	 * Always null here; the real LocalActivityManager collects the embedded activities' saved
	 * states into a Bundle.
	 */
	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		if (currentId != null) {
			moveTo(currentId, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		for (String id : started.keySet()) {
			moveTo(id, Math.min(states.get(id), PAUSED));
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (String id : started.keySet()) {
			moveTo(id, STOPPED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		removeAllActivities();
	}
}
