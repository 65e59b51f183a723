/*
 * Stand-in for Vitamio's LibsChecker. No registry serves Vitamio, and its decoders are native
 * device code; this stand-in needs no native libraries, so the check passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		// Always true, and the activity goes unused; Vitamio's own check can start its setup
		// screen and answer false.
		return true;
	}
}
