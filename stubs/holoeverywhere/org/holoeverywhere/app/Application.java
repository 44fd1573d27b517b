/*
 * Stand-in for the HoloEverywhere library, which no package registry serves: only the members
 * that this app calls, handing on to the framework's own classes.
 */
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
