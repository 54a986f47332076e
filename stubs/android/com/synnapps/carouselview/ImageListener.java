/*
 * Stand-in for the ImageListener of the CarouselView library (com.synnapps:carouselview), which no
 * registry here serves. Written from the app's calls only.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

/**
 * Fills the ImageView of one carousel page.
 */
public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
