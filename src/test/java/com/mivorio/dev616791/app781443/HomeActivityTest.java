/*
 * Starts the app the way the launcher does, from the manifest's launch intent. It then checks and
 * prints the home screen's title and the gallery titles it lists. Finally it taps an entry and
 * opens the started gallery to check its title and that up leads home.
 */
package com.mivorio.dev616791.app781443;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Starts the app from its launcher entry and prints what the home screen shows. */
    @Test
    public void launcherListsTheGalleriesAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loads the activity class named in the launch intent, so the test follows whatever the
        // manifest marks as the launcher.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // HomeActivity sets its ListView as the whole content, so the list is the first child of
        // the content frame.
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);

        CharSequence title = ((AppCompatActivity) home).getSupportActionBar().getTitle();
        System.out.println(title);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
            // Each title is followed by a bar, so the expected string ends with one too.
            names.append(list.getItemAtPosition(i)).append('|');
        }
        assertEquals("Photo Galleries", title.toString());
        assertEquals("Good Morning|Good Night|Birthdays|Love|Friendship|", names.toString());

        // Position 3 is the fourth title, Love, which maps to Gallery145228.
        list.performItemClick(null, 3, 3);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Gallery145228.class.getName(), opened.getComponent().getClassName());
        // The gallery is built with the very intent that home started.
        Gallery145228 gallery = TestSupport.photosShown(Robolectric.buildActivity(Gallery145228.class, opened).setup().get());
        assertEquals("Love", gallery.getSupportActionBar().getTitle().toString());
        // Up leads back home.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(HomeActivity.class.getName(), gallery.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
