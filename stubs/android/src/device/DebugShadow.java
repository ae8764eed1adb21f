/*
 * Part of the device stand-in: the memory the phone reports. Robolectric answers
 * Debug.getNativeHeapAllocatedSize() with the JVM's heap in use, hundreds of MB for the whole
 * test run, where a phone answers what its native heap holds for the app, a few MB for this one;
 * this phone answers nativeHeap (tests may change it; reset after each test).
 */
package device;

import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDebug;

@Implements(Debug.class)
public class DebugShadow extends ShadowDebug {
	public static final long NATIVE_HEAP = 8L * 1024 * 1024;
	public static long nativeHeap = NATIVE_HEAP;

	@Resetter
	public static void reset() {
		ShadowDebug.reset();
		nativeHeap = NATIVE_HEAP;
	}

	@Implementation
	protected static long getNativeHeapAllocatedSize() {
		return nativeHeap;
	}
}
