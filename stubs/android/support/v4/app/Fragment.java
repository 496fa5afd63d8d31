/*
 * Stand-in for the old support library's android.support.v4.app.Fragment, for compiling only.
 * facebook-login 5.15.3 is built against the support library (not AndroidX) and names this class in
 * its LoginManager.logIn* overloads; javac must see it to choose the Activity overload the app
 * calls. The app itself uses AndroidX fragments and never makes one of these.
 */
package android.support.v4.app;

public class Fragment {
}
