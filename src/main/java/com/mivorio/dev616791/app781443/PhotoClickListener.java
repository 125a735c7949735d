package com.mivorio.dev616791.app781443;

/**
 * Told which photo of a gallery grid was tapped.
 */
public interface PhotoClickListener {
    /**
     * position counts from 0 in the grid's order.
     */
    void onPhotoClick(int position);
}
