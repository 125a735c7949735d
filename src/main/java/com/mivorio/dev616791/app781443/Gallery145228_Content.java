/*
 * Shows packaged photo assets in a swipeable pager, each page with a title and caption, and lets
 * the user toggle captions, share the current photo or set it as wallpaper. A
 * FragmentStatePagerAdapter builds one PhotoViewerFragment per entry of the photo file array and
 * keeps weak references to live pages, so caption changes can reach pages already on screen.
 * Sharing copies the asset into app-private storage and offers a provider URI through a chooser.
 * Setting a wallpaper first asks for external-storage write permission, then either streams the
 * asset to WallpaperManager or exports it to the public Pictures folder, registers it in the media
 * store and offers an attach-data chooser. A receiver registered in onCreate and unregistered in
 * onDestroy shows a toast for a wallpaper change that arrives while a request from this activity
 * is pending.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

public class Gallery145228_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

  /**
   * One checker is shared by every instance of this activity; isParentReachable asks it about the
   * "material" key.
   */
  private static ParentReachabilityChecker reachabilityChecker = new ParentReachabilityChecker();

  /**
   * Listens for ACTION_WALLPAPER_CHANGED and reports success only while wallpaperPending is true,
   * so wallpaper changes that this screen did not request stay silent.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      if( Gallery145228_Content.this.wallpaperPending ) {
        Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
        // Clearing the flag here means one request yields at most one toast, even if several
        // change broadcasts follow.
        Gallery145228_Content.this.wallpaperPending = false;  //Set only once per call to setWallpaper
      }
    }

  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps each page position to the fragment last instantiated there. The weak references keep
     * this map from holding destroyed pages alive. onOptionsItemSelected reads the map to push
     * caption changes to off-centre pages.
     */
    Map<Integer,WeakReference<Fragment>> pageFragments;
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
      pageFragments = new HashMap<Integer,WeakReference<Fragment>>();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      // The base class removes the fragment first. Clearing the reference afterwards makes get()
      // return null, so caption updates skip this page. The map entry itself stays.
      super.destroyItem(container,position,object);
      WeakReference<Fragment> frag = pageFragments.get(position);
      if( frag != null )
        frag.clear();
    }

    @Override
    public final int getCount() {
      // The page count follows the file array alone, and getItem indexes the title and caption
      // arrays with the same position. Those two arrays therefore need at least as many entries.
      return Gallery145228_Content.this.getResources().getStringArray(R.array.Gallery145228_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      Resources r = Gallery145228_Content.this.getResources();
      if ( r != null ) {
        String[] fileNames = r.getStringArray(R.array.Gallery145228_photo_files);
        String[] titles = r.getStringArray(R.array.Gallery145228_photo_titles);
        String[] captions = r.getStringArray(R.array.Gallery145228_photo_captions);

        if( fileNames != null && titles != null && captions != null ) {
          // Each new page receives the current captionState, so a page created after a toggle
          // starts with the global setting. It also receives the one shared bitmap cache.
          return PhotoViewerFragment.newInstance("Gallery145228/gallery_781443_616791_145228"+'/'+fileNames[position], titles[position], captions[position], captionState, bitmapCache );
        }
      }

      // Null is returned only when resources or one of the arrays is unavailable.
      return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The base class returns the fragment already attached for this position if there is one,
      // otherwise it calls getItem, so this override sees both reused and new pages.
      Object fragment = super.instantiateItem(container, position);
      if( fragment != null ) {
        // The cast holds because getItem only ever builds PhotoViewerFragment instances.
        PhotoViewerFragment photoFrag = (PhotoViewerFragment)fragment;
        WeakReference<Fragment> prevFrag = pageFragments.get(position);
        if( prevFrag != null )
          prevFrag.clear();
        pageFragments.put(position, new WeakReference<Fragment>(photoFrag));
      }
      return fragment;
    }
  }
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;

  int selectedPosition = -1;
  /**
   * While true, onCreate honours the "index_position" extra as the starting page.
   */
  private boolean useIntentIndex = true;

  /**
   * Decided once when the activity is constructed. The flag gates the menu entries, the context
   * menu entries and setAsWallpaper.
   */
  private boolean wallpaperEnabled = !DeviceSupport.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsDefault = true;

  /**
   * Set to 2 before each request. onRequestPermissionsResult matches the literal 2, so the two
   * values must stay equal.
   */
  private int permissionRequestCode;

  private Uri exportPhotoToGallery(int position, boolean isWallpaper) {
    Uri uri = null;
    File file = null;

    String assetPath = getPhotoAssetPath(position);
    if (assetPath != "") {

      uri = Uri.parse(assetPath);
      if (uri != null) {

        // Worked case: an asset path ending in "beach.jpg" gives the last segment "beach.jpg" and
        // the extension ".jpg".
        String filePathWithExt = uri.getLastPathSegment();
        String ext = filePathWithExt.substring(filePathWithExt.lastIndexOf("."));
        String fileName;

        // For wallpaper the base name is always "wallpaper" with the asset's extension, so
        // repeated exports become wallpaper.jpg, wallpaper1.jpg and so on. Other exports use the
        // asset's file name as the base.
        if (isWallpaper) {
          if (filePathWithExt == null || "".equals(filePathWithExt)) {
            fileName = "wallpaper";
            ext = ".jpg";
          } else {
            ext = filePathWithExt.substring(filePathWithExt.lastIndexOf("."));
            fileName = "wallpaper";
          }
        } else {
          if (filePathWithExt == null || "".equals(filePathWithExt)) {
            fileName = "image";
            ext = ".jpg";
          } else {
            fileName = filePathWithExt;
          }
        }

        File dir = null;
        // From FROYO on, the platform's public Pictures directory is used. Older builds assemble
        // the same location by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          dir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "Frases y Saludos");
        else
          dir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Frases y Saludos");

        if (!dir.exists()) {
          dir.mkdirs();
        }

        String filePath = dir.getAbsolutePath();
        if (filePath != null) {
          filePath = uniqueFileUri(filePath, fileName, ext);
        }

        if (filePath != null) {
          uri = Uri.parse(filePath);
          if (uri != null) {
            file = new File(uri.getPath());
          }
        } else {
          uri = null;
        }

        if (file != null) {
          try {
            // openFd only works for assets stored uncompressed in the package. Otherwise it throws
            // an IOException, which is caught here, printed and reported.
            copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
            // The scan broadcast gets the new image into the media store. setAsWallpaper later
            // looks the file up there by its path.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }

        return uri;
      }
    }

    return null;
  }

  private static String uniqueFileUri(String dirPathOnly,
                                      String fileName,
                                      String ext) {

    int count = 0;

    String fileNameWithExt = fileName + ext;

    File f = new File(dirPathOnly, fileNameWithExt);

    while(f.exists()) {
      count++;
      fileNameWithExt = fileName + count + ext;
      f = new File(dirPathOnly, fileNameWithExt);
    }
    return "file://" + dirPathOnly + File.separator + fileNameWithExt;
  }


  /**
   * Set just before a WallpaperManager write. It is cleared on failure or by the change receiver.
   */
  private boolean wallpaperPending = false;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  /**
   * If write permission is already held, this sets the wallpaper for the current page at once.
   * Otherwise it requests the permission, showing a rationale dialog first when the system
   * suggests one. onRequestPermissionsResult then continues with whatever page is current at that
   * moment.
   */
  private void requestStoragePermissionAndSetWallpaper() {
    permissionRequestCode = 2;
    //Do we have permission?
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      //Should we give the user an explanation?
      if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
        //Show an explaination to the user. Asynchronously.
        String message = getString(R.string.file_save_permission_request);

        // Only the positive button starts the request. Cancel leaves the permission ungranted and
        // the wallpaper unchanged.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(
                        Gallery145228_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
                break;
              default:
                break;
            }
          }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder( this ).setMessage( message )
                .setPositiveButton( android.R.string.ok, buttonListener )
                .setNegativeButton( android.R.string.cancel, buttonListener );
        builder.create().show();
      } else {
        //Request permission
        ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode );
      }

      // Returning here defers the work to onRequestPermissionsResult, because the permission
      // answer arrives asynchronously.
      return;
    }
    setAsWallpaper( pager.getCurrentItem() );
  }

  private static final String KEY_CAPTION_STATE = "CaptionState";
  /**
   * Field initializers run in textual order, and captionsDefault is declared above this field, so
   * the start value is true.
   */
  private boolean captionState = captionsDefault;
  /**
   * Stays null until onCreate fills it, which happens before the adapter is created.
   */
  private BitmapCache bitmapCache = null;
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery145228_activity_title);
  }

  @Override
  protected int getDetailOverridesResId() {
    // Maps the unpinned detail styles to their pinned counterparts, so this screen always uses a
    // pinned variant. Any other style passes through unchanged.
    int overridesResId = super.getDetailOverridesResId();
    switch( overridesResId ) {
      case R.style.DetailOverrides_UnpinnedNoImage:
        overridesResId = R.style.DetailOverrides_PinnedNoImage;
        break;
      case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
        overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        break;
      default:
        break;
    }
    return overridesResId;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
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
    return reachabilityChecker.isReachable(this, "material");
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
  public boolean onContextItemSelected(MenuItem item) {
    // This local shadows the field. The position comes from the pager rather than from the context
    // menu info.
    int selectedPosition = pager.getCurrentItem();
    if( selectedPosition != -1 ) {
      // The group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
      // Group 2 is consumed with no action.
      switch( item.getGroupId() ) {
        case 1: //Set as wallpaper
          if( wallpaperEnabled ) {
            requestStoragePermissionAndSetWallpaper();
          }
          return true;
        case 2:
          return true;
        case 3: //Share
          if( shareEnabled ) {
            Intent shareIntent = createShareChooser(selectedPosition);
            if( shareIntent != null )
              startActivity( shareIntent );
          }
          return true;
      }
    }
    return super.onContextItemSelected( item );
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setToolbarTitle( R.string.Gallery145228_activity_title );

    // Restores the caption toggle after recreation; a missing key means true.
    // onRestoreInstanceState applies the same value again later.
    captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean(KEY_CAPTION_STATE, true) : captionsDefault;

    bitmapCache = BitmapCache.getInstance(this);

    IntentFilter wallpaperFilter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
    // Registering here and unregistering in onDestroy ties the receiver's lifetime to the
    // activity.
    registerReceiver( wallpaperReceiver, wallpaperFilter );

    // bitmapCache is assigned above, so pages built through this adapter get a non-null cache.
    pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );

    pager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts a 16dp gap to pixels for the current screen. Worked case: at density 2.0 this gives
    // 32 pixels.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    Intent intent = getIntent();

    if( useIntentIndex ) {
      int indexArg = -1;
      Bundle args = intent.getExtras();
      if (args != null) {
        indexArg = args.getInt("index_position", -1);
      }
      // A missing extra or -1 leaves the pager on its first page. false jumps to the page without
      // a scroll animation.
      if (indexArg != -1) {
        pager.setCurrentItem( indexArg, false );
      }
    }

    LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
    // onDelayedAdLoad loads the same placement into the same container again.
    AdBanner.load(this,adContainer, AdPlacement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu,v,menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Entries are added only for enabled features. Their group ids are the values
    // onContextItemSelected switches on.
    if( wallpaperEnabled )
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if( shareEnabled )
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // The captions toggle is removed from the inflated menu when captions are not on by default.
      if (!captionsDefault)
        menu.removeItem(R.id.captions);

      if (!wallpaperEnabled)
        menu.removeItem(R.id.set_as_wallpaper);
    }

    //Create share button
    if( shareEnabled ) {
      // The share entry is added in code with id R.id.share, which is the id onOptionsItemSelected
      // handles.
      MenuItem item = menu.add(0, R.id.share, Menu.NONE, R.string.options_menu_share);
      if( item != null ) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        //Set the icon specially if available
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          // The icon is applied only when the drawable id is non-zero.
          int resId = R.drawable.ic_share_black_24dp;
          if (resId != 0) {
            item.setIcon(resId);
          }
        }
      }
    }

    return super.onCreateOptionsMenu( menu );
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdBanner.load(this, adLayout, AdPlacement.CONTENT );
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver( wallpaperReceiver );
  }

  /**
   * Positions outside 0..count-1 are ignored, which lets onPageScrolled pass position+1 while on
   * the last page. Going through instantiateItem returns the existing fragment or creates one, and
   * either way it refreshes the weak-reference map.
   */
  private void setFragmentCaptions( int position, boolean state, boolean withAnimation) {
    if( position < 0 || position >= pagerAdapter.getCount() )
      return;

    Object fragment = pagerAdapter.instantiateItem( pager, position );
    if( fragment != null ) {
      PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
      frag.setCaptionVisible(state, withAnimation);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch( id ) {
      case R.id.captions:
        // The current page animates its caption. Other live pages switch without animation. Pages
        // created later take captionState from getItem.
        captionState = ! captionState;
        int currentPosition = pager.getCurrentItem();

        setFragmentCaptions(currentPosition, captionState, true);

        for( int i = 0; i < pagerAdapter.getCount(); i++ ) {
          // The reference is null when no page was instantiated at i or destroyItem has cleared
          // it; such pages are skipped.
          PhotoViewerFragment frag = (PhotoViewerFragment) (pagerAdapter.pageFragments.get(i) != null ? pagerAdapter.pageFragments.get(i).get() : null);
          if( i == currentPosition )
            continue;
          if( frag != null ) {
            frag.setCaptionVisible(captionState, false);
          }
        }


        return true;
      case R.id.set_as_wallpaper:
        requestStoragePermissionAndSetWallpaper();
        return true;
      case R.id.share:
        //Send the image via SEND intent
        Intent intent = createShareChooser(pager.getCurrentItem());
        // Null means the copy or the provider lookup failed, or sharing is off, so nothing is
        // started.
        if( intent != null )
          startActivity( intent );
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public final void onPageScrollStateChanged( int state ) {
  }

  // Update the captions of the pages in view
  @Override
  public final void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
    // During a drag, both visible pages, the one at position and the one to its right, get the
    // current caption state without animation.
    setFragmentCaptions(position, captionState, false);
    setFragmentCaptions(position+1, captionState, false);
  }

  @Override
  public final void onPageSelected( int position ) {
    // A settled selection clears the pager's active view.
    pager.activeView = null;
    // The newly settled page is brought in line with the global caption state.
    setFragmentCaptions(position, captionState, false);
  }

  @Override
  public void onRequestPermissionsResult( int requestCode, final String[] permissions, final int[] grantResults ) {
    switch( requestCode ) {
      // Only the first grant result is checked because exactly one permission is requested. A
      // denial ends silently.
      case 2://Save photo for set as wallpaper
        if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
          setAsWallpaper(pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        break;
    }
  }

  @Override
  protected void onRestoreInstanceState( Bundle savedInstanceState ) {
    if( savedInstanceState != null ) {
      // Same default as onCreate: true when the key is absent.
      captionState = savedInstanceState.getBoolean( KEY_CAPTION_STATE, true );
    }
    super.onRestoreInstanceState( savedInstanceState );
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState( Bundle bundle ) {
    super.onSaveInstanceState( bundle );
    if( bundle != null ) {
      // Saving the toggle lets the caption choice survive rotation and process recreation.
      bundle.putBoolean(KEY_CAPTION_STATE, captionState);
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
    setContentView(R.layout.photo_main);
  }

  /**
   * Streams an asset descriptor into destFile through an 8 KB buffer. Every IOException is printed
   * and rethrown, so the caller can delete the partial file. The finally block closes both
   * streams.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFileFd, File destFile) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = null;
      out = null;
      byte[] buf = new byte[8192];
      int len;
      try {
        in = new BufferedInputStream(assetFileFd.createInputStream());
        out = new BufferedOutputStream(new FileOutputStream(destFile));
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
      do {
        try {
          len = in.read(buf);
          if (len != -1) {
            out.write(buf, 0, len);
          } else {
            // Returning from inside the try still runs the finally block. Closing the buffered
            // output stream there flushes the last buffered bytes to the file.
            return;
          }
        } catch (IOException e2) {
          e2.printStackTrace();
          throw e2;
        }
      } while (len != -1);

    } finally {
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      } catch (IOException e3) {
        e3.printStackTrace();
        throw e3;
      }
    }

  }

  /**
   * Copies the asset into the app's files directory under a name made from the current time in
   * milliseconds plus the asset's extension, such as "<millis>.png". It then wraps a content URI
   * for the copy in an ACTION_SEND intent with a read grant. Any exception along the way returns
   * null, so no share is offered.
   */
  private Intent createShareIntent(int position) {
    if (!shareEnabled)
      return null;

    Intent share = new Intent( Intent.ACTION_SEND );
    share.setType("image/*");
    String assetPath = getPhotoAssetPath(position);
    String tmpFilePath = "";
    Uri photoFileUri = null;

    if (assetPath != "") {
      String ext = assetPath.substring(assetPath.lastIndexOf("."));
      tmpFilePath = String.valueOf(System.currentTimeMillis()) + ext;

      File tmpFile = new File(getFilesDir(),tmpFilePath);

      try {
        AssetManager am = getAssets();
        InputStream is = am.open(assetPath);

        byte[] buf = new byte[1024];
        int len;
        FileOutputStream fos = new FileOutputStream(tmpFile);
        // The loop stops when read returns 0 or -1.
        while( (len = is.read(buf,0,1024)) > 0 ) {
          fos.write(buf,0,len);
        }
        fos.close();
        is.close();

        // The content URI uses the authority formed by the package name plus ".provider".
        photoFileUri = FileProviderWrapper.getUriForFile( getApplicationContext(), getPackageName() + ".provider", tmpFile );
      } catch (Exception e) {
        return null;
      }

      share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      share.putExtra( Intent.EXTRA_STREAM, photoFileUri);
      return share;
    }

    return null;
  }

  private Intent createShareChooser(int selectedPosition) {
    if( !shareEnabled )
      return null;

    Intent shareIntent = createShareIntent(selectedPosition);
    if( shareIntent == null )
      return null;
    // Wraps the send intent in a chooser titled with share_using.
    return Intent.createChooser( shareIntent, getString(R.string.share_using) );
  }

  /**
   * Returns "" for an out-of-range position or an empty array entry. Callers test for "" before
   * using the path.
   */
  private String getPhotoAssetPath( int position ) {
    Resources r = Gallery145228_Content.this.getResources();
    String[] fileNames = r.getStringArray(R.array.Gallery145228_photo_files);
    if( position >= 0 && position < fileNames.length && !"".equals(fileNames[position]) )
      return "Gallery145228/gallery_781443_616791_145228"+'/'+fileNames[position];

    return "";
  }

  /**
   * Takes one of two routes. Before GINGERBREAD, unless WallpaperFallback prefers a chooser, the
   * asset is streamed straight into WallpaperManager. Otherwise the photo is exported, its media
   * store row is found or inserted, and an ACTION_ATTACH_DATA chooser is shown. If no app handles
   * that chooser, WallpaperFallback is launched, and when it is unavailable the asset is streamed
   * directly.
   */
  private void setAsWallpaper(int position) {
    if (!wallpaperEnabled) {
      return;
    }

    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.prefersChooser() ) {
      String assetPath = getPhotoAssetPath(position);
      if ( assetPath != "" ) {
        try {
            // Set before setStream, so the change broadcast that follows finds the flag true and
            // shows the success toast.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(assetPath);
            WallpaperManager wallManager = WallpaperManager.getInstance(this);
            try {
                wallManager.setStream(is);
            } finally {
                is.close();
            }
            getActivityTitleForAnalytics();
            return;
        } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
      return;
    }

    if( !wallpaperEnabled )
      return;

    String assetPath = getPhotoAssetPath(position);
    if ( assetPath == "" )
      return;

    // wallpaperEnabled is true at this point, so the export takes the "wallpaper" file name
    // branch.
    final Uri photoFileUri = exportPhotoToGallery(position, wallpaperEnabled);

    Intent intent;

    Uri mediaUri = null;

    File f = new File( photoFileUri.getPath() );
    String absPath = f.getAbsolutePath();
    String[] filePathColumn = { MediaStore.Images.Media._ID };

    // Looks up the exported file in the media store by its absolute path. The scan started by the
    // export may not have finished yet, which is why the next branch inserts a row itself when the
    // file exists.
    Cursor cursor = getContentResolver()
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn,
                    MediaStore.MediaColumns.DATA + "=? ",
                    new String[] { absPath }, null);

    if (cursor != null && cursor.moveToFirst()) {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
      // Builds a content URI from the row id. Worked case: id 42 gives the images collection URI
      // with "/42" appended.
      mediaUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    } else if( f.exists() ){
      ContentValues values = new ContentValues();
      values.put( MediaStore.Images.Media.DATA, absPath );
      mediaUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    } else {
      mediaUri = null;
    }
    if( cursor != null )
      cursor.close();

    if( mediaUri != null ) {
      intent = new Intent( Intent.ACTION_ATTACH_DATA );
      intent.setDataAndType( mediaUri, "image/*" );
      intent.putExtra( "mimeType", "image/*" );
      // Grants the chosen app read and write access to the media URI.
      intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
      Intent showChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
      showChooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      getActivityTitleForAnalytics();
      try {
          startActivity(showChooser);
      } catch( ActivityNotFoundException e ) {
          // Reached when no activity can handle the chooser; the fallback order is
          // WallpaperFallback first, then a direct WallpaperManager write.
          if( WallpaperFallback.isAvailable() ) {
              WallpaperFallback.launch(this);
          } else {
              //Fall back to WallpaperManager
              try {
                  if (assetPath != "") {
                      try {
                          wallpaperPending = true;
                          InputStream is;
                          is = getResources().getAssets().open(assetPath);
                          WallpaperManager wallManager = WallpaperManager.getInstance(this);
                          try {
                              wallManager.setStream(is);
                          } finally {
                              is.close();
                          }
                          getActivityTitleForAnalytics();
                          return;
                      } catch (IOException e2) {
                          wallpaperPending = false;
                          Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                      }
                  }
              } catch (NullPointerException ex) {

              }
          }
      }
    }
  }


}
