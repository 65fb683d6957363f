/*
 * Lets the user position an image under a fixed crop frame, then saves the framed part and returns
 * its file path. startImageCut opens the screen for a result, passing the image path and crop
 * type. onCreate decodes the file, and once the views are laid out, layoutCropRect sizes the frame
 * and places the image so it covers the frame. The confirm menu item runs cropBitmap, which maps
 * the frame into bitmap pixels using where the image currently sits. saveBitmap then writes the
 * crop off the main thread before finishing with RESULT_OK.
 */
package com.sd.huolient.interact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.sd.huolient.R;
import com.sd.huolient.base.CropImageView;
import com.sd.huolient.base.CustomViewGroup;
import com.sd.huolient.globalstatic.BaseActivity;

import app.util.AppUtils;
import app.util.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ImageCutActivity extends BaseActivity {

    /**
     * Extra key under which the saved file path is returned.
     */
    public static String RESULT_IMAGE_PATH_KEY = "RESULT_KEY_IMAGE_PATH";

    /**
     * Request code used by startImageCut, so the caller's onActivityResult can recognise this
     * result.
     */
    public static final int REQUEST_CODE_CROP = 121;
    public static final int CROP_TYPE_SQUARE = 1;
    /**
     * For this type the frame's height is three fifths of its width. It is also the default when
     * no type is passed.
     */
    public static final int CROP_TYPE_PORTRAIT = 2;
    private ImageView imageView;
    private Bitmap bitmap;
    private String imagePath;

    private Toolbar toolbar;
    private CropImageView cropPanel;
    private int cropType;
    private CustomViewGroup cropContainer;
    /**
     * The crop frame in container pixels, set by layoutCropRect and read by cropBitmap.
     */
    private int cropWidth;
    private int cropHeight;
    private int cropTop;
    private int cropLeft;

    private void cropBitmap() {
        if (bitmap == null) {
            return;
        }
        // Gets where the image is currently drawn inside the container.
        Rect rect = cropContainer.getCurrentPosition();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rw = rect.right - rect.left;
        int rh = rect.bottom - rect.top;
        // Scales the frame's offsets and size from view pixels to bitmap pixels. Example: a
        // 2000x1000 bitmap drawn 2040x1020 at left -480, with a 1020 px square frame at left 30
        // and the same top. This gives x = 510*2000/2040 = 500, y = 0, cW = 1000 and cH = 1000,
        // which is the centred square.
        int x = (cropLeft - rect.left) * w / rw;
        int y = (cropTop - rect.top) * h / rh;
        int cW = cropWidth * w / rw;
        int cH = cropHeight * h / rh;
        Bitmap nb = Bitmap.createBitmap(bitmap, x, y, cW, cH);
        saveBitmap(nb);
    }

    private void layoutCropRect() {
        RectF rect = new RectF();
        int h = cropContainer.getHeight();
        int w = cropContainer.getWidth();
        // The frame is inset 10 dp on each side and centred vertically. The square type makes it
        // as tall as it is wide.
        cropLeft = DisplayUtils.dpToPx(this, 10.0F);
        cropWidth = w - cropLeft * 2;
        if (cropType == CROP_TYPE_PORTRAIT) {
            cropHeight = cropWidth * 3 / 5;
        } else {
            cropHeight = cropWidth;
        }
        cropTop = (h - cropHeight) / 2;
        rect.left = cropLeft;
        rect.right = rect.left + cropWidth;
        rect.top = cropTop;
        rect.bottom = cropTop + cropHeight;
        cropPanel.setCropRect(rect);
        // The frame is still set when decoding failed; only the image placement is skipped.
        if (bitmap == null) {
            return;
        }
        int bW = bitmap.getWidth();
        int bH = bitmap.getHeight();
        // This cross-multiplied test checks whether the bitmap is wider, relative to its height,
        // than the frame. If so, the image is scaled to the frame's height and centred
        // horizontally. Otherwise it is scaled to the frame's width and centred vertically, so
        // either way it covers the frame. Example: with a 1020 px square frame at left 30, a
        // 2000x1000 bitmap gives nw = 2040 and left = -510 + 30 = -480.
        if (bW * cropHeight > cropWidth * bH) {
            int nw = bW * cropHeight / bH;
            int left = -(nw - cropWidth) / 2 + cropLeft;
            cropContainer.setup(left, cropTop, nw, cropHeight, cropLeft, cropWidth, false);
        } else {
            int nh = bH * cropWidth / bW;
            int top = -(nh - cropHeight) / 2 + cropTop;
            cropContainer.setup(cropLeft, top, cropWidth, nh, cropTop, cropHeight, true);
            Log.e("trace", "bmpHeight=" + bH);
            Log.e("trace", "bmpWidth=" + bW);
            Log.e("trace", "cropHeight=" + cropHeight);
            Log.e("trace", "cropWidth=" + cropWidth);
            Log.e("trace", "cropLeft=" + cropLeft);
            Log.e("trace", "cropTop=" + cropTop);
            Log.e("trace", "height=" + nh);
            Log.e("trace", "top=" + top);
        }
    }

    private void resetCropRect() {
        layoutCropRect();

    }

    /**
     * Saving and recycling run on an io thread, and the path is delivered on the main thread,
     * where it is returned and the activity finishes. On an error, only a toast is shown and the
     * screen stays open.
     */
    private void saveBitmap(final Bitmap croppedBitmap) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String filePath = AppUtils.saveBitmapToGallery(ImageCutActivity.this, croppedBitmap);
                // Releases the cropped bitmap once it has been written.
                croppedBitmap.recycle();
                e.onNext(filePath);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_IMAGE_PATH_KEY, s);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                showInfoToast("图片保存失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Opens the cropper for a result under REQUEST_CODE_CROP. cropType is expected to be
     * CROP_TYPE_SQUARE or CROP_TYPE_PORTRAIT.
     */
    public static void startImageCut(Activity activity, int cropType, String imagePath) {
        Intent intent = new Intent(activity, ImageCutActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("type", cropType);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cut);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.cut_image_back);
        bindBackButton();
        setToolbarTitle("图片预览");
        imagePath = getIntent().getStringExtra("imagePath");
        // A missing type falls back to the 5:3 frame.
        cropType = getIntent().getIntExtra("type", CROP_TYPE_PORTRAIT);
        // decodeFile returns null if the file cannot be decoded; cropBitmap and layoutCropRect
        // both check for that.
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageBitmap(bitmap);
        cropContainer = (CustomViewGroup) findViewById(R.id.content);
        cropPanel = (CropImageView) findViewById(R.id.crop_panel);
        // Deferred so the container has its laid-out width and height when the frame is computed.
        cropPanel.post(() -> layoutCropRect());
        setDefaultStatusBarColor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_toolbar, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Frees the full-size source bitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The confirm item crops and saves; the activity finishes only after the save succeeds.
        if (id == R.id.toolbar_download) {
            cropBitmap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem download = menu.findItem(R.id.toolbar_download);
        // Sets this item's icon to the check-mark image each time the menu is prepared.
        download.setIcon(R.mipmap.correct);
        return super.onPrepareOptionsMenu(menu);
    }

    private void doNothing() {
    }

}
