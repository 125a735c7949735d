/*
 * Shows a fixed set of images packed as app assets in a swipeable full-screen pager, taking file
 * names, titles and captions from three parallel string-array resources. The adapter builds one
 * PhotoViewerFragment per position and keeps weak references to the live ones, so the captions
 * toggle can reach pages already on screen. The current page can be shared by copying its asset
 * into private storage and sending a provider Uri. It can also be set as wallpaper once the
 * storage-write permission is held, either through WallpaperManager directly or by saving a copy
 * under Pictures and offering an ATTACH_DATA chooser. A receiver registered in onCreate and
 * removed in onDestroy shows a success toast only while a direct wallpaper set is pending, and
 * caption state is kept across recreation in the saved-instance bundle.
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

public class Gallery145221_Content extends MivorioActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Both are created in onCreate, and every menu, context-menu and permission callback reads the
   * current page from the pager, so none of them can run before onCreate has set these fields.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedIndex = -1;
  /**
   * When true, onCreate opens the pager at the page given by the "index_position" intent extra
   * instead of the first page.
   */
  private boolean useIntentIndex = true;
  /**
   * Computed once per instance from the device check; when false, the wallpaper entries are left
   * out of both menus and applyWallpaper does nothing.
   */
  private boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  /**
   * Caption state for a fresh launch with no saved bundle; when false, the captions toggle is also
   * removed from the options menu.
   */
  private boolean captionsDefault = true;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * Set just before a direct WallpaperManager.setStream and cleared on failure or by the receiver,
   * so the success toast is shown only while a direct set is pending; the chooser route never sets
   * it.
   */
  private boolean wallpaperPending = false;
  /**
   * One caption state shared by every page. It is replaced from the saved bundle in onCreate and
   * onRestoreInstanceState, and each new fragment receives it in getItem.
   */
  private boolean captionsVisible = this.captionsDefault;
  /**
   * Obtained in onCreate and passed to every fragment the adapter creates.
   */
  private BitmapCache bitmapCache = null;
  /**
   * Holds the code that the rationale dialog's listener passes to requestPermissions; it is set to
   * 2, the only code onRequestPermissionsResult handles.
   */
  private int permissionRequestCode;
  private static MivorioActivity.ParentReachabilityChecker reachabilityChecker = new ParentReachabilityChecker();

  private Uri copyPhotoToPictures(int position, boolean asWallpaper)
  {
    String photoAssetPath = getPhotoAssetPath(position);
    File targetFile = null;
    if (photoAssetPath != "")
    {
      Uri assetUri = Uri.parse(photoAssetPath);
      if (assetUri != null)
      {
        String baseName = assetUri.getLastPathSegment();
        // The extension keeps its leading dot, so "photo.jpg" gives ".jpg".
        String extension = baseName.substring(baseName.lastIndexOf("."));
        // Wallpaper copies share the fixed base name, so repeated sets produce wallpaper.jpg,
        // wallpaper1.jpg and so on rather than overwriting one file.
        if (asWallpaper)
        {
          if (baseName != null && !"".equals(baseName))
          {
            extension = baseName.substring(baseName.lastIndexOf("."));
            baseName = "wallpaper";
          }
          else
          {
            baseName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if (baseName == null || "".equals(baseName))
        {
          baseName = "image";
          extension = ".jpg";
        }
        File directory;
        // From Froyo on, the platform supplies the public Pictures directory; older releases build
        // the same location by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Frases y Saludos");
        else
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases y Saludos");
        // Creates the folder and any missing parents on first use.
        if (!directory.exists())
          directory.mkdirs();
        String targetPath = directory.getAbsolutePath();
        if (targetPath != null)
          targetPath = buildUniqueFileUrl(targetPath, baseName, extension);
        Uri targetUri;
        if (targetPath != null)
        {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null)
            targetFile = new File(targetUri.getPath());
        }
        else
        {
          targetUri = null;
        }
        if (targetFile != null)
        {
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), targetFile);
            // The scan request asks the media scanner to index the new file so it shows up in the
            // media store.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            return targetUri;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // A failed copy is deleted and reported; the target Uri is still returned, and callers
            // find no file behind it.
            targetFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return targetUri;
          }
        }
        return targetUri;
      }
    }
    return null;
  }

  // Appends a counter to the name until no file with that name exists in the directory.
  private static String buildUniqueFileUrl(String directory, String baseName, String extension)
  {
    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    int counter = 0;
    // Example: with "photo.jpg" and "photo1.jpg" present, the counter goes to 1 and then 2, and
    // the result ends in "photo2.jpg".
    for (; file.exists(); file = new File(directory, fileName))
    {
      counter++;
      fileName = baseName + counter + extension;
    }
    return "file://" + directory + File.separator + fileName;
  }

  /**
   * Sets the wallpaper at once when WRITE_EXTERNAL_STORAGE is already held. Otherwise it shows a
   * rationale dialog when the platform asks for one, or requests the permission directly. After a
   * grant, the wallpaper is set from onRequestPermissionsResult for whichever page is current at
   * that time.
   */
  private void checkPermissionAndSetWallpaper()
  {
    // Code 2 must match the case in onRequestPermissionsResult, the only path by which the
    // wallpaper continues after a grant.
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            // Only the positive button goes on to request the permission; cancel and dismiss do
            // nothing.
            if (which != DialogInterface.BUTTON_POSITIVE)
              return;
            ActivityCompat.requestPermissions(Gallery145221_Content.this,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery145221_Content.this.permissionRequestCode);
          }
        };
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
            .create().show();
        return;
      }
      // The literal 2 here must stay equal to permissionRequestCode and to the case in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      return;
    }
    applyWallpaper(this.pager.getCurrentItem());
  }

  /**
   * Pushes a caption state to the fragment at one page. instantiateItem returns the adapter's
   * current fragment for that position, or creates one, and also refreshes the weak-reference map.
   * Positions outside the adapter's range are ignored, which lets onPageScrolled pass position + 1
   * while on the last page.
   */
  private void updatePhotoFragment(int selectedItem, boolean showCaptions, boolean animate)
  {
    if ((selectedItem >= 0) && (selectedItem < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, selectedItem);
      if (fragment != null)
        fragment.setCaptionVisible(showCaptions, animate);
    }
  }

  /**
   * Streams the asset into the file in 8 KB chunks until read returns -1. Any error is logged and
   * rethrown to the caller, which deletes the partial file. The finally block closes whichever
   * streams were opened.
   */
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException
  {
    InputStream input = null;
    OutputStream output = null;
    try
    {
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      while (true)
      {
        int read = input.read(buffer);
        if (read == -1)
          break;
        output.write(buffer, 0, read);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (input != null)
          input.close();
        if (output != null)
          output.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Builds an ACTION_SEND intent for the photo at position. The asset is copied into private files
   * storage under a name made of the current time in milliseconds plus the asset's extension, and
   * that copy is exposed through FileProviderWrapper with the authority "<package>.provider".
   * Returns null when sharing is off, the position has no asset, or any exception occurs.
   */
  private Intent createShareIntent(int position)
  {
    if (this.shareEnabled)
    {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String photoAssetPath = getPhotoAssetPath(position);
      if (photoAssetPath != "")
      {
        String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + extension;
        File copy = new File(getFilesDir(), fileName);
        try
        {
          InputStream input = getAssets().open(photoAssetPath);
          byte[] buffer = new byte[1024];
          FileOutputStream output = new FileOutputStream(copy);
          while (true)
          {
            int read = input.read(buffer, 0, 1024);
            // A count of -1 marks the end of the stream and ends the copy.
            if (read <= 0)
              break;
            output.write(buffer, 0, read);
          }
          output.close();
          input.close();
          Uri copyUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", copy);
          // The read grant lets the receiving app read the provider Uri.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, copyUri);
          return shareIntent;
        }
        catch (Exception e)
        {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Wraps the share intent in a system chooser titled with share_using. A null from
   * createShareIntent passes through, and both callers skip startActivity on null.
   */
  private Intent createShareChooser(int position)
  {
    if (this.shareEnabled)
    {
      Intent shareIntent = createShareIntent(position);
      if (shareIntent != null)
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
    }
    return null;
  }

  /**
   * Turns a pager position into an asset path by adding the gallery's asset folder in front of the
   * photo-files entry. getItem uses the same prefix, so the displayed, shared and saved images all
   * come from one file.
   */
  private String getPhotoAssetPath(int position)
  {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery145221_photo_files);
    // Positions outside the array and empty entries give "", and callers test for that with
    // reference comparison against the literal "".
    if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position]))
      return "Gallery145221/gallery_781443_616791_145221/" + photoFiles[position];
    return "";
  }

  /**
   * Takes one of two routes. Before Gingerbread, unless WallpaperFallback.prefersChooser() is
   * true, the asset is streamed straight into WallpaperManager. Otherwise the photo is copied into
   * Pictures, its media-store row is found by file path or inserted, and an ATTACH_DATA chooser
   * lets another app set it. If no activity can take that intent, WallpaperFallback.launch is
   * tried, and failing that the direct WallpaperManager route.
   */
  private void applyWallpaper(int position)
  {
    if (this.wallpaperEnabled)
    {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.prefersChooser())
      {
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "")
        {
          try
          {
            // The flag is raised before setStream so that the wallpaper-changed broadcast that
            // follows finds it set and shows the success toast; a failure lowers it again.
            this.wallpaperPending = true;
            InputStream input = getResources().getAssets().open(photoAssetPath);
            try
            {
              WallpaperManager.getInstance(this).setStream(input);
            }
            finally
            {
              input.close();
            }
            getActivityTitleForAnalytics();
            return;
          }
          catch (IOException e)
          {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
        }
        return;
      }
      if (this.wallpaperEnabled)
      {
        String photoAssetPath = getPhotoAssetPath(position);
        if (photoAssetPath != "")
        {
          Uri savedUri = copyPhotoToPictures(position, this.wallpaperEnabled);
          File savedFile = new File(savedUri.getPath());
          String absolutePath = savedFile.getAbsolutePath();
          // Looks for an existing media-store row whose DATA column equals the saved file's
          // absolute path, so a file already indexed by the scanner is reused instead of being
          // inserted a second time.
          Cursor cursor = getContentResolver()
              .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
              new String[] { absolutePath }, null);
          Uri mediaUri;
          if (cursor != null && cursor.moveToFirst())
          {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          else if (savedFile.exists())
          {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          else
          {
            mediaUri = null;
          }
          if (cursor != null)
            cursor.close();
          if (mediaUri != null)
          {
            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(mediaUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            // Both read and write Uri permission are granted to the app that handles ATTACH_DATA.
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try
            {
              startActivity(chooser);
              return;
            }
            catch (ActivityNotFoundException e)
            {
              // The order of fallbacks is: the helper's own launch if it is available, then the
              // direct WallpaperManager stream used on older releases.
              if (WallpaperFallback.isAvailable())
              {
                WallpaperFallback.launch(this);
                return;
              }
              try
              {
                if (photoAssetPath != "")
                {
                  try
                  {
                    // As on the pre-Gingerbread route, the flag is raised first so that the
                    // broadcast's receiver can show the success toast.
                    this.wallpaperPending = true;
                    InputStream input = getResources().getAssets().open(photoAssetPath);
                    try
                    {
                      WallpaperManager.getInstance(this).setStream(input);
                    }
                    finally
                    {
                      input.close();
                    }
                    getActivityTitleForAnalytics();
                    return;
                  }
                  catch (IOException e2)
                  {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                  }
                }
                return;
              }
              catch (NullPointerException e2)
              {
                return;
              }
            }
          }
        }
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels)
  {
    // During a swipe, both the outgoing page and the incoming one at position + 1 get the current
    // caption state without animation, so a page revealed mid-swipe already matches.
    updatePhotoFragment(position, this.captionsVisible, false);
    updatePhotoFragment(position + 1, this.captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    this.pager.activeView = null;
    updatePhotoFragment(position, this.captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery145221_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Maps the two unpinned detail styles to their pinned counterparts and returns any other style
   * unchanged. For example, UnpinnedNoImage becomes PinnedNoImage.
   */
  @Override
  protected int getDetailOverridesResId()
  {
    int i = super.getDetailOverridesResId();
    if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    return i == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : i;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }

  @Override
  protected boolean isParentReachable()
  {
    // Delegates to the checker shared by all instances, passing "material" as it stands.
    return reachabilityChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Items are told apart by the group ids given in onCreateContextMenu: group 1 sets the
   * wallpaper, group 3 shares, and group 2 is consumed without any action. Other groups, and a
   * current item of -1, fall through to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    int position = this.pager.getCurrentItem();
    if (position != -1)
    {
      switch (item.getGroupId())
      {
      case 1:
        if (this.wallpaperEnabled)
          checkPermissionAndSetWallpaper();
        break;
      case 2:
        break;
      case 3:
        if (this.shareEnabled)
        {
          Intent shareChooser = createShareChooser(position);
          if (shareChooser != null)
            startActivity(shareChooser);
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery145221_activity_title);
    // A saved bundle takes precedence over captionsDefault, and a bundle without the key gives
    // true.
    this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsDefault;
    this.bitmapCache = BitmapCache.getInstance(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy, so the receiver stays active while another
    // app's chooser is in front and can still see the change.
    registerReceiver(this.wallpaperReceiver, filter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = ((PhotoViewPager)findViewById(R.id.pager));
    // Sets a 16 dp gap between pages, converted to pixels for the device's display density.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    // Registers this activity for scroll and selection callbacks, which keep each page's captions
    // in step with captionsVisible.
    this.pager.setOnPageChangeListener(this);
    if (this.useIntentIndex)
    {
      Bundle extras = getIntent().getExtras();
      int index;
      if (extras != null)
        index = extras.getInt("index_position", -1);
      else
        index = -1;
      // Jumps to the requested page without animation; a missing extra gives -1, and the pager
      // stays on the first page.
      if (index != -1)
        this.pager.setCurrentItem(index, false);
    }
    // The same banner load runs again from onDelayedAdLoad.
    AdBanner.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // The group ids 1 and 3 must match the cases in onContextItemSelected.
    if (this.wallpaperEnabled)
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      if (!this.captionsDefault)
        menu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        menu.removeItem(R.id.set_as_wallpaper);
    }
    // Share is added in code rather than from the inflated menu, so it exists only when
    // shareEnabled is true.
    if (this.shareEnabled)
    {
      MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (item != null)
      {
        // SHOW_AS_ACTION_ALWAYS keeps Share in the toolbar.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null)
        {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdBanner.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(this.wallpaperReceiver);
  }

  /**
   * The captions item flips the shared state, animates the current page, and then walks the
   * weak-reference map to update every other live fragment without animation. Cleared or collected
   * references are skipped, and fragments created later read captionsVisible in getItem. Wallpaper
   * and share use the current page; other items go to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId != R.id.captions)
    {
      switch (itemId)
      {
      case R.id.set_as_wallpaper:
        checkPermissionAndSetWallpaper();
        return true;
      case R.id.share:
        Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
        if (shareChooser != null)
          startActivity(shareChooser);
        return true;
      default:
        return super.onOptionsItemSelected(item);
      }
    }
    this.captionsVisible = !this.captionsVisible;
    int current = this.pager.getCurrentItem();
    updatePhotoFragment(current, this.captionsVisible, true);
    for (int j = 0; j < this.pagerAdapter.getCount(); j++)
    {
      PhotoPagerAdapter adapter = this.pagerAdapter;
      Fragment fragment = null;
      WeakReference<Fragment> reference = adapter.fragmentCache.get(j);
      if (reference != null)
        fragment = reference.get();
      PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
      if ((j != current) && (photoFragment != null))
        photoFragment.setCaptionVisible(this.captionsVisible, false);
    }
    return true;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only code 2 falls through to the grant check below; every other code is passed to the
    // superclass.
    switch (requestCode)
    {
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    case 2:
    }
    // An empty array, such as from a cancelled request, sets no wallpaper.
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      applyWallpaper(this.pager.getCurrentItem());
  }

  @Override
  protected void onRestoreInstanceState(Bundle inState)
  {
    // Uses the same "CaptionState" key that onSaveInstanceState writes, with true when the key is
    // absent.
    if (inState != null)
      this.captionsVisible = inState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(inState);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
      outState.putBoolean("CaptionState", this.captionsVisible);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Pages over the photo-files array. fragmentCache maps each position to a weak reference to the
   * fragment last instantiated there, and the reference is cleared in destroyItem, so the caption
   * toggle reaches only live pages and the map never keeps a fragment alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager manager)
    {
      super(manager);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Clearing leaves the map entry in place with an empty reference, so lookups for that
      // position yield null until instantiateItem stores a new one.
      WeakReference<Fragment> reference = this.fragmentCache.get(position);
      if (reference != null)
        reference.clear();
    }

    @Override
    public final int getCount()
    {
      // The page count is the length of the photo-files array, read again from resources on each
      // call.
      return Gallery145221_Content.this.getResources().getStringArray(R.array.Gallery145221_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position)
    {
      Resources resources = Gallery145221_Content.this.getResources();
      if (resources != null)
      {
        String[] photoFiles = resources.getStringArray(R.array.Gallery145221_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery145221_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery145221_photo_captions);
        // All three arrays are indexed by the same position, so the titles and captions arrays
        // need at least as many entries as the files array that sets the page count.
        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
          return PhotoViewerFragment.newInstance("Gallery145221/gallery_781443_616791_145221/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery145221_Content.this.captionsVisible, Gallery145221_Content.this.bitmapCache);
      }
      return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // super returns the fragment already held for this position or a new one from getItem; the
      // reference is replaced each time so the map tracks the fragment currently at that page.
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> previous = this.fragmentCache.get(position);
        if (previous != null)
          previous.clear();
        this.fragmentCache.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }

  /**
   * Registered in onCreate for ACTION_WALLPAPER_CHANGED. It shows the success toast only when
   * wallpaperPending is set and then clears it, so later wallpaper changes show nothing.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver
  {
    private WallpaperChangeReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery145221_Content.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery145221_Content.this.wallpaperPending = false;
      }
    }
  }
}
