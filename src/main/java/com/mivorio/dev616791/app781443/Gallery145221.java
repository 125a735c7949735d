/*
 * Shows the bundled photo assets as a grid of square thumbnails, opens a detail activity when one
 * is tapped, and offers a long-press menu to set a photo as wallpaper or share it. The adapter's
 * view holders put the photo's position into each context menu item's id, and
 * onContextItemSelected acts on it. The wallpaper path stores the position in pendingPosition, may
 * ask for external storage write permission, and resumes in onRequestPermissionsResult before
 * calling applyWallpaper. The wallpaperPending flag is shared with a receiver that is registered
 * in onCreate and unregistered in onDestroy, so a success toast appears only after a direct
 * wallpaper set from here.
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

/**
 * Photo Gallery Index module code.
 * 
 */
public class Gallery145221 extends MivorioActivity implements PhotoClickListener {
	
	/**
	 * Static so the static nested PhotoViewHolder can read it when deciding whether to attach a
	 * context menu and add the share entry.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once at class load, and gates both the wallpaper menu entry and all work in
	 * applyWallpaper.
	 */
	private static boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
	
	GalleryAdapter adapter;
    /**
     * Set to 2 before asking for storage permission; the rationale dialog passes it to
     * requestPermissions so the answer lands in case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ThemeResolver.
     */
    int themeId = -1;
    
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
    private static MivorioActivity.ParentReachabilityChecker reachabilityChecker = new MivorioActivity.ParentReachabilityChecker();
	
	/**
	 * Position of the photo chosen for wallpaper, kept across the permission dialog and request so
	 * the same photo is applied after a grant.
	 */
	private int pendingPosition;
	private int lastPosition = -1;
	/**
	 * True only while a direct WallpaperManager set started here is awaiting the system's
	 * wallpaper-changed broadcast; the receiver toasts and clears it, and an IOException clears it
	 * too.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	/**
	 * Square thumbnail edge in pixels and grid column count, both computed from the display size
	 * in onCreate.
	 */
	private int itemWidth = 0;
	private int spanCount = 0;
	
	/**
	 * Chooses the layout manager in onCreate: 0 is linear, 1 is grid, and any other value falls
	 * back to linear. Only the grid gets the spacing decoration.
	 */
	private int layoutType = 1;

