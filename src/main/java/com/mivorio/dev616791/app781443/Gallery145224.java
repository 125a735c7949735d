/*
 * Shows bundled photo assets as square thumbnails, opens a detail screen when one is tapped, and
 * offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes the cells from
 * the display and hands that size to PhotoAdapter. Its view holders report taps through
 * PhotoClickListener and build the context menu, with each item id set to the adapter position.
 * onContextItemSelected sends wallpaper requests through a storage-permission check and keeps the
 * position in pendingItemId, so that onRequestPermissionsResult can resume with applyWallpaper.
 * The wallpaperSetPending flag is shared with a registered receiver that shows a success toast
 * when the system reports a wallpaper change.
 */
package com.mivorio.dev616791.app781443;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery145224 extends MivorioActivity implements PhotoClickListener {

    /**
     * Created once in the static block and used only by isParentReachable.
     */
    private static MivorioActivity.ParentReachabilityChecker parentChecker;
    /**
     * Registered in onCreate and unregistered in onDestroy; as an inner class it reads and clears
     * this activity's wallpaperSetPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Static and computed once at class load, so the static nested view holder can read it; it
     * decides whether the wallpaper menu entry exists and whether applyWallpaper does anything.
     */
    private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
    /**
     * Static for the same reason; nothing here changes it, so the share entry is always offered.
     */
    private static boolean shareEnabled = true;
    /**
     * -1 means not resolved yet; onCreate asks ThemeResolver only in that case.
     */
    int themeId = -1;

    /**
     * Side in pixels of each square thumbnail; onCreate computes it and the adapter receives it.
     */
    private int photoSize = 0;
    /**
     * Column count for GridLayoutManager, chosen in onCreate so the columns fill the display
     * width.
     */
    private int spanCount = 0;
    // 0=list, 1=grid
    private int layoutMode = 1;
    protected RecyclerView.LayoutManager layoutManager;
    protected android.support.v7.widget.RecyclerView recyclerView;
    PhotoAdapter adapter;

    /**
     * Request code used by the rationale dialog's positive button; it is set to 2 before the
     * dialog shows, so onRequestPermissionsResult matches the result.
     */
    int permissionRequestCode;
    /**
     * Set just before WallpaperManager.setStream so that WallpaperReceiver turns the next change
     * broadcast into a success toast; cleared on IOException so a later unrelated change shows no
     * toast.
     */
    private boolean wallpaperSetPending = false;

    static {
        parentChecker = new ParentReachabilityChecker();
    }

    /**
     * Code 2 is the storage-permission code used by onContextItemSelected; on a grant it resumes
     * with the position saved in pendingItemId, while a denial or a cancelled request (empty
     * arrays) drops the wallpaper action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted.
                    applyWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                // Any other request code belongs to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

    }

    /**
     * Resolves the detail activity by class name at runtime; if that class is absent, the tap does
     * nothing. CLEAR_TOP reuses an existing instance of that activity.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            Class contentClass = Class.forName("com.mivorio.dev616791.app781443.Gallery145224_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped adapter position under "index_position".
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
            // no detail activity available, nothing to open
        }
    }

    private Uri copyPhotoToStorage(int selectedItemId, boolean wallpaper) {
        String assetPath = assetPath(selectedItemId);
        File wallpaperFile = null;
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String assetFileSuffix;
                String assetFileBaseName;
                if (wallpaper) {
                    String lastPathSegment = uri.getLastPathSegment();
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        assetFileSuffix = ".jpg";
                        assetFileBaseName = "wallpaper";
                    } else {
                        // The suffix keeps the dot: "sea.png" gives ".png".
                        assetFileSuffix = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        assetFileBaseName = "wallpaper";
                    }
                } else {
                    String lastPathSegment = uri.getLastPathSegment();
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        assetFileSuffix = ".jpg";
                        assetFileBaseName = "image";
                    } else {
                        assetFileSuffix = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        assetFileBaseName = lastPathSegment;
                    }
                }
                File picturesFolder = null;
                // From API 8 the platform supplies the public Pictures directory; older releases
                // build the same subfolder by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    final File publicPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    picturesFolder = new File(publicPictures, File.separator + "Frases y Saludos");
                } else {
                    final File directory = Environment.getExternalStorageDirectory();
                    final String subPath = File.separator + "Pictures" + File.separator + "Frases y Saludos";
                    picturesFolder = new File(directory + subPath);
                }
                // Created with any missing parents, so the existence checks in uniqueFileName and
                // the later FileOutputStream have a directory to work in.
                if (!picturesFolder.exists()) {
                    picturesFolder.mkdirs();
                }
                final String folderPath = picturesFolder.getAbsolutePath();
                String copyUri = null;
                if (folderPath != null) {
                    copyUri = uniqueFileName(folderPath, assetFileBaseName, assetFileSuffix);
                }
                if (copyUri != null) {
                    uri = Uri.parse(copyUri);
                    if (uri != null) {
                        wallpaperFile = new File(uri.getPath());
                    } else {
                        wallpaperFile = null;
                    }
                } else {
                    uri = null;
                }
                // The broadcast runs only after a complete copy, so the scanner never indexes a
                // partial file.
                if (wallpaperFile != null) {
                    try {
                        final AssetManager assetManager = getResources().getAssets();
                        final AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetPath);
                        copyAsset(assetFileDescriptor, wallpaperFile);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        wallpaperFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The URI is returned even when the copy failed with an IOException; the failed
                // copy is deleted, so callers find no file behind it.
                return uri;
            }
        }
        return null;
    }

    private static String uniqueFileName(String destinationFolder, String fileNameBase, String fileNameSuffix) {
        String uniquePart = "";
        String result = fileNameBase + uniquePart + fileNameSuffix;
        File test = new File(destinationFolder, result);
        int seq = 0;
        while (test.exists()) {
            seq++;
            uniquePart = Integer.toString(seq);
            result = fileNameBase + uniquePart + fileNameSuffix;
            test = new File(destinationFolder, result);
        }
        return "file://" + destinationFolder + File.separator + result;
    }

    /**
     * Streams the asset into dest through an 8 KB buffer until read returns -1. Errors are printed
     * and rethrown, so copyPhotoToStorage can delete the partial file. Both streams are closed in
     * finally.
     */
    private static void copyAsset(AssetFileDescriptor assetFD, File dest) throws IOException {
        InputStream bis = null;
        OutputStream bos = null;

        try {
            byte[] buffer = new byte[8192];
            int len;
            bis = new BufferedInputStream(assetFD.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null)
                    bis.close();

                if (bos != null)
                    bos.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps a position to the full-size asset path through the photo_files array, returning "" when
     * that entry is blank. The position must be a valid index into that array.
     */
    private String assetPath(int selectedItemId) {
        final Resources res = getResources();
        String assetPath = "";
        final String[] files = res.getStringArray(R.array.Gallery145224_photo_files);
        if (!"".equals(files[selectedItemId])) {
            assetPath = "Gallery145224/gallery_781443_616791_145224/" + files[selectedItemId];
        }
        return assetPath;

    }

    /**
     * The position waiting on a permission request; it is written in onContextItemSelected before
     * any request and read back in onRequestPermissionsResult.
     */
    private int pendingItemId;

    /**
     * Does nothing when wallpaper support is off. Below Gingerbread, unless WallpaperFallback
     * prefers a chooser, it streams the asset straight into WallpaperManager. Otherwise it copies
     * the asset to storage, finds or creates a MediaStore row for the copy, and offers a "set as"
     * chooser built on that content URI.
     */
    private void applyWallpaper(int selectedItemId) {
        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.prefersChooser()) {
            final String assetPath = assetPath(selectedItemId);
            if (assetPath != "") {
                try {
                    // Set before setStream because setStream is what causes the wallpaper-changed
                    // broadcast the receiver waits for.
                    wallpaperSetPending = true;
                    final AssetManager assetManager = getResources().getAssets();
                    final InputStream inputStream = assetManager.open(assetPath);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (wallpaperEnabled) {
                final String assetPath = assetPath(selectedItemId);
                if (assetPath != "") {
                    // wallpaperEnabled is true on this branch, so the copy is named "wallpaper"
                    // with the source extension.
                    Uri uri = copyPhotoToStorage(selectedItemId, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String path = file.getAbsolutePath();
                    Uri contentUri = null;
                    // Looks up the MediaStore row whose DATA column equals the copy's absolute
                    // path; the scan broadcast from the copy may not have inserted it yet.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA with an image type lists "set as" targets; the grant
                        // flags let the chosen app read the MediaStore entry.
                        final Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setWallpaperIntent.setDataAndType(contentUri, "image/*");
                        setWallpaperIntent.putExtra("mimeType", "image/*");
                        setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));

                        // NEW_TASK lets the chooser start as a separate task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no activity handles the chooser, WallpaperFallback is tried
                            // first, and failing that the asset is streamed directly as on the
                            // old-release path.
                            if (WallpaperFallback.isAvailable()) {
                                WallpaperFallback.launch(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            wallpaperSetPending = true;
                                            final AssetManager assetManager = getResources().getAssets();
                                            final InputStream inputStream = assetManager.open(assetPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Supplies this screen's parent class names from the activity_000_classes resource array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Binds one square cell for each entry of the thumbnail file array, loading images through the
     * shared BitmapCache and an ImageLoadCallback when the cache cannot answer at once.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        Resources res;
        String[] photo_files;
        /**
         * The thumbnail list is separate from the full-size list read by assetPath. Context menu
         * ids are adapter positions passed to assetPath, so the two arrays must line up index by
         * index.
         */
        int arrayResId = R.array.Gallery145224_photo_index_files;
        private BitmapCache bitmapCache = null;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;
        private int photoSize;

        /**
         * Forwards taps to the listener and builds the wallpaper/share context menu for its cell.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View convertView, int photoSize, PhotoClickListener listener) {
                super(convertView);
                this.listener = listener;
                convertView.setOnClickListener(this);

                // The context menu listener is attached only when at least one menu entry would be
                // added.
                if (wallpaperEnabled || shareEnabled) {
                    convertView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a photoSize by photoSize square, whatever the layout
                    // file declares.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoSize, photoSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onClick(View view) {
                // callback
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is
                    // changing; it is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            /**
             * Group 1 means wallpaper and group 3 means share in onContextItemSelected; the item
             * id carries the position, and NO_POSITION is filtered out there.
             */
            @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

        /**
         * Reads the thumbnail file list once; getItemCount stays fixed at that array's length.
         */
        public PhotoAdapter(Context ctx, int photoSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(ctx);
            bitmapCache = BitmapCache.getInstance(ctx);
            res = ctx.getResources();

            photo_files = res.getStringArray(arrayResId);
            this.photoSize = photoSize;
            clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photo_files.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) h;
            if (vh != null) {
                if (vh.thumbnail != null) {
                    final String assetPath = "Gallery145224/gallery_781443_616791_145224/" + photo_files[position];
                    ImageLoadCallback callback = new ImageLoadCallback(vh.thumbnail, assetPath);
                    // The tag holds the path before the cache lookup and is cleared only on a
                    // synchronous hit, so a view that is still tagged is waiting for the callback.
                    vh.thumbnail.setTag(assetPath);
                    BitmapDrawable bmp = bitmapCache.getDrawable(assetPath, callback);
                    if (bmp != null) {
                        vh.thumbnail.setImageDrawable(bmp);
                        vh.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // attaches it.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            PhotoAdapter.PhotoViewHolder pvh = new PhotoAdapter.PhotoViewHolder(v, photoSize, clickListener);
            return pvh;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity to catch the change broadcast that follows
        // setStream.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (themeId == -1) {
            themeId = ThemeResolver.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery145224_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Cells start at a third of the smaller display side, then columns are rounded up to
            // fill the width. For 1000x1600: min(333,533)=333, 1000/333=3, and 1000/333.0≈3.003 >
            // 3 gives 4 columns, so photoSize becomes 1000/4=250. For 1080x1920 the division is
            // exact: 3 columns of 360.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            photoSize = Math.min(display.getWidth()/3,  display.getHeight()/3);
            spanCount = display.getWidth() / photoSize;
            if (spanCount < display.getWidth() / (double)photoSize) {
                spanCount++;
            }
            // Recomputed from the final column count, so the cells together span no more than the
            // display width.
            photoSize = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager lm;

            // layoutMode is 1 unless it is changed, which picks the grid; 0 or any other value
            // gives a vertical list.
            switch (layoutMode) {
                case 0: {
                    lm = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    lm = new GridLayoutManager(this, spanCount);
                    break;
                }
                default: {
                    lm = new LinearLayoutManager(this);
                    break;
                }
            }
            layoutManager = lm;
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, photoSize, this);
            if (layoutMode == 1) {
                // Spacing is added only for the grid, where cells sit side by side.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the banner into contentAdLayout; onDelayedAdLoad repeats this for a later load.
        AdBanner.load(this, contentAdLayout);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change that follows this screen's own setStream call produces the toast; the
            // flag is then cleared, so a second change shows nothing.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is inner, so leaving it registered
        // would keep this activity reachable.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed analytics type shared by every photo index screen.
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery145224_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }


    /**
     * The item id is the adapter position. NO_POSITION and unknown groups go to the base class;
     * group 1 sets the wallpaper, group 2 does nothing, and group 3 shares.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedItemId = item.getItemId();
        if (selectedItemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    int requestCode = 2;
                    // The local code and the field are both 2, so the direct request and the
                    // dialog request reach the same case in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingItemId = selectedItemId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // When a rationale is due, a dialog explains it first; Cancel does
                        // nothing, which leaves pendingItemId unused.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery145224.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;

                                    }
                                }
                            };
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener).create().show();

                        } else {

                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                        // Returns at once; the wallpaper is applied later from
                        // onRequestPermissionsResult if permission is granted.
                        return true;
                    } else {
                        // Permission has already been granted
                        applyWallpaper(pendingItemId);
                        // Permission is already held, so the wallpaper is applied right away.
                        break;
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent chooser = null;
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // The stream is a content URI under the app's file asset provider
                        // authority followed by the asset path; the type is always image/jpeg. A
                        // blank asset builds no chooser, yet the event still counts as handled.
                        String assetPath = assetPath(selectedItemId);
                        if (assetPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app781443.provider.FileAssetProvider/" + assetPath));
                            chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                    break;
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Lifecycle and back handling below only defer to the base activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
