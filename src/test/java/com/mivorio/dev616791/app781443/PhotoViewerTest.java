/*
 * Robolectric tests run five gallery viewer activities through the same checks: opening at a
 * chosen photo, toggling captions across pages and recreation, sharing a copy through a content
 * provider, and setting a wallpaper once storage permission is granted. Each test loops over
 * VIEWERS and opens an activity with viewer(), which waits until every photo is loaded. Pages are
 * reached through the pager's adapter. Expected texts and asset paths come from the viewer's class
 * name, so resource arrays and asset folders must follow that naming pattern. setUp installs
 * LegacyMediaStore before each test, and the wallpaper test clears its recorded paths.
 */
package com.mivorio.dev616791.app781443;

import static com.mivorio.dev616791.app781443.TestSupport.WRITE_STORAGE;
import static com.mivorio.dev616791.app781443.TestSupport.asset;
import static com.mivorio.dev616791.app781443.TestSupport.chosen;
import static com.mivorio.dev616791.app781443.TestSupport.content;
import static com.mivorio.dev616791.app781443.TestSupport.contextMenu;
import static com.mivorio.dev616791.app781443.TestSupport.file;
import static com.mivorio.dev616791.app781443.TestSupport.photosShown;
import static com.mivorio.dev616791.app781443.TestSupport.pixel;
import static com.mivorio.dev616791.app781443.TestSupport.savedCopy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    /**
     * Order matters: TITLES holds each viewer's action bar title at the same index.
     */
    private static final Class<?>[] VIEWERS = {Gallery145221_Content.class, Gallery145222_Content.class, Gallery145224_Content.class, Gallery145228_Content.class, Gallery145230_Content.class};
    private static final String[] TITLES = {"Good Morning", "Good Night", "Birthdays", "Love", "Friendship"};

    private Application app;
    /**
     * Installed fresh for each test; the wallpaper test clears its paths for each viewer so that
     * the expected media URIs, ending in 1 and then 2, hold on every pass of its loop.
     */
    private LegacyMediaStore mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        mediaStore = LegacyMediaStore.install();
    }

    /**
     * An index of -1 puts no "index_position" extra, so the activity falls back to its own start
     * page. setup() takes the activity to resumed, and photosShown waits until every photo and
     * thumbnail has a drawable, so no load from one viewer runs into the next.
     */
    private static ActivityController<? extends Activity> viewer(Class<?> viewer, int index) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer);
        if (index != -1) {
            intent.putExtra("index_position", index);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(viewer.asSubclass(Activity.class), intent).setup();
        photosShown(controller.get());
        return controller;
    }

    private static PhotoViewPager pager(Activity viewer) {
        return (PhotoViewPager) viewer.findViewById(R.id.pager);
    }

    private static View page(Activity viewer, int position) {
        PhotoViewPager pager = pager(viewer);
        // Asks the adapter for the fragment at the position and returns its view, so that page's
        // title, caption and photo can be looked up even when it is not the current item.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static TextView caption(Activity viewer, int position) {
        return (TextView) page(viewer, position).findViewById(R.id.caption);
    }

    private static String[] array(Activity viewer, String name) {
        // For example, Gallery145221_Content gives Gallery145221 and the resource array
        // Gallery145221_photo_titles; an array that does not exist makes getStringArray throw and
        // fails the test.
        String gallery = viewer.getClass().getSimpleName().replace("_Content", "");
        return viewer.getResources().getStringArray(viewer.getResources().getIdentifier(gallery + "_photo_" + name, "array", viewer.getPackageName()));
    }

    private static String photoPath(Activity viewer, int position) {
        String gallery = viewer.getClass().getSimpleName().replace("_Content", "");
        // substring(7) drops "Gallery", so Gallery145221 gives the asset path
        // Gallery145221/gallery_781443_616791_145221/ followed by the file name at that position.
        return gallery + "/gallery_781443_616791_" + gallery.substring(7) + "/" + array(viewer, "files")[position];
    }

    @Test
    public void opensAtTheTappedPhotoWithItsTitleAndCaptionAndPages() throws Exception {
        for (int v = 0; v < VIEWERS.length; v++) {
            MivorioActivity viewer = (MivorioActivity) viewer(VIEWERS[v], 1).get();
            PhotoViewPager pager = pager(viewer);
            assertEquals(TITLES[v], viewer.getSupportActionBar().getTitle().toString());
            // The home-as-up bit must be clear, so no up arrow is shown.
            assertEquals(0, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            // Sixteen density-independent pixels rounded to whole pixels; at density 1.5 that is
            // 24.
            assertEquals(Math.round(16 * viewer.getResources().getDisplayMetrics().density), pager.getPageMargin());
            TypedValue background = new TypedValue();
            viewer.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
            assertEquals(Color.BLACK, background.data);

            assertEquals(array(viewer, "titles")[1], ((TextView) page(viewer, 1).findViewById(R.id.title)).getText().toString());
            assertEquals(array(viewer, "captions")[1], caption(viewer, 1).getText().toString());
            assertEquals(View.VISIBLE, caption(viewer, 1).getVisibility());
            ImageView photo = (ImageView) page(viewer, 1).findViewById(R.id.photo);
            // The pixel at (5, 5) of the shown bitmap must match the same pixel decoded from the
            // asset, which tells that photo apart from the others.
            assertEquals(pixel(photoPath(viewer, 1)), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));

            // activeView is set by hand so the test can check that a page change clears it.
            pager.activeView = photo;
            pager.setCurrentItem(2, false);
            assertNull(pager.activeView);
            assertEquals(array(viewer, "titles")[2], ((TextView) page(viewer, 2).findViewById(R.id.title)).getText().toString());

            // A second viewer opened with no index must start on the first page.
            assertEquals(0, pager(viewer(VIEWERS[v], -1).get()).getCurrentItem());
        }
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() throws Exception {
        for (Class<?> viewerClass : VIEWERS) {
            ActivityController<? extends Activity> controller = viewer(viewerClass, 0);
            Activity viewer = controller.get();
            Menu menu = new RoboMenu(viewer);
            // Calling onCreateOptionsMenu on a RoboMenu inflates the items so their ids and the
            // share icon can be checked.
            viewer.onCreateOptionsMenu(menu);
            assertNotNull(menu.findItem(R.id.captions));
            assertNotNull(menu.findItem(R.id.set_as_wallpaper));
            assertNotNull(menu.findItem(R.id.share).getIcon());

            // After the toggle, the current page hides its caption with an animation, while page
            // 1, already built off screen, hides its caption without one.
            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertEquals(View.GONE, caption(viewer, 0).getVisibility());
            assertNotNull(caption(viewer, 0).getAnimation());
            assertEquals(View.GONE, caption(viewer, 1).getVisibility());
            assertNull(caption(viewer, 1).getAnimation());
            // Page 2 is made only now, and follows.
            pager(viewer).setCurrentItem(1, false);
            assertEquals(View.GONE, caption(viewer, 2).getVisibility());

            // Recreation builds a new activity, so photosShown waits again; page 1's caption must
            // still be hidden, so the caption state outlives the old activity.
            viewer = photosShown(controller.recreate().get());
            assertEquals(View.GONE, caption(viewer, 1).getVisibility());
            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertEquals(View.VISIBLE, caption(viewer, 1).getVisibility());
            assertEquals(View.VISIBLE, caption(viewer, 2).getVisibility());
        }
    }

    @Test
    public void shareOffersACopyOfTheShownPhotoThroughTheFileProvider() throws Exception {
        for (Class<?> viewerClass : VIEWERS) {
            Activity viewer = viewer(viewerClass, 2).get();
            shadowOf(viewer).clickMenuItem(R.id.share);
            // chosen() unwraps the chooser and returns the send intent inside it.
            Intent send = chosen(viewer);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.mivorio.dev616791.app781443.provider", stream.getAuthority());
            // The bytes read back through the content resolver must equal the asset, so the shared
            // file is a full copy of the shown photo.
            assertArrayEquals(asset(photoPath(viewer, 2)), content(stream));

            Menu menu = contextMenu(viewer, page(viewer, 2).findViewById(R.id.photo));
            // A long press on the photo builds a menu headed "Photo" whose item at index 1 is
            // Share.
            assertEquals("Photo", ((com.android.internal.view.menu.ContextMenuBuilder) menu).getHeaderTitle().toString());
            assertEquals("Share", menu.getItem(1).getTitle().toString());
            viewer.onContextItemSelected(menu.getItem(1));
            assertArrayEquals(asset(photoPath(viewer, 2)), content((Uri) chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM)));
        }

        // A copy that can't be written shares nothing, from the menu or a long press.
        File files = app.getFilesDir();
        // Empties the files directory so the delete below can succeed.
        for (File copy : files.listFiles()) {
            assertTrue(copy.delete());
        }
        // Replacing the files directory with an ordinary file makes writing the copy fail.
        assertTrue(files.delete() && files.createNewFile());
        for (Class<?> viewerClass : VIEWERS) {
            Activity viewer = viewer(viewerClass, 2).get();
            shadowOf(viewer).clickMenuItem(R.id.share);
            viewer.onContextItemSelected(contextMenu(viewer, page(viewer, 2).findViewById(R.id.photo)).getItem(1));
            // Neither the menu item nor the long press may start any activity once the copy cannot
            // be written.
            assertNull(shadowOf(viewer).getNextStartedActivity());
        }
    }

    @Test
    public void wallpaperAfterTheGrantOffersACopyOfTheShownPhotoToSetAs() throws Exception {
        for (Class<?> viewerClass : VIEWERS) {
            mediaStore.paths.clear();
            // Denied again for every viewer, because each pass ends with the permission granted.
            shadowOf(app).denyPermissions(WRITE_STORAGE);
            Activity viewer = viewer(viewerClass, 1).get();
            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
            // The activity asks for storage permission with request code 2.
            assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
            // Clears the started activities so the null check below concerns only the two results.
            shadowOf(viewer).clearNextStartedActivities();
            viewer.onRequestPermissionsResult(2, new String[] {WRITE_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            // Neither a denied result nor an empty one, as from an interrupted request, starts
            // anything or writes the file.
            viewer.onRequestPermissionsResult(2, new String[0], new int[0]);
            assertNull(shadowOf(viewer).getNextStartedActivity());
            assertFalse(savedCopy("wallpaper.jpg").exists());

            shadowOf(app).grantPermissions(WRITE_STORAGE);
            // Once granted, the photo is copied to Pictures/Frases y Saludos/wallpaper.jpg and
            // handed to a chooser as ACTION_ATTACH_DATA with its media URI.
            viewer.onRequestPermissionsResult(2, new String[] {WRITE_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
            Intent setAs = chosen(viewer);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            assertEquals("content://media/external/images/media/1", setAs.getData().toString());
            assertArrayEquals(asset(photoPath(viewer, 1)), file(savedCopy("wallpaper.jpg")));

            Menu menu = contextMenu(viewer, page(viewer, 1).findViewById(R.id.photo));
            // Item 0 of the photo's context menu sets the wallpaper again; wallpaper.jpg already
            // exists, so the new copy is named wallpaper1.jpg and gets the next media URI.
            viewer.onContextItemSelected(menu.getItem(0));
            assertEquals("content://media/external/images/media/2", chosen(viewer).getData().toString());
            assertArrayEquals(asset(photoPath(viewer, 1)), file(savedCopy("wallpaper1.jpg")));
            // Both copies are deleted so that the next viewer again starts from wallpaper.jpg.
            assertTrue(savedCopy("wallpaper1.jpg").delete() && savedCopy("wallpaper.jpg").delete());
        }
    }
}
