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

public class Gallery145222 extends MivorioActivity implements PhotoClickListener {
	int permissionCode;
	private int pendingPosition;
	private static final int PERMISSIONS_FOR_WALLPAPER = 2;
	// Context menu group ids.
	private static final int SET_AS_WALLPAPER_GROUP = 1;
	private static final int SHARE_GROUP = 3;
	private static boolean shareEnabled = true;
	private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();

	int themeId = -1;
	private int lastIndex = -1;
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	PhotoAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0 = list, 1 = grid
	private int layoutType;
	private static MivorioActivity.ParentReachabilityChecker parentHelper = new MivorioActivity.ParentReachabilityChecker();

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the pair must stay matched across the
		// activity's lifetime.
		registerReceiver(wallpaperReceiver, filter);
		layoutType = 1;
		if (themeId == -1) {
			themeId = ThemeResolver.getThemeId(this);
		}
		setToolbarTitle(R.string.Gallery145222_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			// Calculate ideal thumbnail size given the current screen width.
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Aims for three thumbnails across the shorter side of the screen. For example, on
			// 1080x1920 this gives min(360, 640) = 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Determine number of columns.
			// Use floor but then add one if the floor is less than the true value.
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
				columnCount += 1;
			}
			// Adjust thumbnail size based on number of columns. This causes size to be a hair larger since previous calculation assumes no padding,
			// but this way composite width adds up exactly to width of display (or better).
			thumbnailSize = display.getWidth() / columnCount;
			// this is a large set, performance will be better if the size won't be changed by content
			recyclerView.setHasFixedSize(true);
			// use a linear or grid layout manager
			switch (layoutType) {
				case 1: {
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			recyclerView.setLayoutManager(layoutManager);
			photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(photoAdapter);
		}
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBanner.load(this, adLayout);
	}

