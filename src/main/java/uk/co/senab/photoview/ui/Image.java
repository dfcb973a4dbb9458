/*
 * Image data with GIF and still URLs and pixel dimensions, parcelable.
 */
package uk.co.senab.photoview.ui;

import android.os.Parcelable;

public interface Image extends Parcelable {
    String getGifUrl();

    String getUrl();

    int getWidth();

    int getHeight();
}
