/*
 * Shows a grid of photo assets in which a tap opens a detail screen and a long press offers "set
 * as wallpaper" and "share". onCreate sizes square thumbnails from the display and attaches a
 * PhotoAdapter. Each view holder reports taps to onPhotoClick and builds a context menu whose
 * group id picks the action and whose item id carries the adapter position; onContextItemSelected
 * then acts on that menu item. The wallpaper action first makes sure storage write permission is
 * granted, keeping the position in pendingPosition, and then setAsWallpaper either exports the
 * asset and offers a chooser or hands the asset stream to WallpaperManager. The wallpaperPending
 * flag is shared with WallpaperChangeReceiver, which shows a success toast for a direct set.
 */
package com.mivorio.dev616791.app781443;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

/**
 * Registers itself as the adapter's PhotoClickListener, so a tap on any grid cell comes back here
 * with that cell's adapter position.
 */
public class Gallery145230 extends MivorioActivity implements PhotoClickListener {
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it in only while it still holds -1.
     */
    int themeId = -1;
    private int cachedIndex = -1;
    /**
     * Set just before a direct WallpaperManager set and cleared on an I/O failure or by the
     * receiver's success toast; the chooser route never sets it, so that route shows no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Holds 2 while a storage request is pending; PermissionRequestListener reads it so a request
     * made from the rationale dialog lands in case 2 of onRequestPermissionsResult.
     */
    int pendingPermissionRequestCode;