	@Override
	public void onDestroy()	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the adapter position set in onCreateContextMenu, and the group id
		// carries the action.
		int photoClicked = item.getItemId();
		if (photoClicked != RecyclerView.NO_POSITION) {
			int actionCode = item.getGroupId();
			switch (actionCode) {
				case SET_AS_WALLPAPER_GROUP: {
					if (wallpaperEnabled) {
						this.permissionCode = PERMISSIONS_FOR_WALLPAPER;
						// Remembered so that onRequestPermissionsResult can apply the same photo
						// once permission is granted.
						pendingPosition = photoClicked;
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								DialogInterface.OnClickListener permissionResponseHandler = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// Uses permissionCode, which was just set to
												// PERMISSIONS_FOR_WALLPAPER, so the result is routed
												// back to the wallpaper branch.
												ActivityCompat.requestPermissions(Gallery145222.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
												break;
										}
									}
								};
								String prompt = getString(R.string.file_save_permission_request);
								new AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok, permissionResponseHandler).setNegativeButton(android.R.string.cancel, permissionResponseHandler).create().show();
							} else {
								ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_FOR_WALLPAPER);
							}
							// The wallpaper is applied later from onRequestPermissionsResult, not
							// here.
							return true;
						}
						applyAsWallpaper(pendingPosition);
					}
					return true;
				}
				case SHARE_GROUP: {
					Intent sendIntent = null;
					if (shareEnabled) {
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");
						String pictureName = getPhotoPath(photoClicked);
						// This compares the reference against "" rather than the content, matching
						// what getPhotoPath returns for an empty entry.
						if (pictureName != "") {
							// The share URI points at this app's asset provider with the asset
							// path appended, so the receiving app reads straight from the packaged
							// asset.
							Uri uri = Uri.parse("content://com.mivorio.dev616791.app781443.provider.FileAssetProvider/" + pictureName);
							sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
							sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						} else {
							sendIntent = null;
						}
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
						return true;
					}
					break;
				}
				// Group 2 is consumed without any action.
				case 2:
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		// If we didn't handle the item ourselves, pass it on.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the wallpaper request is handled here; other request codes go to the superclass.
		if (requestCode != PERMISSIONS_FOR_WALLPAPER) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// An empty result array happens when the request is cancelled, and it is treated as a
		// denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			applyAsWallpaper(pendingPosition);
		}
	}

	/*
		Copies the selected image asset into the public Pictures folder.
		*/
	private Uri copyImageToGallery(int position, boolean setAsWallpaper) {
		// Builds the asset path for the position; an empty string means the entry has no file, and
		// the method then returns null.
		String pictureName = getPhotoPath(position);
		if ( pictureName != "" ) {
			Uri from = Uri.parse(pictureName);
			Uri to = null;
			if (from != null) {
				File tempWallpaper = null;
				// Get extension of the file to see if we are dealing with a jpg or png.
				String fileName = from.getLastPathSegment();
				// Keeps everything from the last dot on as the extension, e.g. "beach.png" gives
				// ".png". A name without a dot makes lastIndexOf return -1, and substring then
				// throws.
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (setAsWallpaper) {
					// Copy as "wallpaper", keeping the original extension so the file has a mime type the wallpaper service knows about.
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						// The wallpaper copy is always based on "wallpaper", so repeated calls
						// produce wallpaper.jpg, wallpaper1.jpg and so on rather than overwriting
						// one file.
						fileName = "wallpaper";
					} else {
						// if all else fails, assume JPEG
						fileName = "wallpaper";
						extension = ".jpg";
					}
				} else {
					// we can use the underlying file name for this one.
					if (fileName == null || "".equals(fileName)) {
						// but if something is wrong here, at least give it an image name.
						fileName = "image";
						extension = ".jpg";
					}
				}
				// Build directory path considering SDK versions less than 8
				String picturesPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator: Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator;
				File destination = new File(picturesPath + "Frases y Saludos");
				// Create directory if it is missing.
				if (!destination.exists()) {
					destination.mkdirs();
				}
				String destinationPathString = destination.getAbsolutePath();
				// Ensure file name is unique
				if ( destinationPathString != null) {
					destinationPathString = uniqueFileUri(destinationPathString, fileName, extension);
				}
				if (destinationPathString != null) {
					to = Uri.parse(destinationPathString);
					if (to != null) {
						tempWallpaper = new File(to.getPath());
					}
				}
				// Copy the asset and notify the media scanner about the new file.
				if (tempWallpaper != null) {
					try {
						copyAsset(getResources().getAssets().openFd(pictureName), tempWallpaper);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, to));
					}
					catch (IOException e) {
						e.printStackTrace();
						// A failed copy is deleted and reported. The destination URI is still
						// returned, so a caller must check that the file exists.
						tempWallpaper.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return to;
					}
				}
				return to;
			}
		}
		return null;
	}

	private static String uniqueFileUri(String directoryPath, String basePart, String extension) {
		String path = directoryPath + File.separator + basePart + extension;
		File temp = new File(directoryPath, basePart + extension);
		int index = 0;
		while (temp.exists()) {
			index++;
			path = directoryPath + File.separator + basePart + index + extension;
			temp = new File(directoryPath, basePart + index + extension);
		}
		return "file://" + path;
	}

	/**
	 * Streams the asset into the destination in 8 KB chunks. Both streams are closed even when the
	 * copy fails, and any IOException is rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor source, File destination) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new BufferedInputStream(source.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destination));
			byte[] buf = new byte[8192];
			int c;
			while ((c = input.read(buf)) != -1) {
				output.write(buf, 0, c);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if ( input != null ) {
					input.close();
				}
				if ( output != null ) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a list position to an asset path under the gallery folder. It returns "" when the entry
	 * is empty, and callers test for that exact value. Positions outside the array throw.
	 */
	private String getPhotoPath(int fileIndex) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery145222_photo_files);
		String pictureName = "";
		if (!"".equals(photoFiles[fileIndex])) {
			pictureName = "Gallery145222/gallery_781443_616791_145222/" + photoFiles[fileIndex];
		}
		return pictureName;
	}

	private void applyAsWallpaper(int position) {
		// Below API 9, set the wallpaper directly unless the fallback asks for the chooser.
		if (wallpaperEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.prefersChooser()) {
			String pictureName = getPhotoPath(position);
			if ( pictureName != "" ) {
				try {
					// Set before the call so that WallpaperReceiver's toast fires when the change
					// broadcast arrives. It is cleared on failure so that a later unrelated change
					// shows no toast.
					wallpaperPending = true;
					InputStream is = getResources().getAssets().open(pictureName);
					try {
						WallpaperManager.getInstance(this).setStream(is);
					} finally {
						is.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else if ( wallpaperEnabled ) {
			// From API 9 up, we can use an Intent to set the wallpaper. We need to copy the image to the gallery first though.
			String pictureName = getPhotoPath(position);
			if (pictureName != "") {
				// The copy in the gallery gives the chooser a media-store URI that other apps can
				// open.
				Uri wallpaperUri = copyImageToGallery(position, wallpaperEnabled);
				// copyImageToGallery can return null, and getPath here would then throw.
				File tempWallpaper = new File(wallpaperUri.getPath());
				// Look up the copied file in the media store, or register it there.
				Uri uri = null;
				String filePath = tempWallpaper.getAbsolutePath();
				// Looks the copied file up by its path in the media store, so an existing entry is
				// reused rather than inserted again.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
				} else if (tempWallpaper.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				if (cursor != null) {
					cursor.close();
				}
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// Required because the chooser may be started from a context outside an
					// activity task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// When no app handles ATTACH_DATA, the code either opens the fallback or
						// sets the wallpaper directly, as on API levels below 9.
						if (WallpaperFallback.isAvailable()) {
							WallpaperFallback.launch(this);
						}
						else {
							/*
                      No activity handles ATTACH_DATA, so set the wallpaper directly instead.
                            */
							try {
								// same as the direct approach used below API 9
								if (pictureName != "") {
									try {
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(pictureName);
										try {
											WallpaperManager.getInstance(this).setStream(is);
										} finally {
											is.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException ee) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException npe) {
								// don't worry about it
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Shows a confirmation once a wallpaper set from this screen has been applied.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the toast only for wallpapers set from this screen, since wallpaper changes
			// made by other apps also trigger this broadcast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 Opens the detail screen at the given position of the photo within the view.
	 */
	@Override
	public final void onPhotoClick(int position)	{
		try {
			// The detail class is loaded by name. If it is absent, the tap does nothing.
			final Class<?> cls = Class.forName("com.mivorio.dev616791.app781443.Gallery145222_Content");
			Intent intent = new Intent(this, cls);
			// CLEAR_TOP reuses an existing detail screen in the task rather than stacking another
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.start(this, intent);
		}
		catch(ClassNotFoundException e) {

		}
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBanner.load(this, adLayout);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery145222_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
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
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	public static final class PhotoAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private BitmapCache imageCache = null;
		Resources resources;
		int photoArrayId = R.array.Gallery145222_photo_index_files;
		String[] photoFiles;
		private int thumbnailSize;
		private PhotoClickListener listener;

		public PhotoAdapter(Context ctx, int thumbnailSize, PhotoClickListener listener) {
			inflater = LayoutInflater.from(ctx);
			imageCache = BitmapCache.getInstance(ctx);
			resources = ctx.getResources();
			photoFiles = resources.getStringArray(photoArrayId);
			this.thumbnailSize = thumbnailSize;
			this.listener = listener;
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		//  Replace the contents of a view (pass it to the view holder)
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder != null) {
				if (thumbnailHolder.thumbnail != null) {
					// The path is also used as the view tag, so the asynchronous loader can tell
					// whether the view has since been rebound to another photo.
					String url = "Gallery145222/gallery_781443_616791_145222/" + photoFiles[position];
					ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, url);
					thumbnailHolder.thumbnail.setTag(url);
					final BitmapDrawable cachedImage = imageCache.getDrawable(url, callback);
					if (cachedImage != null) {
						thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
						// When the image is served from the cache, the tag is cleared so that a
						// pending callback will not overwrite the image.
						thumbnailHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		//  Create a new view.  Inflate the layout according to the view type.
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			View cell = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.index_grid_entry, viewGroup, false);
			return new ThumbnailHolder(cell, thumbnailSize, listener);
		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			// your view holder should contain everything you need to present the object of information you are given to show.
			public ThumbnailHolder(View cell, int thumbnailSize, PhotoClickListener listener) {
				super(cell);
				clickListener = listener;
				cell.setOnClickListener(this);
				// The context menu is registered only when at least one of its actions is enabled.
				if (wallpaperEnabled || shareEnabled) {
					cell.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) cell.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);
				}
			}

			/**
			 * Call back for when a photo is clicked.
			 */
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// Can be NO_POSITION (-1) if the item is being removed; that value is then
					// passed on unchanged.
					int itemPosition = getAdapterPosition();
					clickListener.onPhotoClick(itemPosition);
				}
			}
			/**
			 * Called when we need to show context menu options for a thumbnail.
			 */
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo oldMenuInfo) {
				// The adapter position is passed as the menu item id.
				int itemPosition = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled ) {
					menu.add(SET_AS_WALLPAPER_GROUP, itemPosition, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(SHARE_GROUP, itemPosition, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
