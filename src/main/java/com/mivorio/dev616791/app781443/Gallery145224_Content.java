/*
 * Shows a swipeable gallery of photos packaged as app assets, with menu actions to toggle
 * captions, share the current photo and set it as wallpaper. Photo file names, titles and captions
 * come from parallel string-array resources, and ContentPagerAdapter turns each position into a
 * PhotoViewerFragment while keeping weak references so caption changes can reach live pages.
 * Sharing copies the asset into internal storage and sends it through a content Uri. Setting a
 * wallpaper first checks the write-storage permission, copies the asset to a public pictures
 * folder, finds or inserts its MediaStore row and offers an ACTION_ATTACH_DATA chooser, with
 * WallpaperManager used when no chooser can run. The captionsShown flag is shared by the menu
 * toggle, the pager callbacks, newly built fragments and saved state, while wallpaperPending links
 * a direct wallpaper write to the receiver that confirms it.
 */
package com.mivorio.dev616791.app781443;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery145224_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one checker serves every instance of this activity; isParentReachable asks it
     * about the parent screen.
     */
    private static MivorioActivity.ParentReachabilityChecker parentChecker = new MivorioActivity.ParentReachabilityChecker();
    ContentPagerAdapter adapter;
    PhotoViewPager pager;
    int selectedPosition = -1;
    /**
     * When true, onCreate opens the pager at the position passed in the index_position extra.
     */
    private boolean restoreIndex = true;
    /**
     * Decided once per instance. When false, the wallpaper context and options entries are removed
     * and setWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only lives while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before WallpaperManager.setStream. It is cleared on an IOException or when
     * the receiver shows its confirmation toast.
     */
    private boolean wallpaperPending = false;
    /**
     * This is only the initial value. onCreate replaces it with the saved CaptionState value,
     * which defaults to true, or with captionsEnabled on a fresh start.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Set to 2 before a rationale dialog can request the permission. onRequestPermissionsResult
     * only handles code 2.
     */
    private int permissionRequestCode;
    /**
     * Obtained in onCreate and handed to every fragment built by the adapter.
     */
    private BitmapCache bitmapCache = null;

    /**
     * Copies the specified photo asset into the public pictures folder and returns the Uri of the copy.
     *
     * @param photoIndex the index of the photo
     * @param useForWallpaper true if the photo is for a wallpaper
     * @return the Uri of the photo or null
     */
    private Uri prepareWallpaperUri(int photoIndex, boolean useForWallpaper)
    {
        // Gives "" for an index with no entry, so the whole method then returns null.
        String assetFile = getPhotoPath(photoIndex);
        if (assetFile != "") {
            String prefix = "image";
            Uri imageUri = Uri.parse(assetFile);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                // The suffix keeps the dot, so a last segment of sunset.jpg gives .jpg.
                String suffix = fileName.substring(fileName.lastIndexOf("."));
                // For a wallpaper the copy is named from the fixed prefix wallpaper plus the
                // extension. Otherwise the prefix is the whole file name, extension included.
                if (useForWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        prefix = "wallpaper";
                        suffix = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        prefix = "wallpaper";
                        suffix = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        prefix = fileName;
                        suffix = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        prefix = "image";
                        suffix = ".jpg";
                    }
                }

                File dir;
                // getExternalStoragePublicDirectory exists only from API 8. Older builds put the
                // same subfolder under a Pictures folder at the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + File.separator + "Frases y Saludos" );
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "Pictures" + File.separator + "Frases y Saludos" );
                }

                // The result of mkdirs is ignored. If the folder cannot be created, openFd or the
                // copy fails later with an IOException, which is reported.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String folderPath =  dir.getAbsolutePath();

                if (folderPath != null) {
                    folderPath = uniqueFileUri(folderPath, prefix, suffix);
                }
                Uri newImageUri = null;
                File newImageFile = null;
                if (folderPath != null) {
                    newImageUri = Uri.parse(folderPath);
                    if (newImageUri != null) {
                        newImageFile = new File(newImageUri.getPath());
                    }
                }
                if (newImageFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK. Compressed
                        // assets throw an IOException here, which is reported below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetFile);
                        // copyAssetToFile rethrows its IOException, so a failed copy reaches the
                        // catch below.
                        copyAssetToFile(afd, newImageFile);

                        // Ask the media scanner to index the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri));

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written copy so it is not left in the public folder.
                        newImageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The Uri is returned even when the copy failed and its file was deleted. Callers
                // check whether the file exists before using it.
                return newImageUri;
            }
        }
        return null;
    }

    /**
     * Create a unique file Uri in the given directory using the given prefix and suffix.
     *
     * @param path the folder path
     * @param prefix the file prefix
     * @param suffix the file suffix
     * @return the string representation of the new URI
     */
    private static String uniqueFileUri(String path, String prefix, String suffix)
    {
        // Tries prefix+suffix first, then adds a counter. With prefix wallpaper and suffix .jpg it
        // checks wallpaper.jpg, then wallpaper1.jpg, then wallpaper2.jpg, and stops at the first
        // name that is free.
        String fileName = prefix + suffix;
        File file = new File(path, fileName);
        int index=0;
        while (file.exists()) {
            fileName = prefix + (++index) + suffix;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Checks the WRITE_EXTERNAL_STORAGE permission and sets the wallpaper after possibly
     * requesting the permission from the user.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;
        // If the permission is already granted, the wallpaper is set at once for the page
        // currently shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for an explanation, a dialog is shown first. Only its OK button
            // requests the permission, and Cancel leaves things as they are.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String text = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery145224_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create().show();

            } else {
                // The result of this request arrives in onRequestPermissionsResult under code 2.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Updates the caption of the photo at the given position.
     *
     * @param position the photos position in the gallery
     * @param captionsShown true if the caption is to be shown
     * @param animate true if the transition is to be animated
     */
    private void updateFragmentCaptions(int position, boolean captionsShown, boolean animate)
    {
        // Positions outside the adapter range are ignored. This lets onPageScrolled pass position
        // + 1 while on the last page.
        if (position >= 0  && position < adapter.getCount()) {
            // instantiateItem returns the fragment already attached at this position or builds one
            // through getItem. In both cases the adapter records it in its fragments map.
            PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsShown, animate);
            }
        }
    }

    /**
     * Copies the data from the AssetFileDescriptor into the File.
     *
     * @param afd the AssetFileDescriptor
     * @param destinationFile the File to use as a destination
     * @throws IOException if the file can't be found or accessed
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile)
        throws IOException
    {
        InputStream input = null;
        OutputStream output = null;

        try {
            // Copies in 8 KB blocks. read returns -1 only at the end of the stream.
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destinationFile));

            while (true) {
                int length = input.read(buf);
                if (length == -1) {
                    break;
                }
                output.write(buf, 0, length);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so that the caller can delete the partial file and show its failure toast.
            throw e;

        } finally {
            try {
                // Closing the buffered output stream flushes its last bytes to the file, so the
                // copy is only complete once this finally block has run.
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the asset at index into the app's internal files folder and returns an ACTION_SEND
     * intent carrying a FileProviderWrapper Uri with read access granted. It returns null when
     * sharing is off, the index has no entry, or any step throws.
     */
    private Intent createShareIntent(int index)
    {
        if (!shareEnabled) {
            return null;
        }
        // Prepare the file and intent that gallery sharing targets can receive.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String assetFile = getPhotoPath(index);
        if (assetFile != "") {
            String suffix = assetFile.substring(assetFile.lastIndexOf("."));
            // The name is the current time in milliseconds followed by the asset's extension, so
            // an asset ending in .png gets a cache name ending in .png.
            String savefile = System.currentTimeMillis()+suffix;
            File cachefile = new File(getFilesDir(), savefile);

            try {
                InputStream is = getAssets().open(assetFile);
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream out = new FileOutputStream(cachefile);
                // Loops until read returns -1, copying each block it gets.
                while ((len = is.read(buf, 0, buf.length)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                is.close();
                // The authority passed is the package name plus .provider.
                Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                    getPackageName() + ".provider", cachefile);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                return shareIntent;
            } catch (Exception e) {
                // Any failure, including an I/O error or a FileProviderWrapper exception, gives
                // null, and callers then start nothing.
                return null;
            }
        }
        return null;
    }

    /**
     * Creates a chooser intent that Android will use for sharing an asset image.
     * @param index the index of the image
     * @return the chooser intent or null
     */
    private Intent createShareChooser(int index)
    {
        if (!shareEnabled) {
            return null;
        }
        Intent shareIntent = createShareIntent(index);

        // Wrap the share intent in a chooser.
        Intent shareChooser = null;
        if (shareIntent != null) {
            // The chooser lets the user pick the receiving app, under the share_using title.
            shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareChooser;
    }

    /**
     * Generates a full path for a given asset path obtained using the photo position.
     * @param index the index of the image
     * @return the full path of the asset or empty string if there is no entry
     */
    private String getPhotoPath(int index)
    {
        Resources res = this.getResources();
        String imageFiles[] = res.getStringArray(R.array.Gallery145224_photo_files);
        String imagePath = "";
        // Negative and out-of-range indexes and empty entries give "" instead of throwing.
        if (index >= 0 && index < imageFiles.length && !"".equals(imageFiles[index]))
        {
            // Builds an asset-relative path, not a filesystem path. An entry a.jpg becomes
            // Gallery145224/gallery_781443_616791_145224/a.jpg.
            imagePath = "Gallery145224/gallery_781443_616791_145224" + "/" + imageFiles[index];
        }
        return imagePath;
    }

    /**
     * Sets the asset image at the given index to be the device wallpaper.
     *
     * @param index the index of the image to be used for wallpaper
     */
    @SuppressLint("NewApi")
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            // The MediaStore and chooser route runs on API 9 and later, or when
            // WallpaperFallback.prefersChooser returns true. Otherwise the else branch writes the
            // asset straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser()) {
                if (wallpaperEnabled) {
                    String filePath = getPhotoPath(index);
                    if (filePath != "") {
                        // wallpaperEnabled is true here, so the copy is named wallpaper plus a
                        // counter and extension.
                        Uri imageUri = prepareWallpaperUri(index, wallpaperEnabled);
                        File imageFile = new File(imageUri.getPath());
                        Uri newImageUri = null;
                        String filePathFile = imageFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path. A match gives a content Uri built from that row's _ID.
                        Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI,
                            new String[]{Media._ID}, Media.DATA + "=? ",
                            new String[]{filePathFile}, null);
                        if (cur != null && cur.moveToFirst()) {
                            int id = cur.getInt(cur.getColumnIndex(Media._ID));
                            newImageUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(Media.DATA, filePathFile);
                            newImageUri = cr.insert(Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cur != null) {
                            cur.close();
                        }
                        if (newImageUri != null) {
                            // Prepare an intent and present the user with the Set As Wallpaper choosers.
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(newImageUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // The receiving app needs these grants to read the content Uri it is
                            // handed.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task, separate from this
                            // activity's task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // When no activity can take the chooser, WallpaperFallback is
                                // launched if available. Otherwise the asset is written directly,
                                // as on the older-platform path.
                                if (WallpaperFallback.isAvailable()) {
                                    WallpaperFallback.launch(this);
                                    return;
                                }
                                try {
                                    String filePathF = getPhotoPath(index);
                                    if (filePathF != "") {
                                        try {
                                            // Set before the write so that the wallpaper-changed
                                            // broadcast produces the success toast.
                                            wallpaperPending = true;
                                            AssetManager assetManager = getResources().getAssets();
                                            InputStream asset = assetManager.open(filePathF);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(asset);
                                            } finally {
                                                asset.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException exn) {
                                    // A NullPointerException on this fallback path ends the method
                                    // without a message.
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                String filePath = getPhotoPath(index);
                if (filePath != "") {
                    try {
                        // Same direct write as the fallback above. The broadcast receiver confirms
                        // success, and an IOException shows the failure toast.
                        wallpaperPending = true;
                        AssetManager assetManager = getResources().getAssets();
                        InputStream asset = assetManager.open(filePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(asset);
                        } finally {
                            asset.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the pager is dragged, the page at position and the one after it are both on
        // screen, so both get the current caption state without animation.
        updateFragmentCaptions(position, captionsShown, false);
        updateFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        // The pager's activeView is cleared on page selection.
        pager.activeView = null;
        // Only the selected page is updated here, again without animation.
        updateFragmentCaptions(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery145224_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Maps the two unpinned detail styles to their pinned counterparts. Any other style id
        // passes through unchanged.
        int resourceId = super.getDetailOverridesResId();
        if (resourceId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resourceId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resourceId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery145224_Content.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids here match those added in onCreateContextMenu: 1 for wallpaper and 3 for
        // share. Group 2 is consumed without any action.
        int index = pager.getCurrentItem();
        if (index != -1) {
            int itemgroup = item.getGroupId();
            switch (itemgroup) {
                case 1://wallpaper
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }
                    break;
                case 2:
                    break;
                case 3://share
                    if (shareEnabled) {
                        Intent shareChooser = createShareChooser(index);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    break;
                default:
                    // Groups this activity does not add are passed to the superclass.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery145224_activity_title);
        // This must be set before the adapter exists, because getItem reads captionsShown when it
        // builds each fragment.
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        bitmapCache = BitmapCache.getInstance(this);

        // Listen for wallpaper changes to confirm a wallpaper that was set.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        adapter = new ContentPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages. At a density of 2.0 this gives 32
        // px.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            16f, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        if (restoreIndex) {
            Intent recentIntent = getIntent();
            Bundle extras = recentIntent.getExtras();
            int requestedPosition = -1;
            if (extras != null) {
                // A missing extra or -1 leaves the pager on its first page. Any other value jumps
                // there without a smooth scroll.
                requestedPosition = extras.getInt("index_position", -1);
            }
            if (requestedPosition != -1) {
                pager.setCurrentItem(requestedPosition, false);
            }
        }
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the banner into the layout's ad container. onDelayedAdLoad repeats the same call.
        AdBanner.load(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group 1 and group 3 are the ids that onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu is trimmed afterwards, so disabled features show no entries.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code with R.id.share, the id that onOptionsItemSelected
            // handles.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Let go of the receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.share:
                // createShareChooser can return null, for example when the copy fails; then
                // nothing is started, as in the context-menu path.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                break;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                break;
            case R.id.captions:
                // Toggle the captions state and update the visible fragments and create a new state for all recreated fragments.
                captionsShown = !captionsShown;
                int currentPage = pager.getCurrentItem();
                updateFragmentCaptions(currentPage, captionsShown, true);
                // Walks every position in the weak-reference map. Destroyed pages have cleared
                // references and are skipped. Pages built later pick up captionsShown in getItem.
                for (int i = 0; i < adapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = adapter.fragments.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if (i != currentPage && fragment != null) {
                        fragment.setCaptionVisible(captionsShown, false);
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 2:
                // Only the wallpaper request uses code 2. A grant sets the wallpaper for the
                // current page, and a denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both paths agree on the restored
            // caption state.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain the pager and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds one PhotoViewerFragment for each entry of the photo-files array and records a weak
     * reference to each fragment it hands out, keyed by position. This lets the activity reach
     * pages that are still alive without keeping destroyed ones in memory.
     */
    public final class ContentPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Entries are never removed. Destroyed positions keep a cleared reference, so lookups
         * yield null rather than a stale fragment.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public ContentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clear references to non-active fragments
            WeakReference<Fragment> fragRef = fragments.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }

        @Override
        public int getCount()
        {
            // The page count is the length of the files array. The titles and captions arrays are
            // read at the same positions, so each must be at least this long.
            return Gallery145224_Content.this.getResources().getStringArray(R.array.Gallery145224_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Resources theResources = Gallery145224_Content.this.getResources();
            if (theResources != null) {
                String[] imageFiles = theResources.getStringArray(R.array.Gallery145224_photo_files);
                String[] imageTitles = theResources.getStringArray(R.array.Gallery145224_photo_titles);
                String[] imageCaptions = theResources.getStringArray(R.array.Gallery145224_photo_captions);
                if (imageFiles != null && imageTitles != null && imageCaptions != null) {
                    // Uses the same folder prefix as getPhotoPath, but without its empty-entry
                    // check.
                    String filePath = "Gallery145224/gallery_781443_616791_145224" + "/" + imageFiles[position];
                    // The fragment starts with the caption state current at the moment it is
                    // built, so later toggles reach it only through the map or the pager
                    // callbacks.
                    return PhotoViewerFragment.newInstance(filePath, imageTitles[position], imageCaptions[position], captionsShown, bitmapCache);
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass returns the fragment already attached at this position, or one built
            // by getItem.
            Object ret = super.instantiateItem(container, position);

            if (ret != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) ret;

                WeakReference<Fragment> fragRef = fragments.get(position);
                if (fragRef != null) {
                    fragRef.clear();
                }
                // Replaces any earlier reference for this position, so the map always points at
                // the latest fragment handed out.
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return ret;
        }
    }

    /**
     * Shows the success toast on a wallpaper-changed broadcast only while wallpaperPending is set,
     * then clears the flag so later changes produce no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                               Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
