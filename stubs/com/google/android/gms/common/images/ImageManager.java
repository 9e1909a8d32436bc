// Stand-in for Play services' com.google.android.gms.common.images.ImageManager (ships with Play
// Games, not served here): shows the image at a URI in an ImageView.
package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public final class ImageManager {
    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public void loadImage(ImageView imageView, Uri uri) {
        // Loads at once, with no download or cache, unlike ImageManager.
        imageView.setImageURI(uri);
    }
}
