/*
 * Builds one viewer page from arguments held in a Bundle. newInstance stores the path, title,
 * caption and caption visibility, and onCreateView reads them back to fill the inflated layout.
 * The photo comes from the shared BitmapCache. If it is cached it is shown at once; otherwise it
 * is set later through an ImageLoadCallback that checks the view's tag. The screen can toggle the
 * caption through setCaptionVisible once the view exists.
 */
package com.mivorio.dev616791.app781443;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, its title and its caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    private BitmapCache bitmapCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible, BitmapCache bitmapCache) {
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The cache cannot go into the Bundle, so it is kept in a field, and that field is lost
        // when the fragment is recreated from its arguments.
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        // A page that the pager restores after recreation comes back without its cache.
        if (bitmapCache == null) {
            bitmapCache = BitmapCache.getInstance(getActivity());
        }
        String path = args.getString(PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag must be set before the load starts, because the callback shows the photo only
        // while the tag still equals this path.
        photo.setTag(path);
        BitmapDrawable drawable = bitmapCache.getDrawable(path, new ImageLoadCallback(photo, path));
        // Null means the load is still running, and the callback fills the view later.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = (TextView) view.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        // The first state is applied without a fade.
        setCaptionVisible(args.getBoolean(CAPTION_VISIBLE), false);
        return view;
    }

    public void setCaptionVisible(boolean visible, boolean animate) {
        // Before onCreateView has run there is no caption view, so the call does nothing.
        if (captionView != null) {
            if (animate) {
                captionView.startAnimation(AnimationUtils.loadAnimation(getActivity(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
