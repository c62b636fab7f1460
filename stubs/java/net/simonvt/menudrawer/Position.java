// Stand-in for SimonVT's MenuDrawer library (no served version has the API the app calls), written from the app's calls.
package net.simonvt.menudrawer;

/**
 * The side of the drawer the menu comes in from.
 */
public enum Position {
    LEFT, RIGHT
}
