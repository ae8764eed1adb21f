/*
 * Checks the plain first start: the launcher shows the splash with the version text "v1.0.0", and
 * within a limit of 15 it hands over to Registration showing only the terms step.
 */
package com.priralio.smart002v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashWithVersionThenTermsStep() {
		Phone phone = new Phone();
		Activity splash = phone.launch();
		assertTrue(splash instanceof SplashScreen);
		assertTrue(Phone.texts(splash).contains("v1.0.0"));

		Activity registration = phone.next(15);
		assertTrue(registration instanceof Registration);
		assertEquals(View.VISIBLE, registration.findViewById(R.id.llStep1).getVisibility());
		assertEquals(View.GONE, registration.findViewById(R.id.llStep2).getVisibility());
	}
}
