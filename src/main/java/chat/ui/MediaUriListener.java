/*
 * Callback with one method for each kind of picked media, each receiving that item's Uri.
 */
package chat.ui;

import android.net.Uri;

public interface MediaUriListener {
    void onPhotoUri(Uri uri);
    void onVideoUri(Uri uri);
    void onFileUri(Uri uri);
}
