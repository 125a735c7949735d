/*
 * Shows the photos bundled in the app's assets as a swipeable pager, and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Three parallel string-array resources
 * list the files, titles and captions. The pager adapter builds one PhotoViewerFragment per
 * position and keeps weak references to them, so that caption changes made through the menu or
 * page-change callbacks can reach fragments that already exist. A wallpaper request first passes
 * the storage permission check, then either streams the asset to WallpaperManager or copies it
 * into the public Pictures folder and offers an "attach data" chooser. A receiver registered in
 * onCreate turns the wallpaperPending flag into a success toast.
 */
package com.mivorio.dev616791.app781443;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev616791.app781443.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery145230_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this screen and only consulted by isParentReachable.
     */
    private static MivorioActivity.ParentReachabilityChecker reachabilityChecker = new MivorioActivity.ParentReachabilityChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastPosition = -1;
    /**
     * Decides whether the captions menu item is offered; it is also the starting caption state
     * when nothing was saved.
     */
    private boolean captionsEnabled = true;
    /**
     * Current caption visibility, saved under the "CaptionState" key and handed to each fragment
     * getItem creates.
     */
    private boolean captionState;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean restoreIndex = true;
    private boolean shareEnabled = true;
    /**
     * Set just before a direct WallpaperManager write so that the following WALLPAPER_CHANGED
     * broadcast shows a success toast; it is cleared on failure or once that toast is shown.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Fixed at construction; gates the wallpaper menu entries and every wallpaper path in
     * setAsWallpaper.
     */
    private boolean wallpaperSupported = !DeviceSupport.isWallpaperUnsupported();
    /**
     * Set to 2 by ensureStoragePermission, which is the case onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * Null until onCreate fills it in, which happens before the adapter can build any fragment.
     */
    private BitmapCache bitmapCache;

    public Gallery145230_Content() {
        this.captionState = this.captionsEnabled;
        this.bitmapCache = null;
    }

    private Uri saveImageToGallery(int position, boolean forWallpaper) {

        String assetPath = getPhotoPath(position);
        if (assetPath != "" && Uri.parse(assetPath) != null) {
            String fileName = Uri.parse(assetPath).getLastPathSegment();
            // The extension keeps its dot, taken from the last '.', so "sunset.png" yields ".png".
            String extension = fileName.substring(fileName.lastIndexOf('.'));
            String baseName = "image";
            if(forWallpaper) {
                baseName = "wallpaper";
                if(fileName != null && !"".equals(fileName)) {
                    extension = fileName.substring(fileName.lastIndexOf('.'));
                } else {
                    extension = ".jpg";
                }
            } else {
                if(fileName != null && !"".equals(fileName)) {
                    baseName = fileName;
                } else {
                    extension = ".jpg";
                }
            }

            File dir;
            // From API 8 the public Pictures directory comes from the platform; older builds
            // assemble the same path by hand under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases y Saludos");
            }
            else{
                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases y Saludos");
            }

            // The result of mkdirs is not checked; if the folder is still missing, opening the
            // output file throws an IOException, which the catch below handles.
            if(!dir.exists()){
                dir.mkdirs();
            }
            String dirPath = dir.getAbsolutePath();
            String wallpaperUri;
            if (dirPath != null) {
                wallpaperUri = uniqueFileUri(dirPath, baseName, extension);
            } else {
                wallpaperUri = null;
            }
            Uri wallpaperFileUri;
            File wallpaperFile;
            if(wallpaperUri != null) {
                wallpaperFileUri = Uri.parse(wallpaperUri);
                if (wallpaperFileUri != null) {
                    wallpaperFile = new File(wallpaperFileUri.getPath());
                } else {
                    wallpaperFile = null;
                }
            } else {
                wallpaperFileUri = null;
                wallpaperFile = null;
            }

            if(wallpaperFile != null) {
                try {
                    // AssetManager.openFd only works for assets stored uncompressed in the
                    // package; otherwise it throws FileNotFoundException, which is an IOException
                    // and lands in the catch.
                    AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
                    copyAssetToFile(descriptor, wallpaperFile);

                    // Lets the gallery index the new file. The scan runs asynchronously, which is
                    // why setAsWallpaper inserts a MediaStore row itself when its lookup finds
                    // none.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperFileUri));
                    return wallpaperFileUri;
                } catch (IOException e) {
                    e.printStackTrace();
                    wallpaperFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
                return wallpaperFileUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String directoryPath, String baseName, String extension) {
        String fileNameWithExtension = baseName + extension;
        File fileToSave = new File(directoryPath, fileNameWithExtension);
        int count = 0;
        while (fileToSave.exists()) {
            count++;
            fileNameWithExtension = baseName + count + extension;
            fileToSave = new File(directoryPath, fileNameWithExtension);
        }

        return "file://" + directoryPath + File.separator + fileNameWithExtension;
    }

    /**
     * If write permission is already granted, it goes straight to setAsWallpaper for the current
     * page. Otherwise it requests the permission, after a rationale dialog when the platform asks
     * for one. The answer arrives in onRequestPermissionsResult, which continues with the current
     * page.
     */
    private void ensureStoragePermission() {

        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener okCancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK leads to a request; Cancel shares this listener but falls
                        // through the switch with no effect.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery145230_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, okCancelListener)
                        .setNegativeButton(android.R.string.cancel, okCancelListener)
                        .create().show();
            } else {

                // The literal 2 is the same code that permissionRequestCode holds and that
                // onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * The range check skips positions past either end; onPageScrolled passes position + 1, which
     * is out of range on the last page. instantiateItem returns the fragment the adapter already
     * holds for that position, or builds one, and records it in fragmentRefs.
     */
    private void refreshFragment(int position, boolean captionsEnabled, boolean animateCaption) {
        if(position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if(frag != null) {
                frag.setCaptionVisible(captionsEnabled, animateCaption);
            }
        }
    }

    /**
     * Copies the asset through buffered streams in 8 KB chunks. Any IOException is printed and
     * rethrown to the caller, and the finally block closes whichever streams were opened.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File destination) throws IOException {

        InputStream assetFile = null;
        OutputStream toFile = null;
        try {
            int read;

            assetFile = new BufferedInputStream(asset.createInputStream());
            toFile = new BufferedOutputStream(new FileOutputStream(destination));

            byte[] buffer = new byte[8192];

            while ((read = assetFile.read(buffer)) != -1) {
                toFile.write(buffer, 0, read);
            }

        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (assetFile != null)
                try {
                    assetFile.close();
                } catch (IOException e){
                    e.printStackTrace();
                    throw e;
                }
            if (toFile != null) {
                try {
                    toFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory under the current time in
     * milliseconds plus the asset's extension, for example <millis>.jpg. It exposes that file
     * through a content Uri with authority "<package>.provider" and grants read access to the
     * receiving app. It returns null when sharing is off, the path is empty, or any exception
     * occurs during the copy or Uri creation.
     */
    private Intent createShareIntent(int position) {

        if(shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoPath(position);
            // An empty path means getPhotoPath found no photo for this position.
            if (assetPath != "") {
                String extension = assetPath.substring(assetPath.lastIndexOf('.'));
                String filename = System.currentTimeMillis() + extension;
                File sharefile = new File(getFilesDir(), filename);
                try {
                    InputStream in = getAssets().open(assetPath);
                    byte[] buf = new byte[1024];
                    int len;
                    FileOutputStream out = new FileOutputStream(sharefile);
                    while ((len = in.read(buf, 0, buf.length)) > 0) {
                        out.write(buf, 0, len);
                    }

                    out.close();
                    in.close();

                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", sharefile);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return shareIntent;

                } catch (final Exception ex) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser; a null intent from createShareIntent becomes a
     * null result.
     */
    private Intent createShareChooser(int position) {

        if(shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if(shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Builds the asset-relative path for one entry of the photo_files array. It returns "" when
     * the position is out of range or the entry is empty, and callers test for that result.
     */
    private String getPhotoPath(int position) {
        final String[] photo_files = getResources().getStringArray(R.array.Gallery145230_photo_files);
        if(position >= 0 && position < photo_files.length && !"".equals(photo_files[position])) {
            return "Gallery145230" + "/gallery_781443_616791_145230/" + photo_files[position];
        }
        return "";
    }

    /**
     * Chooses between two routes. Below API 9, unless WallpaperFallback prefers a chooser, it
     * streams the asset straight into WallpaperManager. Otherwise it saves a copy to the gallery,
     * finds or creates its MediaStore row and offers an ACTION_ATTACH_DATA chooser. If no activity
     * can handle that chooser, it uses WallpaperFallback.launch or, failing that, the direct
     * stream.
     */
    private void setAsWallpaper(int position) {

        if(wallpaperSupported) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.prefersChooser()) {
                if (wallpaperSupported) {
                    String assetPath = getPhotoPath(position);
                    if (assetPath != "") {
                        try {
                            // Set before setStream, so the WALLPAPER_CHANGED broadcast that
                            // follows finds the flag and shows the success toast.
                            wallpaperPending = true;
                            InputStream ims = getResources().getAssets().open(assetPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(ims);
                            } finally {
                                ims.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if (wallpaperSupported) {
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    // wallpaperSupported is true on this branch, so the copy is named
                    // "wallpaper…".
                    Uri uriToImage = saveImageToGallery(position, wallpaperSupported);
                    File imageFile = new File(uriToImage.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks for an existing MediaStore row whose DATA column equals the saved
                    // file's absolute path.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    Uri imageUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (imageUri != null) {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the app chosen by the user open the content Uri
                        // without holding storage permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException evt) {
                            // No app accepted the attach-data chooser, so the next fallback is
                            // tried.
                            if (WallpaperFallback.isAvailable()) {
                                WallpaperFallback.launch(this);
                                return;
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream ims = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(ims);
                                            } finally {
                                                ims.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * Refreshes the page being dragged and the one entering from the right, so a neighbour shows
     * the current caption state before it settles.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        refreshFragment(position, captionState, false);
        refreshFragment(position + 1, captionState, false);
    }

    /**
     * Clears the pager's activeView on every selection, then applies the caption state to the
     * newly selected fragment.
     */
    public final void onPageSelected(int position) {
        pager.activeView = null;
        refreshFragment(position, captionState, false);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery145230_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles from the base class to their pinned counterparts; any
     * other style id is returned unchanged.
     */
    protected int getDetailOverridesResId() {

        int val = super.getDetailOverridesResId();
        if (val == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            val = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (val == R.style.DetailOverrides_UnpinnedNoImage) {
            val = R.style.DetailOverrides_PinnedNoImage;
        }
        return val;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids added in onCreateContextMenu: 1 is wallpaper and 3 is share.
     * Group 2 is consumed with no action, and other groups go to the base class.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if(position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if(wallpaperSupported) {
                        ensureStoragePermission();
                    }
                    return true;
                }
                case 2:
                    return true;
                case 3: {
                    if(shareEnabled) {
                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The order matters. captionState and bitmapCache must be set before the adapter is attached,
     * because getItem reads both when it builds the first fragments.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery145230_activity_title);

        // restore caption visibility state
        if (savedInstanceState != null) {
            // Falls back to true when the bundle has no saved value.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16 dp gap between pages into pixels for this screen; at density 2.0 that is
        // 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if(restoreIndex) {
            Bundle b = getIntent().getExtras();
            int position = -1;
            if(b != null) {
                position = b.getInt("index_position", -1);
            }
            if(position != -1) {
                // Jumps without a scroll animation. ViewPager clamps a position beyond the last
                // page to the last page.
                pager.setCurrentItem(position, false);
            }
        }

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout, AdPlacement.CONTENT);
    }

    /**
     * The group ids used here, 1 for wallpaper and 3 for share, are the values
     * onContextItemSelected switches on.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions and wallpaper entries when those features are off, then adds a share
     * action that is always shown in the app bar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the content banner into the same layout container used in onCreate.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout, AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; without it the receiver would leak past
        // this activity.
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.captions:

                // The visible page changes with animation and the other fragments the adapter
                // holds change without it. Fragments not created yet receive the new state through
                // getItem.
                captionState = !captionState;
                final int displayPos = pager.getCurrentItem();

                refreshFragment(displayPos, captionState, true);

                // apply the caption state to the other fragments still held by the adapter
                for(int fragCtr = 0; fragCtr < pagerAdapter.getCount(); fragCtr++) {
                    Fragment fragment = null;
                    // A reference can be null or cleared after destroyItem or garbage collection;
                    // such positions are skipped.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(fragCtr);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if(fragCtr != displayPos && frag != null) {
                        frag.setCaptionVisible(captionState, false);
                    }
                }

                return true;

            case R.id.share:
                // createShareChooser can return null here, and then nothing is started.
                final Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only one permission is requested, so only the first result is checked; an empty
                // result array means the request was cancelled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Restores the caption state before super, so it is already set when the base class
            // restores its views.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(outState != null) {
            outState.putBoolean("CaptionState", captionState);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows the success toast once for the first wallpaper change seen while a write of ours is
     * pending, then clears the flag. Changes made by other apps while nothing is pending are
     * ignored.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Each position gets a fresh PhotoViewerFragment. The map of weak references lets this
     * activity reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position; entries stay in the map after clearing, so any lookup may
         * return an empty reference.
         */
        Map<Integer,WeakReference<Fragment>> fragmentRefs = new HashMap<Integer,WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager frag) {
            super(frag);
        }

        /**
         * Clears the reference for the destroyed position but leaves its key in the map.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * The photo_files resource array is read again on every call; its length is the page
         * count.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery145230_photo_files).length;
        }

        /**
         * The titles and captions arrays are indexed with the same position as files, so each
         * needs at least as many entries as photo_files. The fragment receives the caption state
         * as it is at creation time.
         */
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if(resources != null) {
                final String[] photo_files = resources.getStringArray(R.array.Gallery145230_photo_files);
                final String[] photo_titles = resources.getStringArray(R.array.Gallery145230_photo_titles);
                final String[] photo_captions = resources.getStringArray(R.array.Gallery145230_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    return PhotoViewerFragment.newInstance("Gallery145230" + "/gallery_781443_616791_145230/" + photo_files[position], photo_titles[position], photo_captions[position], captionState, bitmapCache);
                }
            }
            return null;
        }

        /**
         * Replaces any earlier reference for this position with one to the fragment actually
         * returned, whether it was reused or newly built.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                WeakReference weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference(fragment));
            }
            return object;
        }
    }
}
