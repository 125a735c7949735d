/*
 * Shows a swipeable photo gallery whose images are asset files listed in a string-array resource,
 * with caption toggling, sharing and setting a photo as wallpaper. onCreate builds a
 * PhotoPagerAdapter that creates one PhotoViewerFragment per listed file, jumps to the page passed
 * in the "index_position" extra, and registers a receiver for wallpaper-change broadcasts. Caption
 * visibility is a single flag shared by all pages; it is saved under "CaptionState" and pushed to
 * live fragments through updateFragment and the adapter's weak-reference map. Sharing copies the
 * asset into internal storage and sends a provider URI. Setting a wallpaper first checks the
 * external-storage write permission, then exports the asset to public storage and offers an
 * attach-data chooser, falling back to WallpaperManager.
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

/**
 * Detail screen for one gallery; it is also its own page-change listener, so caption state follows
 * the user's swipes.
 */
public class Gallery145222_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	/**
	 * When true, onCreate reads the starting page from the launching intent's extras.
	 */
	private boolean useIntentIndex = true;
	int currentIndex = -1;

	/**
	 * False on devices that DeviceSupport reports as unsupported; this hides both wallpaper menu
	 * entries and makes setWallpaper return at once.
	 */
	private boolean wallpaperEnabled = true && !DeviceSupport.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;

	/**
	 * Shared caption state: set from captionsDefault, replaced from saved state in onCreate and
	 * onRestoreInstanceState, flipped by the captions menu item, and passed to every new fragment.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Obtained once in onCreate and handed to every fragment that getItem creates.
	 */
	private BitmapCache bitmapCache = null;

	/**
	 * Set to 2 before the dialog is shown; the dialog's OK handler passes it on, so the result
	 * reaches case 2 of onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * True only while a direct WallpaperManager.setStream call started here is in progress; set
	 * back to false on IOException or after the success toast.
	 */
	private boolean wallpaperPending = false;

	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Wallpaper changes made by other apps, or through the chooser path, leave the flag
			// false and show no toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Static, so all instances of this activity share one checker.
	 */
	private static MivorioActivity.ParentReachabilityChecker reachabilityChecker = new MivorioActivity.ParentReachabilityChecker();

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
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
	protected int getDetailOverridesResId() {
		// Maps the two unpinned detail styles to their pinned forms; any other style id from the
		// superclass is returned unchanged.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery145222_activity_title);

		if (savedInstanceState != null) {
			// Defaults to true when the bundle has no "CaptionState" entry.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}

		bitmapCache = BitmapCache.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before the pager is built; the matching unregister is in onDestroy.
		registerReceiver(this.wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; for example, at a display density of
		// 2.0 the margin is 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

		// The adapter must be attached before setCurrentItem, or the pager has no pages to move
		// to.
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			Bundle bundle = getIntent().getExtras();
			int index = -1;
			if (bundle != null) {
				// -1 means the extra is absent; in that case the pager stays on its first page.
				index = bundle.getInt("index_position", -1);
			}
			if (index != -1) {
				// false skips the scroll animation, so the chosen photo appears directly.
				pager.setCurrentItem(index, false);
			}
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBanner.load(this, adLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// The group id carries the action (1 = wallpaper, 3 = share) and every item id is 0;
		// onContextItemSelected switches on the group id.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBanner.load(this, adLayout, AdPlacement.CONTENT);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Reads the pager's live position into a local that hides the currentIndex field.
		int currentIndex = pager.getCurrentItem();
		if (currentIndex == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					setWallpaperWithPermission();
				}
				return true;
			// Group 2 is consumed with no action.
			case 2:
				return true;
			case 3:
				if (shareEnabled) {
					Intent shareIntent = createShareChooser(currentIndex);
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				captionsVisible = !captionsVisible;
				int currentIndex = this.pager.getCurrentItem();
				// Only the visible page animates its caption change.
				updateFragment(currentIndex, captionsVisible, true);
				// Fragments other than the current page get the new caption state without the
				// animation that updateFragment runs for the current page. Only fragments still
				// held by a weak reference are touched; others pick up captionsVisible when
				// getItem recreates them.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(i);
					PhotoViewerFragment fragment = reference != null ? (PhotoViewerFragment) reference.get() : null;
					if ((i != currentIndex) && (fragment != null))
						fragment.setCaptionVisible(captionsVisible, false);
				}
				return true;
			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;
			case R.id.share:
				Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
				if (shareChooser != null)
					startActivity(shareChooser);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The captions item stays only while captionsDefault is true, and the wallpaper item only
		// while wallpaperEnabled is true.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem item;
			// Added in code with the R.id.share id, so the R.id.share case in
			// onOptionsItemSelected handles it; it is always shown in the toolbar with the share
			// icon.
			item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			// 2 is the code that setWallpaperWithPermission uses for its write-permission request.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the page showing when the result arrives, which may differ from the
					// page showing when the request was made.
					setWallpaper(this.pager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void setWallpaperWithPermission() {
		// Kept in a field because the dialog listener below reads it later.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// When a rationale is due, a dialog explains the request first; OK requests the
			// permission and Cancel does nothing.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				// Show permission request popup
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery145222_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			// The permission is already granted, so the wallpaper is set without asking.
			setWallpaper(this.pager.getCurrentItem());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Read back under the same key in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// onRestoreInstanceState runs after onCreate and reapplies the same saved value.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Copies the current asset into the app's internal files directory under a timestamp name and
	 * builds an ACTION_SEND intent for it. It returns null when sharing is off, the path is empty,
	 * or any step of the copy or URI lookup throws.
	 */
	private Intent createShareIntent(int fileIndex) {
		if (shareEnabled) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			String fileName = getPhotoPath(fileIndex);
			if (fileName != "") {
				// The substring starts at the last dot, so the extension keeps its dot; for
				// example, a system time of 1234 ms and a ".png" asset give "1234.png".
				String type = fileName.substring(fileName.lastIndexOf("."));
				String targetFileName = System.currentTimeMillis() + type;
				File assetFile = new File(getFilesDir(), targetFileName);
				try {
					InputStream inputStream = getAssets().open(fileName);
					byte[] buffer = new byte[1024];
					FileOutputStream outputStream = new FileOutputStream(assetFile);
					int length = 0;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while ((length = inputStream.read(buffer, 0, 1024)) > 0) {
						outputStream.write(buffer, 0, length);
					}
					outputStream.close();
					inputStream.close();

					// The URI comes from FileProviderWrapper with the authority packageName +
					// ".provider"; the read grant below lets the receiving app open it.
					Uri assetUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", assetFile);
					int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
					sendIntent.addFlags(flags);
					sendIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
				} catch (Exception ex) {
					return null;
				}
				return sendIntent;
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using; a null share intent makes this
	 * return null too.
	 */
	private Intent createShareChooser(int fileIndex) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(fileIndex);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent,
						getString(R.string.share_using));

			}
		}
		return null;
	}

	/**
	 * One page for each entry of Gallery145222_photo_files; FragmentStatePagerAdapter creates
	 * pages through getItem, and live pages are indexed by position in fragmentRefs.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		// Keeps track of registered fragments in memory
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			if (res == null)
				return null;
			String[] fileArray = res.getStringArray(R.array.Gallery145222_photo_files);
			String[] titleArray = res.getStringArray(R.array.Gallery145222_photo_titles);
			String[] captionArray = res.getStringArray(R.array.Gallery145222_photo_captions);

			if (fileArray == null || titleArray == null || captionArray == null) {
				return null;
			}

			// For example, the entry "a.jpg" becomes
			// "Gallery145222/gallery_781443_616791_145222/a.jpg"; the title and caption arrays are
			// read at the same position, so each must be at least as long as the file array.
			String filePath = "Gallery145222/" + "gallery_781443_616791_145222" + "/" + fileArray[position];

			// The fragment starts with the current caption state, so pages recreated after a
			// toggle match the rest.
			return PhotoViewerFragment.newInstance(filePath, titleArray[position], captionArray[position], captionsVisible, bitmapCache);
		}

		@Override
		public int getCount() {
			Resources res = getResources();
			// Re-read from resources on each call; the count is the number of file entries.
			return res.getStringArray(R.array.Gallery145222_photo_files).length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Remove the fragment from the list of active Fragments
			WeakReference<Fragment> weakRef = fragmentRefs.get(position);
			// The map entry stays but now yields null, which the loop in onOptionsItemSelected
			// skips.
			if (weakRef != null)
				weakRef.clear();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already attached at this position, or creates
			// one through getItem; any older reference for the position is cleared and replaced.
			PhotoViewerFragment f = (PhotoViewerFragment) super.instantiateItem(container, position);
			if (f != null) {
				WeakReference<Fragment> weakRef = fragmentRefs.get(position);
				if (weakRef != null)
					weakRef.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}
			return f;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	private String getPhotoPath(int position) {
		Resources res = getResources();
		String[] fileArray = res.getStringArray(R.array.Gallery145222_photo_files);
		// Out-of-range positions and empty entries return "", which callers check before using the
		// path.
		if (position >= 0 && position < fileArray.length) {
			String fileName = fileArray[position];
			if (!"".equals(fileName)) {
				return "Gallery145222/" + "gallery_781443_616791_145222" + "/" + fileName;
			}
		}
		return "";

	}

	/**
	 * Uses the system chooser on GINGERBREAD and newer, or when WallpaperFallback.prefersChooser()
	 * is true; otherwise it sets the wallpaper directly from the asset stream.
	 */
	private void setWallpaper(int position) {
		if (!wallpaperEnabled) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser()) {
			if (wallpaperEnabled) {
				String fileName = getPhotoPath(position);
				if (fileName != "") {
					// The asset is exported to public storage first, because MediaStore entries
					// refer to real file paths.
					Uri imageUri = exportPhoto(position, wallpaperEnabled);

					File imageFile = null;
					if (imageUri != null)
						imageFile = new File(imageUri.getPath());
					String imageFileNameAbsolute = imageFile.getAbsolutePath();
					Uri mediaUri = null;
					// Looks for an existing MediaStore row whose DATA column equals the exported
					// file's absolute path, so exporting the same file again reuses its entry.
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imageFileNameAbsolute}, null);
					if (c != null && c.moveToFirst()) {
						int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
						mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					} else if (imageFile.exists()) {
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.Images.Media.DATA, imageFileNameAbsolute);
						mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
					}
					if (c != null) {
						c.close();
					}

					if (mediaUri != null) {
						// ACTION_ATTACH_DATA with an image type lets the user pick which app uses
						// the image; the read and write URI grants allow that app to open it.
						Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(mediaUri, "image/*");
						attachIntent.putExtra("mimeType", "image/*");
						attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooserIntent);
							return;
						} catch (ActivityNotFoundException ex) {
							if (WallpaperFallback.isAvailable()) {
								WallpaperFallback.launch(this);
								return;
							}
							// No app handles the chooser: set the wallpaper directly
							try {
								if (fileName != "") {
									try {
										// Set before setStream so that the resulting
										// ACTION_WALLPAPER_CHANGED broadcast shows the success
										// toast.
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(fileName);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										try {
											wm.setStream(is);
										} finally {
											// The asset stream is closed even when setStream
											// throws.
											is.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException ioEx) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}
					}
				}

			}
		} else {
			try {
				if (!wallpaperEnabled) {
					return;
				}
				String fileName = getPhotoPath(position);
				if (fileName != "") {
					wallpaperPending = true;
					// Path for older releases without the chooser preference: the asset stream
					// goes straight to WallpaperManager.
					InputStream is = getResources().getAssets().open(fileName);
					WallpaperManager wm = WallpaperManager.getInstance(this);
					try {
						wm.setStream(is);
					} finally {
						is.close();
					}
					getActivityTitleForAnalytics();
				}
			} catch (IOException ex) {
				// A failed open or setStream clears the pending flag, so a later unrelated
				// wallpaper change shows no toast.
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

	private Uri exportPhoto(int position, boolean wallpaper) {
		Uri file = null;
		String fileName = getPhotoPath(position);

		if (fileName != "") {
			// The asset path is parsed as a relative URI only so that its last segment gives the
			// bare file name.
			Uri imageUri = Uri.parse(fileName);
			if (imageUri != null) {
				String sourceFileName = imageUri.getLastPathSegment();
				String extension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
				String filePrefix = "file";

				if (wallpaper) {
					if (sourceFileName == null || "".equals(sourceFileName)) {
						sourceFileName = "image";
						extension = ".jpg";
					} else {
						extension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
						sourceFileName = "wallpaper";
					}
					filePrefix = "wallpaper";
				} else {
					if (sourceFileName == null || "".equals(sourceFileName)) {
						sourceFileName = "image";
						extension = ".jpg";
					}
					filePrefix = sourceFileName;
				}

				File outDir = null;
				// FROYO and newer ask the platform for the public Pictures directory; older
				// releases build the same path from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
							android.os.Environment.DIRECTORY_PICTURES), (File.separator + "Frases y Saludos"));
				} else {
					outDir = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "Pictures" + File.separator + "Frases y Saludos");
				}
				// The folder is created on first export.
				if (!outDir.exists()) {
					outDir.mkdirs();
				}

				String path = outDir.getAbsolutePath();
				String fullPath = null;
				if (path != null) {
					// Picks a name that no existing file in the folder uses, so earlier exports
					// are never overwritten.
					fullPath = uniqueFileName(path, filePrefix, extension);
				}

				if (fullPath != null) {
					file = Uri.parse(fullPath);
				}

				File toSave = null;
				if (file != null) {
					toSave = new File(file.getPath());
				}

				if (toSave != null) {
					try {
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(fileName);
						copyAsset(assetFd, toSave);
						// Asks the media scanner to index the new file so gallery apps can see it.
						Intent save = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, file);
						sendBroadcast(save);

					} catch (IOException e) {
						// A failed copy is deleted and reported; the URI is still returned, and
						// callers find no file behind it.
						e.printStackTrace();
						toSave.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return file;
	}

	/**
	 * Buffered 8 KB copy from the asset descriptor to the file; both streams are closed in
	 * finally, and any IOException is printed and rethrown to exportPhoto.
	 */
	private static void copyAsset(AssetFileDescriptor assetFileDesc, File outFile)
			throws IOException {

		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFileDesc.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outFile));

			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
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

	private static String uniqueFileName(String directory, String filePrefix, String extension) {
		String base = filePrefix;
		int count = 0;
		String full = base + extension;
		File file = new File(directory, full);

		while (file.exists()) {
			count++;
			full = base + count + extension;
			file = new File(directory, full);
		}
		return "file://" + directory + File.separator + full;
	}

	private void updateFragment(int position, boolean captions, boolean animate) {
		// Guards both ends, since onPageScrolled passes position + 1, which is past the end on the
		// last page.
		if (position < 0 || position >= this.pagerAdapter.getCount()) {
			return;
		}
		// instantiateItem returns the fragment already held for this position, or creates one, so
		// the caption state is applied even before the page is shown.
		PhotoViewerFragment pvf = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
		if (pvf != null)
			pvf.setCaptionVisible(captions, animate);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the pages at position and position + 1 can both be on screen, so both
		// get the current caption state without animation.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Clears the pager's active view on each selection before applying captions to the new
		// page.
		this.pager.activeView = null;
		updateFragment(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// Uses the same string resource as the toolbar title.
		return getString(R.string.Gallery145222_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		// Fixed type label reported for every photo detail screen.
		return "Photo";
	}

}
