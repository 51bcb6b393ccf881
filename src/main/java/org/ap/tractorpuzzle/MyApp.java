/*
 * Application subclass with no members of its own, so it behaves as the platform Application.
 */
package org.ap.tractorpuzzle;

import android.app.Application;

public class MyApp extends Application {

}
