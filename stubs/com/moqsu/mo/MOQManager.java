// Stand-in for a third-party overlay manager. No overlay of its is ever shown here, so it never
// claims the Back key and the activities handle Back themselves.
package com.moqsu.mo;

public class MOQManager {
	public static boolean inspect() {
		return false;
	}

	public static boolean onBackPress() {
		return false;
	}
}
