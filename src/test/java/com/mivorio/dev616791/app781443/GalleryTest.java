/*
 * Drives each of the five gallery screens through Robolectric and checks the grid and the tap into
 * the viewer. It also checks sharing and every wallpaper path: the permission request, grant,
 * denial, rationale dialog, direct setting and the system picker. Helpers map a gallery class to
 * its asset folder and photo names, so expected bytes and pixels come from the same assets the
 * screen loads. A fake media store is installed before each test so that saved copies get
 * predictable content URIs.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * GALLERIES and TITLES are paired by index, and the grid test reads both with the same
     * counter.
     */
    private static final Class<?>[] GALLERIES = {Gallery145221.class, Gallery145222.class, Gallery145224.class, Gallery145228.class, Gallery145230.class};
    private static final String[] TITLES = {"Good Morning", "Good Night", "Birthdays", "Love", "Friendship"};

    private Application app;
    private LegacyMediaStore mediaStore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh provider under the media authority, whose ids count up from 1 in
        // insert order.
        mediaStore = LegacyMediaStore.install();
    }

    private static MivorioActivity open(Class<?> gallery) throws Exception {
        // Creates, starts and resumes the screen, then hands it to TestSupport.photosShown before
        // use.
        return photosShown((MivorioActivity) Robolectric.buildActivity(gallery.asSubclass(Activity.class)).setup().get());
    }

    private static String folder(Class<?> gallery) {
        String name = gallery.getSimpleName();
        // substring(7) drops the "Gallery" prefix; for example, Gallery145224 gives
        // "Gallery145224/gallery_781443_616791_145224/".
        return name + "/gallery_781443_616791_" + name.substring(7) + "/";
    }

    private static String[] photos(Activity gallery) {
        // The photo list is the string array named after the class, for example
        // Gallery145224_photo_files, looked up by name at run time.
        return gallery.getResources().getStringArray(gallery.getResources().getIdentifier(gallery.getClass().getSimpleName() + "_photo_files", "array", gallery.getPackageName()));
    }

    private static View cell(Activity gallery, int position) {
        // Returns the laid-out view at that adapter position, or null if the layout manager has
        // none there.
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getLayoutManager().findViewByPosition(position);
    }

    /** Long-presses the cell and picks the context menu's item: 0 sets the wallpaper, 1 shares. */
    private static void longPress(Activity gallery, int position, int item) {
        Menu menu = contextMenu(gallery, cell(gallery, position));
        // The item is picked by menu index, so the order of the menu matters here.
        gallery.onContextItemSelected(menu.getItem(item));
    }

    @Test
    public void gridShowsThumbnailsSpacedApartAndTapOpensTheViewerAtThatPhoto() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            MivorioActivity gallery = open(GALLERIES[g]);
            assertEquals(TITLES[g], gallery.getSupportActionBar().getTitle().toString());
            RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
            assertTrue(grid instanceof DetachingRecyclerView);
            // Each gallery is expected to hold exactly three photos, which the cell loop below
            // relies on.
            assertEquals(3, grid.getAdapter().getItemCount());
            assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);

            for (int i = 0; i < 3; i++) {
                ImageView thumbnail = (ImageView) cell(gallery, i).findViewById(R.id.thumbnail);
                assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
                Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                // The pixel at (5, 5) of each thumbnail must match the same point of its asset, so
                // cell i shows photo i of the array.
                assertEquals(pixel(folder(GALLERIES[g]) + photos(gallery)[i]), bitmap.getPixel(5, 5));
                assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
            }
            Rect offsets = new Rect();
            grid.getLayoutManager().calculateItemDecorationsForChild(cell(gallery, 1), offsets);
            // The decoration leaves half the spacing on each side, so left plus right equals 4 dp
            // in pixels; at density 1 that is 2 + 2 = 4.
            int spacing = Math.round(4 * gallery.getResources().getDisplayMetrics().density);
            assertEquals(spacing, offsets.left + offsets.right);

            cell(gallery, 1).performClick();
            Intent opened = shadowOf(gallery).getNextStartedActivity();
            // The viewer is the gallery's own class name with "_Content" appended, for example
            // Gallery145224_Content.
            assertEquals(GALLERIES[g].getName() + "_Content", opened.getComponent().getClassName());
            // The default of -1 makes a missing extra fail rather than pass.
            assertEquals(1, opened.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void longPressSharesThePhotoThroughTheAssetProvider() throws Exception {
        for (Class<?> galleryClass : GALLERIES) {
            MivorioActivity gallery = open(galleryClass);
            Menu menu = contextMenu(gallery, cell(gallery, 1));
            assertEquals(2, menu.size());
            assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
            assertEquals("Share", menu.getItem(1).getTitle().toString());

            longPress(gallery, 1, 1);
            Intent send = chosen(gallery);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            String path = folder(galleryClass) + photos(gallery)[1];
            // The shared stream is the provider URI followed by the photo's asset path, and
            // reading it back must give the asset's exact bytes.
            assertEquals("content://com.mivorio.dev616791.app781443.provider.FileAssetProvider/" + path, stream.toString());
            assertArrayEquals(asset(path), content(stream));
        }
    }

    @Test
    public void wallpaperAfterTheGrantSavesACopyUnderTheNextFreeNameAndOffersItToSetAs() throws Exception {
        for (Class<?> galleryClass : GALLERIES) {
            // Clearing the fake store restarts its ids, so each gallery's first copy maps to
            // media/1.
            mediaStore.paths.clear();
            // Access is denied at first, so the wallpaper item has to ask for storage access with
            // request code 2 before saving anything.
            shadowOf(app).denyPermissions(WRITE_STORAGE);
            MivorioActivity gallery = open(galleryClass);
            String path = folder(galleryClass) + photos(gallery)[1];

            longPress(gallery, 1, 0);
            assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
            assertFalse(savedCopy("wallpaper.jpg").exists());
            // Clears the started intents so that only those after the grant are inspected.
            shadowOf(gallery).clearNextStartedActivities();

            shadowOf(app).grantPermissions(WRITE_STORAGE);
            // The grant is delivered by hand, as the system would deliver it after the dialog.
            gallery.onRequestPermissionsResult(2, new String[] {WRITE_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
            Intent setAs = chosen(gallery);
            assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
            // The first insert into the emptied store gets id 1, and the copy is saved as
            // wallpaper.jpg.
            assertEquals("content://media/external/images/media/1", setAs.getData().toString());
            assertArrayEquals(asset(path), file(savedCopy("wallpaper.jpg")));

            // Granted already: the next copy takes the next free name.
            longPress(gallery, 1, 0);
            // wallpaper.jpg is taken now, so the copy goes to wallpaper1.jpg and gets the second
            // id.
            assertEquals("content://media/external/images/media/2", chosen(gallery).getData().toString());
            assertArrayEquals(asset(path), file(savedCopy("wallpaper1.jpg")));
            // Both copies are removed so that the next gallery again finds wallpaper.jpg free.
            assertTrue(savedCopy("wallpaper1.jpg").delete() && savedCopy("wallpaper.jpg").delete());
        }
    }

    @Test
    public void deniedOrCancelledPermissionSetsNothing() throws Exception {
        for (Class<?> galleryClass : GALLERIES) {
            MivorioActivity gallery = open(galleryClass);
            longPress(gallery, 0, 0);
            shadowOf(gallery).clearNextStartedActivities();
            // A denial, and an empty result as when the request is cancelled, must both leave
            // nothing started or saved.
            gallery.onRequestPermissionsResult(2, new String[] {WRITE_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
            gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
            assertNull(shadowOf(gallery).getNextStartedActivity());
            assertFalse(savedCopy("wallpaper.jpg").exists());
        }
    }

    @Test
    public void rationaleDialogAsksAgainOnlyOnOk() throws Exception {
        // Forces the rationale path, so the wallpaper item shows a dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_STORAGE, true);
        for (Class<?> galleryClass : GALLERIES) {
            MivorioActivity gallery = open(galleryClass);
            longPress(gallery, 0, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs the work posted to the main looper, so any request a button triggers has
            // happened before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // Cancelling the dialog must not ask for the permission.
            assertNull(shadowOf(gallery).getLastRequestedPermission());

            longPress(gallery, 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only OK asks again, with the same request code 2.
            assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
            assertEquals(WRITE_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        }
    }

    @Test
    public void withoutASetAsAppTheWallpaperIsSetDirectlyOrThroughTheSystemPicker() throws Exception {
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        // Started intents must now resolve to a known activity, and none is registered for set as,
        // so the screen has to set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        for (Class<?> galleryClass : GALLERIES) {
            MivorioActivity gallery = open(galleryClass);
            ShadowToast.reset();
            longPress(gallery, 1, 0);
            // The system wallpaper must now hold the photo at the long-pressed position 1.
            assertEquals(pixel(folder(galleryClass) + photos(gallery)[1]), shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
            // No toast yet: success is reported only when the change broadcast arrives.
            assertEquals(0, ShadowToast.shownToastCount());

            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
            // A later change made elsewhere is not reported.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
        }

        // A fake picker is registered under the wallpaper action, with the default category that
        // implicit intents need to resolve, which makes the system picker available.
        android.content.ComponentName picker = new android.content.ComponentName("com.example.picker", "com.example.picker.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        for (Class<?> galleryClass : GALLERIES) {
            MivorioActivity gallery = open(galleryClass);
            longPress(gallery, 0, 0);
            // With a picker present, the screen starts it instead of setting the wallpaper itself.
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        }
    }
}