    /**
     * These flags are fixed once in the static block; the view holders read them to decide which
     * context menu entries to add, and onContextItemSelected reads them to decide which actions
     * run.
     */
    private static boolean canSetWallpaper;
    private static boolean canShare;
    private static MivorioActivity.ParentReachabilityChecker parentHelper;
    /**
     * Both values are computed in onCreate from the display size; until then they hold 0.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    static {
        Gallery145230.canShare = true;
        // Wallpaper is offered only when the device is not reported as unsupported.
        Gallery145230.canSetWallpaper = !DeviceSupport.isWallpaperUnsupported();
        Gallery145230.parentHelper = new MivorioActivity.ParentReachabilityChecker();
    }

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * A value of 1 gives a grid with spacing between cells; 0 or any other value gives a plain
     * vertical list.
     */
    private int layoutType = 1;
    /**
     * Adapter position of the photo waiting on the storage permission, kept so the permission
     * callback can resume with the same photo.
     */
    private int pendingPosition;
    /**
     * Created once in the constructor so that the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver;

    public Gallery145230() {
        super();
        this.wallpaperReceiver = new WallpaperChangeReceiver();
    }

    // Copies the photo asset into the public Pictures folder and returns the new file's URI.
    private Uri exportPhotoToStorage(final int position, final boolean asWallpaper) {
        final String photoPath = this.getPhotoPath(position);
        File file = null;
        // An empty path means that slot has no file, and the method returns null.
        if (photoPath != "") {
            final Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String lastPathSegment = photoUri.getLastPathSegment();
                // The extension keeps its dot, so a last segment of "sunset.jpg" gives ".jpg".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // Wallpaper exports always take the base name "wallpaper" with the photo's own
                // extension, so repeated exports become wallpaper.jpg, wallpaper1.jpg and so on.
                if (asWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    }
                    else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // FROYO and later use the public Pictures directory API; older versions build the
                // same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases y Saludos");
                }
                else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases y Saludos");
                }
                if (!directory.exists()) {
                    // Creates the folder, with any missing parents, on the first export.
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = buildUniqueFilePath(absolutePath, lastPathSegment, extension);
                }
                Uri fileUri;
                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        // getPath drops the file scheme, leaving the plain filesystem path for the
                        // File.
                        file = new File(fileUri.getPath());
                    }
                }
                else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // The asset is opened as a file descriptor and streamed into the new file,
                        // and an I/O error lands in the catch below.
                        copyAssetToFile(this.getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new picture so that gallery apps can
                        // list it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        // Removes the partly written file so no truncated image is left in
                        // Pictures.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Tries baseName+extension, then baseName1+extension, baseName2+extension and so on, and
     * returns the first name not present in the directory as a file URI string; if wallpaper.jpg
     * and wallpaper1.jpg exist, it returns the URI for wallpaper2.jpg.
     */
    private static String buildUniqueFilePath(final String directory, final String baseName, final String extension) {
        // n follows n2, so the first try has no number; the loop has no upper bound and ends only
        // when a free name is found.
        for (int n = 0, n2 = 0; ; ++n2, n = n2) {
            String fileName = baseName + extension;
            if (n != 0) {
                fileName = baseName + n + extension;
            }
            if (!new File(directory, fileName).exists()) {
                return "file://" + directory + File.separator + fileName;
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks, replacing any earlier content, and rethrows
     * an I/O error after printing it.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = inputStream.read(buffer);
                // read returns -1 only at the end of the asset, and any other count is written out
                // in full.
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            // The input stream is closed before the output stream; an exception thrown here
            // replaces any exception already in flight from the copy.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    /**
     * Maps a grid position to the full-size photo's asset path through the photo files array; the
     * adapter takes its thumbnails from a separate index array, so both arrays must list photos in
     * the same order.
     */
    private String getPhotoPath(final int position) {
        final String[] photoFiles = this.getResources().getStringArray(R.array.Gallery145230_photo_files);
        // position must be inside the array, and an empty entry gives "" for callers to test.
        if ("".equals(photoFiles[position])) {
            return "";
        }
        return "Gallery145230/gallery_781443_616791_145230/" + photoFiles[position];
    }

    /**
     * Picks one of two routes. On GINGERBREAD and later, or when WallpaperFallback prefers a
     * chooser, it exports the photo, finds or creates its MediaStore entry and offers an "attach
     * data" chooser. On older devices it hands the asset stream directly to WallpaperManager.
     */
    private void setAsWallpaper(final int position) {
        if (!Gallery145230.canSetWallpaper) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser()) {
            if (!Gallery145230.canSetWallpaper) {
                return;
            }
            final String photoPath = this.getPhotoPath(position);
            if (photoPath != "") {
                // canSetWallpaper is true on this path, so the export is always named as a
                // wallpaper file.
                final Uri exportedUri = this.exportPhotoToStorage(position, Gallery145230.canSetWallpaper);
                final File file = new File(exportedUri.getPath());
                final String absolutePath = file.getAbsolutePath();
                // Looks for a MediaStore row whose DATA column holds the exported file's absolute
                // path.
                final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);
                Uri uri;
                if (cursor != null && cursor.moveToFirst()) {
                    // Builds the content URI by appending the found row id to the external images
                    // collection URI.
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                }
                else if (file.exists()) {
                    // When the file is not indexed yet, a row holding only its path is inserted
                    // and the returned URI is used.
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                    uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
                else {
                    uri = null;
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (uri == null) {
                    // Without a content URI there is nothing to offer, and the method returns
                    // silently.
                    return;
                }
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The read and write grants let the chosen app open the URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chosen app start in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();
                try {
                    this.startActivity(chooser);
                }
                catch (ActivityNotFoundException ex) {
                    // If no activity can handle the chooser, WallpaperFallback is tried first, and
                    // the direct WallpaperManager set below is the last resort.
                    if (WallpaperFallback.isAvailable()) {
                        WallpaperFallback.launch(this);
                        return;
                    }
                    try {
                        if (photoPath != "") {
                            try {
                                // Raised before setStream so that the WALLPAPER_CHANGED broadcast
                                // caused by this set produces the success toast.
                                this.wallpaperPending = true;
                                final InputStream inputStream = this.getResources().getAssets().open(photoPath);
                                try {
                                    // setStream applies the image, and the stream is closed in the
                                    // finally block whether or not it succeeds.
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                }
                                finally {
                                    inputStream.close();
                                }
                                this.getActivityTitleForAnalytics();
                            }
                            catch (IOException ex2) {
                                this.wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (NullPointerException ex3) {}
                }
            }
        }
        else if (Gallery145230.canSetWallpaper) {
            // This branch covers versions older than GINGERBREAD that don't prefer a chooser, and
            // it always sets the wallpaper directly from the asset.
            final String photoPath = this.getPhotoPath(position);
            if (photoPath == "") {
                return;
            }
            try {
                this.wallpaperPending = true;
                final InputStream inputStream = this.getResources().getAssets().open(photoPath);
                try {
                    WallpaperManager.getInstance(this).setStream(inputStream);
                }
                finally {
                    inputStream.close();
                }
                this.getActivityTitleForAnalytics();
            }
            catch (IOException ex) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onPhotoClick(final int indexPosition) {
        try {
            final Intent intent = new Intent(this, Class.forName("com.mivorio.dev616791.app781443.Gallery145230_Content"));
            // An existing detail screen above this one in the stack is reused instead of another
            // being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", indexPosition);
            ActivityLauncher.start(this, intent);
        }
        catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery145230_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery145230.parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {

        final int itemId = menuItem.getItemId();
        // NO_POSITION means the holder had no adapter position when the menu was built, so there
        // is no photo to act on.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(menuItem);
        }
        final int groupId = menuItem.getGroupId();
        Intent intent = null;
        switch (groupId) {
            case 1:
                if (!Gallery145230.canSetWallpaper) {
                    return true;
                }
                // Code 2 matches case 2 of onRequestPermissionsResult, and the position is saved
                // so the callback can carry on with the same photo.
                this.pendingPermissionRequestCode = 2;
                this.pendingPosition = itemId;
                // Exporting the wallpaper file writes to shared storage, which needs this
                // permission.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // After an earlier denial, an explanation dialog is shown first, and its OK
                    // button makes the request through PermissionRequestListener.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final String message = this.getString(R.string.file_save_permission_request);
                        final PermissionRequestListener permissionRequestListener = new PermissionRequestListener(this);
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, permissionRequestListener).setNegativeButton(android.R.string.cancel, permissionRequestListener).create().show();
                        return true;
                    }
                    // The result arrives later in onRequestPermissionsResult, and returning true
                    // consumes the menu item meanwhile.
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                    return true;
                }
                else {
                    // With the permission already granted, the wallpaper is set at once.
                    this.setAsWallpaper(this.pendingPosition);
                    return true;
                }
            case 3:
                if (!Gallery145230.canShare) {
                    return true;
                }
                if (Gallery145230.canShare) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    final String photoPath = this.getPhotoPath(itemId);
                    if (photoPath != "") {
                        // The stream URI points at the asset path under the app's
                        // FileAssetProvider authority, so the receiving app reads the photo
                        // through that provider without it being exported.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app781443.provider.FileAssetProvider/" + photoPath));
                        // The send intent is wrapped in a chooser titled with the share_using
                        // string.
                        intent = Intent.createChooser(intent, this.getString(R.string.share_using));
                    }
                    else {
                        intent = null;
                    }
                }
                if (intent == null) {
                    return true;
                }
                break;
            case 2:
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
        // Only the share case gets here, and always with a non-null chooser intent.
        this.startActivity(intent);
       return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime and unregistered in onDestroy, so the success
        // toast can arrive after a direct set returns.
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.getThemeId(this);
        }
        this.setToolbarTitle(R.string.Gallery145230_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter screen side; on a 1080x1920 screen that gives
            // min(360, 640) = 360, and 1080 / 360 = 3 columns.
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            // Rounds the column count up when the width isn't an exact multiple; on a 1920x1080
            // screen the size is 360, 1920 / 360 gives 5 and 5.33 > 5, so the grid gets 6 columns.
            if (this.columnCount < (double) defaultDisplay.getWidth() / this.thumbnailSize) {
                ++this.columnCount;
            }
            // Shrinks the cell so the columns fill the width; with 6 columns at 1920 wide each
            // cell is 320.
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            // layoutType starts at 1, so the grid manager with columnCount spans is used unless
            // the field is changed.
            switch (this.layoutType) {
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The adapter gets the final square size and this activity as the tap listener for
            // every cell.
            this.adapter = new PhotoAdapter(this, this.thumbnailSize, this);
            if (this.layoutType == 1) {
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Loads the banner into the content ad layout on creation, and onDelayedAdLoad loads it
        // again later.
        AdBanner.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 2:
                // An empty result array means the request was cancelled, and then nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.pendingPosition);
                    break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one cell for each entry in the photo index array, loads each thumbnail from the
     * gallery asset folder through the shared BitmapCache, and sizes every cell to the same
     * square.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private BitmapCache imageCache;
        private final LayoutInflater inflater;
        int photoFilesArrayId;
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(final Context context, final int thumbnailSize, final PhotoClickListener clickListener) {
            this.imageCache = null;
            this.photoFilesArrayId = R.array.Gallery145230_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            // The file list is read once here, and its length is the item count for the whole life
            // of the adapter.
            this.photoFiles = this.resources.getStringArray(this.photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder)viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                final String assetPath = "Gallery145230/gallery_781443_616791_145230/" + this.photoFiles[position];
                final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(photoViewHolder.thumbnail, assetPath);
                // The view is tagged with the asset path before the cache lookup; if the cache
                // returns a drawable right away, it is shown and the tag cleared, otherwise the
                // tag stays and the callback built for that path is handed to the cache.
                photoViewHolder.thumbnail.setTag(assetPath);
                final BitmapDrawable drawable = this.imageCache.getDrawable(assetPath, imageLoadCallback);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // Every holder gets the same square size and listener, so all cells share one layout
            // size.
            return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false), this.thumbnailSize, this.clickListener);
        }

        /**
         * Reports taps to the listener and builds the long-press menu; the menu listener is
         * attached only while at least one of the two actions is enabled.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(final View view, final int thumbnailSize, final PhotoClickListener clickListener) {
                super(view);
                this.thumbnail = null;
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                if (Gallery145230.canSetWallpaper || Gallery145230.canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // LinearLayout params with the same width and height make the thumbnail
                    // square.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (this.clickListener != null) {
                    // getAdapterPosition may be NO_POSITION during a layout change, and it is
                    // passed on unchanged.
                    this.clickListener.onPhotoClick(this.getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                final int adapterPosition = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery145230.canSetWallpaper) {
                    // The item id is the adapter position, and groups 1 and 3 match the wallpaper
                    // and share cases in onContextItemSelected.
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery145230.canShare) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Reacts to every wallpaper-changed broadcast but shows a toast only while a direct set is
     * pending, and clearing the flag limits it to one toast for each set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery145230.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery145230.this.wallpaperPending = false;
            }
        }
    }
}
