/*
 * Shows the photos bundled in the app's assets as a grid of square thumbnails and lets the user
 * open, share or set each one as wallpaper. PhotoAdapter builds one cell per entry of a thumbnail
 * string array and reports taps back to the activity, which starts the detail screen with the
 * tapped index. A long-press menu carries the adapter position in the item id and the action in
 * the group id, and onContextItemSelected turns these into a share intent or the wallpaper flow.
 * The wallpaper flow may first wait for the storage permission, keeping the index in
 * selectedPosition, then exports a copy and offers it to other apps, falling back to
 * WallpaperManager. The wallpaperPending flag links setting a wallpaper to the success toast shown
 * by the receiver registered in onCreate and unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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

public class Gallery145228 extends MivorioActivity implements PhotoClickListener {

    /**
     * Photo index picked from the context menu, kept so onRequestPermissionsResult can resume
     * setAsWallpaper after the permission dialog returns.
     */
    private int selectedPosition;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * Request code for the storage permission; onRequestPermissionsResult compares against it to
     * tell its own result from those it hands to super.
     */
    private static final int FILE_EXPORT_PERMISSION_REQUEST = 2;

    /**
     * Set to FILE_EXPORT_PERMISSION_REQUEST before the rationale dialog opens, and passed by the
     * dialog's OK button to requestPermissions.
     */
    int permissionRequestCode;
    /**
     * -1 means not resolved yet; onCreate fills it once from ThemeResolver.
     */
    int themeId = -1;

    private int pendingIndex = -1;
    private boolean wallpaperPending = false; // true if a wallpaper has been set and is pending success callback

    /**
     * A single final instance, so the same object registered in onCreate is the one unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Static so the static nested view holder, which has no reference to the activity, can read it
     * when deciding which menu entries to offer.
     */
    private static boolean shareEnabled = true;
    /**
     * Fixed when the class loads, from DeviceSupport; every wallpaper path checks it first.
     */
    private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();


    /* Share and wallpaper file export utilities */

    private Uri exportPhoto(int index, boolean isWallpaper) {
        String asset = getPhotoPath(index);

        if (!asset.equals("")) {
            Uri assetFile = Uri.parse(asset);
            if (assetFile != null) {

                File directory, newFile = null;
                String path, fileName, extension, completePath;
                Uri fileUri = null;

                // The last path segment is the asset's file name, for example "rose.png", and the
                // extension keeps its dot, ".png".
                fileName = assetFile.getLastPathSegment();
                extension = fileName.substring(fileName.lastIndexOf("."));

                // In wallpaper mode the base name becomes "wallpaper" but the asset's own
                // extension is kept, so "rose.png" is saved as wallpaper.png, or wallpaper1.png if
                // that already exists; share mode keeps "rose".
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                // API 8 and later ask the system for the public Pictures directory; older releases
                // build the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases y Saludos");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases y Saludos");
                }

                // mkdirs creates any missing parent folders too; its result is not checked, so a
                // folder that can't be made shows up later as an IOException when the copy opens
                // its output file.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                path = directory.getAbsolutePath();

                if (path != null) {
                    completePath = uniqueFileName(path, fileName, extension);
                    if (completePath != null) {
                        fileUri = Uri.parse(completePath);
                        if (fileUri != null) {
                            newFile = new File(fileUri.getPath());
                        }
                    }
                }

                if (newFile != null) {
                    try {
                        // openFd throws an IOException for an asset that is stored compressed in
                        // the package, which lands in the catch below like any other copy failure.
                        copyAsset(getResources().getAssets().openFd(asset), newFile);
                        // Asks the media scanner to index the new file, so gallery apps and the
                        // MediaStore lookup in setAsWallpaper can find it; the scan runs on its
                        // own time, which is why setAsWallpaper can also insert the row itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file before telling the user; the same
                        // failure toast is shown in share and wallpaper mode.
                        newFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // Returns the planned Uri even when the copy failed (its file is then deleted) or no
                // file was made, so callers must check the file exists before using it.
                return fileUri;
            }
        }
        // Reached when the index's entry in the full-size photo array is an empty string.
        return null;
    }


    private static String uniqueFileName(String storagePath, String name, String extension) {
        String fileName = name + extension;
        File file = new File(storagePath, fileName);
        int n = 0;

        while (file.exists()) {
            n++;
            fileName = name + n + extension;
            file = new File(storagePath, fileName);
        }

        return "file://" + storagePath + File.separator + fileName;
    }

    /**
     * Streams the asset into dest in 8 KB chunks and rethrows any IOException, so exportPhoto's
     * catch can delete the partial file and warn the user.
     */
    private static void copyAsset(final AssetFileDescriptor afd, final File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            byte[] buffer = new byte[8192];
            int len;

            // read returns -1 at the end of the stream and may fill less than the whole buffer, so
            // only the first len bytes of each chunk are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown so the caller still sees the failure.
            throw e;

        } finally {
            // Closing the BufferedOutputStream flushes its remaining buffered bytes, so the file
            // is only complete once this block has run.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Binds one cell per entry of the thumbnail array, each a square of itemSize pixels, and loads
     * images through the shared BitmapCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Turns a tap into an adapter position for the listener and builds the long-press menu for
         * the same position.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener listener;
            ImageView thumbnail = null;


            public PhotoViewHolder(View itemView, int size, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // The menu listener is attached only when at least one action is enabled, so a
                // long-press does nothing when both are switched off.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes the thumbnail a square whose side is the cell width computed in
                    // onCreate from display width and span count.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is
                    // being removed; the value is passed on as it is.
                    int position = getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position goes into each menu item's id and the group id names the action, 1
                // for wallpaper and 3 for share; onContextItemSelected reads both back.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        private int itemSize;
        private BitmapCache imageLoader = null;
        private PhotoClickListener clickListener;

        /**
         * Names the thumbnail list; getPhotoPath reads the separate full-size list, and both are
         * indexed by the same position.
         */
        int photoListRes = R.array.Gallery145228_photo_index_files;
        String[] photoFiles;
        Resources resources;

        public PhotoAdapter(@NonNull Context context, int size, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoListRes);
            this.itemSize = size;
            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            // The count comes from the thumbnail array, so the full-size array needs at least as
            // many entries for getPhotoPath to work on every position.
            return photoFiles.length;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder h = (PhotoViewHolder) holder;

            if (h == null || h.thumbnail == null) {
                return;
            } else {

                // The asset path is built from the thumbnail name under the gallery folder; the
                // view is tagged with it and the callback gets the same view and path.
                String uri = "Gallery145228/gallery_781443_616791_145228/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(h.thumbnail, uri);
                h.thumbnail.setTag(uri);
                BitmapDrawable bd = imageLoader.getDrawable(uri, callback);

                // set the image right away if it is already available
                if (bd != null) {
                    h.thumbnail.setImageDrawable(bd);
                    h.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the cell layout parameters
            // from the parent while leaving the attaching to RecyclerView.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, itemSize, clickListener);
        }
    }


    /**
     * Returns the full-size asset path for index from the photo_files array, or "" for an empty
     * entry, which exportPhoto, setAsWallpaper and share all treat as nothing to do; an index past
     * the array's end throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int index) {

        String files[] = getResources().getStringArray(R.array.Gallery145228_photo_files);

        if (!"".equals(files[index])) {
            return "Gallery145228/gallery_781443_616791_145228/" + files[index];
        } else {
            return "";
        }
    }

    /**
     * On Gingerbread and later, or when WallpaperFallback prefers a chooser, this exports a copy
     * and offers it to other apps; otherwise it streams the asset straight into WallpaperManager.
     * onContextItemSelected makes sure the storage permission is granted before calling it.
     */
    private void setAsWallpaper(int index) {

        if (wallpaperEnabled) {
            Uri file;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser()) {
                // Export a copy of the image and let the user pick an app to set it

                if (wallpaperEnabled) {
                    String asset = getPhotoPath(index);

                    if (!asset.equals("")) {
                        // wallpaperEnabled is true here, so the export runs in wallpaper mode and
                        // the copy is named wallpaper plus the asset's extension.
                        file = exportPhoto(index, wallpaperEnabled);
                        String filePath = file.getPath();
                        File fileIn = new File(filePath);

                        String imagePath = fileIn.getAbsolutePath();
                        ContentResolver cr = getContentResolver();

                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{imagePath}, null);
                        Uri newUri;

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the item Uri by appending the row id, for example id 42 gives
                            // EXTERNAL_CONTENT_URI/42.
                            newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // if the media isn't already in the media store, insert the new row
                            if (fileIn.exists()) {

                                // When the scan started by exportPhoto hasn't added the row yet,
                                // inserting one with just the path gives a content Uri at once.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, imagePath);
                                newUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {

                                // File not found
                                newUri = null;
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (newUri != null) {
                            // ATTACH_DATA with an image type offers the picture to apps that can
                            // use one, such as wallpaper setters; the grant flags let the chosen
                            // app open the content Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(newUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (android.content.ActivityNotFoundException e) {
                                // With no app to answer the chooser, WallpaperFallback is tried
                                // first, and WallpaperManager is used directly only when that
                                // isn't available.
                                if (WallpaperFallback.isAvailable()) {
                                    WallpaperFallback.launch(this);
                                } else {
                                    // If there isn't a gallery available we can still set via the system API
                                    try {
                                        if (!asset.equals("")) {
                                            try {
                                                // The flag is raised before setStream so the
                                                // wallpaper-changed broadcast that follows makes
                                                // WallpaperReceiver show the success toast.
                                                wallpaperPending = true;
                                                InputStream ims = getResources().getAssets().open(asset);

                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                try {
                                                    wm.setStream(ims);
                                                } finally {
                                                    // Closing in finally releases the asset stream even
                                                    // when setStream throws.
                                                    ims.close();
                                                }

                                                getActivityTitleForAnalytics();

                                            } catch (IOException e1) {

                                                // Lowered again so the receiver won't report success
                                                // for a wallpaper that failed to set.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {

                                        // nothing to do if the asset doesn't exist
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older versions set the wallpaper directly from the asset
                String asset = getPhotoPath(index);

                if (!asset.equals("")) {
                    try {
                        // Same flag order as in the chooser fallback: raise before setStream,
                        // lower again on IOException.
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(asset);

                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(ims);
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
        }
    }

    @Override
    public void onPhotoClick(int index) {

        Class contentClass;

        try {
            // The detail activity is looked up by name; if the class can't be found the exception
            // is swallowed and the tap does nothing.
            contentClass = Class.forName("com.mivorio.dev616791.app781443.Gallery145228_Content");
            Intent intent = new Intent(this, contentClass);
            // With CLEAR_TOP, if the detail activity is already in the back stack, the activities
            // above it are closed and it comes forward instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Carries the tapped adapter position under the key "index_position".
            intent.putExtra("index_position", index);
            ActivityLauncher.start(this, intent);

        } catch (ClassNotFoundException e) {

            // just in case the class does not exist we don't crash
        }
    }

    // *************** MivorioActivity implementation *************************************************

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same string is used as the toolbar title in onCreate.
        return getString(R.string.Gallery145228_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentReachabilityChecker reachabilityChecker = new MivorioActivity.ParentReachabilityChecker();

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    // ****************************************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void addWallpaperReceiver() {
        // The system sends ACTION_WALLPAPER_CHANGED after the wallpaper changes, which is how a
        // successful setStream is noticed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered once per instance here and unregistered in onDestroy; the two calls must stay
        // paired.
        addWallpaperReceiver();

        if (themeId == -1) {
            themeId = ThemeResolver.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery145228_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The target cell is a third of the shorter screen side, for example min(1080/3,
            // 1920/3) = 360 on a 1080x1920 portrait display.
            final int minDimenAll = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            itemSize = minDimenAll;

            // Columns are rounded up so a cell never exceeds the target. Example: a 1000x1200
            // display gives a target of 333, 1000/333 = 3.003 columns, span 4 and itemSize 250; a
            // 1920x1080 one gives a target of 360, 5.33 columns, span 6 and itemSize 320.
            double columns = (double) display.getWidth() / minDimenAll;
            spanCount = (int) columns;
            if (spanCount < columns)
                spanCount++;
            // Recomputed so spanCount cells fill the width; the integer division can leave a few
            // pixels over.
            itemSize = display.getWidth() / spanCount;

            // Fixed size lets RecyclerView skip measuring itself again when its items change.
            recyclerView.setHasFixedSize(true);

            // layoutStyle starts at 1, which is GridLayoutManager.VERTICAL, so the grid branch is
            // taken; HORIZONTAL (0) and any other value give a plain list.
            switch (layoutStyle) {
                case GridLayoutManager.HORIZONTAL:
                    // default linear layout
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case GridLayoutManager.VERTICAL:
                    // grid layout with thumbnails
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);


            adapter = new PhotoAdapter(this, itemSize, Gallery145228.this);

            if (layoutStyle == GridLayoutManager.VERTICAL) {
                // Grid spacing of 4.0f is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // The banner goes into contentAdLayout and is loaded again by onDelayedAdLoad.
        AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * itemSize and spanCount are filled in onCreate before the adapter is made, since the adapter
     * reads itemSize when built.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    private int layoutStyle = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.

        if (requestCode != FILE_EXPORT_PERMISSION_REQUEST) {
            // Codes other than the storage request are handed to super unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return; // some other request
        } else {

            // The result arrays are empty when the request is cancelled, and only one permission
            // was asked for, so only the first result is checked; on a grant the wallpaper flow
            // resumes with the index saved earlier, and a denial does nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                setAsWallpaper(selectedPosition);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        Intent share;
        // The item id is the adapter position stored by onCreateContextMenu; NO_POSITION (-1)
        // means the item was gone and the menu event goes to super.
        int index = item.getItemId();

        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:  // set as wallpaper
                if (wallpaperEnabled) {
                    // Code and index are stored first because the permission flow may return later
                    // through the dialog or onRequestPermissionsResult.
                    permissionRequestCode = FILE_EXPORT_PERMISSION_REQUEST;
                    selectedPosition = index;

                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Android reports a rationale is due after an earlier denial; OK in the
                        // dialog then requests the permission, Cancel does nothing.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    switch (i) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery145228.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            AlertDialog ad = new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create();
                            ad.show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, FILE_EXPORT_PERMISSION_REQUEST);
                        }
                        // Without the permission this breaks out, leaving setAsWallpaper to
                        // onRequestPermissionsResult.
                        break;
                    }
                    // Permission already granted, so the wallpaper is set at once.
                    setAsWallpaper(selectedPosition);
                }
                break;

            case 2:
                break;

            case 3: // share
                if (shareEnabled) {

                    share = null;

                    if (shareEnabled) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");

                        String asset = getPhotoPath(index);

                        if (!asset.equals("")) {
                            // The stream Uri points at the provider authority with the asset path
                            // appended, so sharing copies nothing to storage and needs no storage
                            // permission.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app781443.provider.FileAssetProvider/" + asset));
                            share = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }

                    if (share != null) {

                        startActivity(share);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // True tells the framework the menu item was handled.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; a receiver left registered after the activity
        // is destroyed leaks it.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner again once the base class signals a delayed ad load.
        AdBanner.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperPending; a wallpaper change
     * while the flag is false shows nothing, and each raise of the flag yields at most one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // show a message that the wallpaper was successfully set
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