	private Uri saveImageToPictures(int position, boolean isWallpaper) {
		String assetPath = getAssetPath(position);
		if (assetPath != "") {
			Uri imageUri = Uri.parse(assetPath);
			if (imageUri != null) {
				String lastPathSegment = imageUri.getLastPathSegment();
				// Takes everything from the last dot onward, dot included, so "a.b.jpg" gives
				// ".jpg".
				String fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
				if (isWallpaper) {
					if ((lastPathSegment == null) || ("".equals(lastPathSegment))) {
						fileExtension = ".jpg";
						lastPathSegment = "wallpaper";
					}
					else {
						fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
						lastPathSegment = "wallpaper";
					}
				} else {
					if ((lastPathSegment == null) || ("".equals(lastPathSegment))) {
						fileExtension = ".jpg";
						lastPathSegment = "image";
					}
				}
				File photosDirectory;
				// From FROYO onward the platform API gives the public Pictures directory; older
				// builds build the same path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					photosDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
							File.separator + "Frases y Saludos");
				} else {
					photosDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Frases y Saludos");
				}
				
				// Creates the subfolder and any missing parents the first time a photo is saved.
				if (!photosDirectory.exists()) {
					photosDirectory.mkdirs();
				}
				
				String photosDir = photosDirectory.getAbsolutePath();
				if (photosDir != null) {
					photosDir = findUniqueFilePath(photosDir, lastPathSegment, fileExtension);
				}
				
				Uri outputPathUri = null;
				if (photosDir != null) {
					outputPathUri = Uri.parse(photosDir);
				}

				File outputFile = null;
				if (outputPathUri != null) {
					outputFile = new File(outputPathUri.getPath());
				}
				
				if (outputFile != null) {
					try {
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; otherwise it throws an IOException and the catch below runs.
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
						copyAsset(afd, outputFile);
						// Let anyone know that new file has been added
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputPathUri);
						sendBroadcast(intent);
						return outputPathUri;
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partly written file and tells the user the image could not
						// be saved.
						outputFile.delete();
						Toast.makeText(this, com.mivorio.dev616791.app781443.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return outputPathUri;
					}
				} else {
					return outputPathUri;
				}
			}
		}
		return null;
	}
	
	private static String findUniqueFilePath(String basePath, String filename, String extension) {
		String newFilename = filename + extension;
		File f = new File(basePath, newFilename);
		int i = 0;
		while (f.exists()) {
			i++;
			newFilename = filename + i + extension;
			f = new File(basePath, newFilename);
		}
		return "file://" + basePath + File.separator + newFilename;
	}

	/**
	 * Copies the asset in 8 KB chunks through buffered streams. Both streams are closed in
	 * finally, and errors are logged and rethrown so saveImageToPictures can delete the partial
	 * file.
	 */
	private static void copyAsset(AssetFileDescriptor assetFd, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
	    	byte[] buffer = new byte[8192];
	        int read;

	        in = new BufferedInputStream(assetFd.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(destFile));

	        while ((read = in.read(buffer)) != -1) {
	            out.write(buffer, 0, read);
	        }
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Looks up the file name at position in the photo_files array and prefixes the gallery asset
	 * folder; a blank entry gives "", which callers treat as no image. The grid takes its
	 * positions from a different array, photo_index_files, so both arrays must list the photos in
	 * the same order and length.
	 */
	private String getAssetPath(int position) {
		String assetPath = "";
		Resources resources = getResources();
		String[] assetList = resources.getStringArray(R.array.Gallery145221_photo_files);
		if (!"".equals(assetList[position])) {
			assetPath = "Gallery145221/gallery_781443_616791_145221/" + assetList[position];
		}
		return assetPath;
	}
    
	/**
	 * Sets the wallpaper in one of two ways. Below GINGERBREAD, unless WallpaperFallback prefers a
	 * chooser, the asset is streamed straight into WallpaperManager. Otherwise the asset is saved
	 * to Pictures, mapped to a media store content URI and offered to a "set as" chooser. If no
	 * activity can take the chooser, it launches WallpaperFallback or sets the wallpaper directly.
	 */
	private void applyWallpaper(int position) {
		if (wallpaperEnabled) {
			boolean useDirect = false;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				useDirect = !WallpaperFallback.prefersChooser();
			}
			if (useDirect) {
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					try {
						// Raised before setStream so the wallpaper-changed broadcast that follows
						// is reported as a success.
						wallpaperPending = true;
						AssetManager assets = getResources().getAssets();
						InputStream inputStream = assets.open(assetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(inputStream);
						} finally {
							inputStream.close();
						}
						
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, com.mivorio.dev616791.app781443.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return;
			} else if (wallpaperEnabled) {
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					// wallpaperEnabled is true in this branch, so the saved copy is named
					// "wallpaper" with a number added when needed.
					Uri imageUri = saveImageToPictures(position, wallpaperEnabled);
					File imageFile = new File(imageUri.getPath());
					String imageFilePath = imageFile.getAbsolutePath();
					// Locate the image in the media store
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ", new String[] { imageFilePath }, null);
					// Reuses the media store row for this file path when one exists. Otherwise it
					// inserts a new row if the file is on disk. If neither applies the URI becomes
					// null and no chooser is shown.
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
						int id = cursor.getInt(columnIndex);
						imageUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imageFilePath);
						imageUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} else {
						imageUri = null;
					}
					if (cursor != null) {
						cursor.close();
					}
					if (imageUri != null) {
						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(imageUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						// Lets the app picked from the chooser read the content URI.
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
						// The chooser is started as a new task.
						wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(wallpaperIntent);
							return;
						} catch (ActivityNotFoundException ignored) {
							// Reached only when no installed activity can take the chooser intent.
							if (WallpaperFallback.isAvailable()) {
								WallpaperFallback.launch(this);
							} else {
								try {
									if (assetPath != "") {
										try {
											wallpaperPending = true;
											AssetManager assets = getResources().getAssets();
											InputStream inputStream = assets.open(assetPath);
											WallpaperManager manager = WallpaperManager.getInstance(this);
											try {
												manager.setStream(inputStream);
											} finally {
												inputStream.close();
											}
											
											getActivityTitleForAnalytics();
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, com.mivorio.dev616791.app781443.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
									return;
								} catch (NullPointerException ignored2) {
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The item id carries the adapter position and the group id the action: 1 is wallpaper and 3
	 * is share. NO_POSITION means the holder was unbound when the menu was built, so the base
	 * class handles it. Group 2 does nothing and reports the item as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		} else {
			switch (item.getGroupId()) {
		        case 1:
					if (wallpaperEnabled) {
						permissionRequestCode = 2;
						pendingPosition = position;
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							// If a rationale should be shown, a dialog explains the request. Only
							// its OK button asks for permission; Cancel leaves the wallpaper
							// unset.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(com.mivorio.dev616791.app781443.R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) { // the positive button is -1
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery145221.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
													permissionRequestCode);
											break;
										}
									}
								};
								final AlertDialog dialog = new AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create();
								dialog.show();
								return true;
							} else {
								// Ask for the permission
								ActivityCompat.requestPermissions(this,
										new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
										2);
								return true;
							}
						}
						// Reached only when the permission is already granted, so the wallpaper is
						// applied at once.
						applyWallpaper(pendingPosition);
					}
					break;
				case 2:
					break;
				// Share sends a content URI made from this app's FileAssetProvider authority and
				// the asset path, so no copy is written. The MIME type is always image/jpeg.
				case 3:
					Intent sendIntent = null;
					if (shareEnabled) {
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");
						String assetPath = getAssetPath(position);
						if (assetPath != "") {
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev616791.app781443.provider.FileAssetProvider/" + assetPath));
							sendIntent = Intent.createChooser(sendIntent, getString(com.mivorio.dev616791.app781443.R.string.share_using));
						} else {
							sendIntent = null;
						}
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
						return true;
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Register for wall paper intent
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the grid is built and paired with unregisterReceiver in onDestroy; the
        // two calls must stay matched.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        
        if (themeId == -1) {
        	themeId = ThemeResolver.getThemeId(this);
        }
		
		setToolbarTitle(com.mivorio.dev616791.app781443.R.string.Gallery145221_activity_title);
		
		recyclerView = (RecyclerView) findViewById(com.mivorio.dev616791.app781443.R.id.recycler);
		if (recyclerView != null) {
	        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	        
	        // The edge is a third of the shorter side, and a partial column is rounded up and the
	        // edge recomputed. For 1920x1080: min(640, 360) is 360 and 1920/360 is 5, but 5 is
	        // less than 5.33, so there are 6 columns and the edge becomes 1920/6, which is 320.
	        // For 1080x1920 it stays at 3 columns of 360.
	        itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	        spanCount = display.getWidth() / itemWidth;
	        // Add another column if we have remainder space
	        if (spanCount < (double) display.getWidth() / itemWidth) {
	        	spanCount++;
	        }
	        itemWidth = display.getWidth() / spanCount;
	
			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			recyclerView.setHasFixedSize(true);
			
			switch (layoutType) {
				case 0:
					// use a linear layout manager
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					// use a grid layout manager
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					// use a linear layout manager
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			
			recyclerView.setLayoutManager(layoutManager);
			// specify an adapter
			adapter = new GalleryAdapter(this, itemWidth, this);
			
			// Add a divider between grid rows
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
	    }
		// The banner goes into contentAdLayout; onDelayedAdLoad repeats this load.
		AdBanner.load(this, (LinearLayout) findViewById(com.mivorio.dev616791.app781443.R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
    	AdBanner.load(this, (LinearLayout) findViewById(com.mivorio.dev616791.app781443.R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregister wallpaper intent receiver
        unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				applyWallpaper(pendingPosition);
			}
			return;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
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
		// Supplies the layout holding the recycler and contentAdLayout views that onCreate looks
		// up.
		setContentView(com.mivorio.dev616791.app781443.R.layout.photo_index_main);
	}
	
    /**
     * Non-static inner class, so it reads and clears the activity's wallpaperPending. The chooser
     * path never sets that flag, so wallpapers set through the chooser or by other apps get no
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only report wallpapers set by this activity
        	if (wallpaperPending) {
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
   		}
        }
    }
    
	/**
     * Provide views to RecyclerView with data from dataSet.
     */
	public static final class GalleryAdapter extends RecyclerView.Adapter {

	    private final LayoutInflater inflater;
	    private BitmapCache imageLoader = null;
	    String[] photoFiles;
	    Resources resources;
	    /**
	     * Thumbnail list, separate from the photo_files array that getAssetPath uses for saving
	     * and sharing.
	     */
	    private int photoArrayId = R.array.Gallery145221_photo_index_files;
	    private int itemWidth;
	    private PhotoClickListener listener;

	    /**
	     * Reads the thumbnail name array once at construction; the item count and every bind use
	     * that snapshot.
	     */
	    public GalleryAdapter(Context context, int itemWidth, PhotoClickListener listener) {
	        this.inflater = LayoutInflater.from(context);
	        this.imageLoader = BitmapCache.getInstance(context);
	        resources = context.getResources();
	        photoFiles = resources.getStringArray(photoArrayId);
	        this.itemWidth = itemWidth;
	        this.listener = listener;
	    }

	    @Override
	    public int getItemCount() {
	        return photoFiles.length;
	    }

	    @Override
	    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
	    	PhotoViewHolder pvh = (PhotoViewHolder)holder;
        	if (pvh != null) {
                if (pvh.thumbnail != null) {
            		// Thumbnails are loaded from the same asset folder that getAssetPath uses.
            		String filePath = "Gallery145221/gallery_781443_616791_145221/" + photoFiles[position];
		    		BitmapDrawable value = null;
				    ImageLoadCallback imageLoaderCallback = new ImageLoadCallback(pvh.thumbnail, filePath);
	                // The tag records which path this view is waiting for. A drawable the cache
	                // returns at once is shown directly and the tag is cleared.
	                pvh.thumbnail.setTag(filePath);
				    value = imageLoader.getDrawable(filePath, imageLoaderCallback);
				    if (value != null) {
		                pvh.thumbnail.setImageDrawable(value);
		                pvh.thumbnail.setTag(null);
				    }
                }
        	}
	    }

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        // create a new view
	        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

	    	// attachToRoot is false because RecyclerView attaches item views itself.
	    	View view = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
	    	
	    	PhotoViewHolder vh = new PhotoViewHolder(view, itemWidth, listener);
	    	return vh;
	    }

	    /**
	     * Makes each thumbnail square at itemWidth and forwards taps to the listener by adapter
	     * position. The context menu is registered only when sharing or wallpaper is enabled.
	     */
	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

	        ImageView thumbnail = null;
	    	private PhotoClickListener listener;

	        public PhotoViewHolder(View view, int itemWidth, PhotoClickListener listener) {
	        	super(view);
	        	this.listener = listener;
	            view.setOnClickListener(this);
	            if (wallpaperEnabled || shareEnabled) {
	            	view.setOnCreateContextMenuListener(this);
	            }
	            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                }
	        }

	        @Override
	        public void onClick(View view) {
	            if (listener != null) {
	                // getAdapterPosition can return NO_POSITION (-1) while a layout is pending;
	                // the value is passed on unchanged.
	                int position = getAdapterPosition();
	                listener.onPhotoClick(position);
	            }
	        }

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id and the group id picks the action,
				// matching the switch in onContextItemSelected.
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

	}

	/**
	 * Finds the content activity by class name at runtime and starts it with the tapped position
	 * in "index_position" and CLEAR_TOP set; if the class cannot be found the tap is ignored.
	 */
	@Override
	public final void onPhotoClick(int position) {
		String contentClassName = "com.mivorio.dev616791.app781443.Gallery145221_Content";
		final Intent activityIntent;
		final Class<?> activityClass;
		try {
			activityClass = Class.forName(contentClassName);
			activityIntent = new Intent(this, activityClass);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityIntent.putExtra("index_position", position);
			ActivityLauncher.start(this, activityIntent);
		} catch (ClassNotFoundException e) {
			// Content activity is not available
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		Resources resources = getResources();
		// Class names of parent activities, read from a string array resource.
		String[] hierarchy = resources.getStringArray(R.array.activity_000_classes);
		return hierarchy;
	}

    @Override
    protected boolean isParentReachable() {
        // A single checker shared by all instances, queried with the "material" key.
        return reachabilityChecker.isReachable(this, "material");
    }
	
	@Override 
	protected String getActivityTitleForAnalytics() {
		String data = getString(com.mivorio.dev616791.app781443.R.string.Gallery145221_activity_title);
		return data;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
}
