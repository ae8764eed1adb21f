/*
 * The start command of the device stand-in: runs the app under Robolectric from the launcher,
 * as a user who opens it and waits, and prints each screen it reaches, with a picture of each
 * under target/screens. Run with: mvn test -Dtest=StartApp (see README).
 */
package device;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Phone phone = new Phone();
		Activity splash = phone.launch();
		phone.show(splash);
		Activity registration = phone.next(15);
		phone.show(registration);
	}
}
