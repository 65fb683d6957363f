// Stand-in for PictureSelector 2.2.x PictureSelectorActivity: a plain grid of the device's images or videos (MediaStore) to choose from.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    private final List<String> paths = new ArrayList<>();
    private final List<String> chosen = new ArrayList<>();
    private boolean video;
    private boolean single;
    private int max;
    private int min;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(PictureSelectionModel.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        video = intent.getIntExtra(PictureSelectionModel.EXTRA_MIME_TYPE, 0) == PictureMimeType.ofVideo();
        single = intent.getIntExtra(PictureSelectionModel.EXTRA_MODE, 2) == 1;
        max = single ? 1 : intent.getIntExtra(PictureSelectionModel.EXTRA_MAX, 9);
        min = intent.getIntExtra(PictureSelectionModel.EXTRA_MIN, 0);
        loadPaths();

        int pad = dp(8);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(video ? "选择视频" : "选择图片");
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        done = new Button(this);
        done.setOnClickListener(v -> finishWith(chosen));
        done.setVisibility(single ? View.GONE : View.VISIBLE);
        bar.addView(done);
        root.addView(bar);
        if (paths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setGravity(Gravity.CENTER);
            empty.setText(video ? "没有找到视频" : "没有找到图片");
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            GridView grid = new GridView(this);
            grid.setNumColumns(Math.max(1, intent.getIntExtra(PictureSelectionModel.EXTRA_SPAN, 4)));
            grid.setAdapter(adapter = new MediaAdapter());
            grid.setOnItemClickListener((parent, view, position, id) -> onPick(paths.get(position)));
            root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        setContentView(root);
        updateDone();
    }

    /**
     * The stub lists every image or video path from MediaStore in one flat list, newest first,
     * whereas PictureSelector lets the user switch between album folders.
     */
    private void loadPaths() {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            // no media provider on this device: the list stays empty
        }
    }

    private void onPick(String path) {
        if (single) {
            List<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (!chosen.remove(path) && chosen.size() < max) {
            chosen.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setText("完成(" + chosen.size() + "/" + max + ")");
        done.setEnabled(!chosen.isEmpty() && chosen.size() >= min);
    }

    private void finishWith(List<String> selected) {
        boolean compress = getIntent().getBooleanExtra(PictureSelectionModel.EXTRA_COMPRESS, false);
        // With compression on, stills above the threshold (100 KB when none is set, so 102400
        // bytes) get a JPEG copy at quality 80 from compress(). Smaller images keep their own path
        // as the compressed path, and videos get none. This differs from the library's own
        // compressor.
        long minBytes = getIntent().getIntExtra(PictureSelectionModel.EXTRA_COMPRESS_MIN_KB, 100) * 1024L;
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : selected) {
            LocalMedia media = new LocalMedia(path);
            if (compress && !video) {
                media.setCompressPath(new File(path).length() > minBytes ? compress(path) : path);
            }
            result.add(media);
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT_MEDIA, result));
        finish();
    }

    /** A JPEG copy in the cache, or the original when it can't be decoded. */
    private String compress(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(getCacheDir(), "picture_compress");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getPath();
        } catch (Exception e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    private Bitmap thumbnail(String path) {
        if (video) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Thumbnails are decoded on the main thread each time a cell is built, whereas
        // PictureSelector loads them through Glide. The sample size is the longer side divided by
        // 96 dp, so a 4000 px photo at density 2 gives 4000 / 192 = 20.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / dp(96));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = paths.get(position);
            LinearLayout cell = new LinearLayout(PictureSelectorActivity.this);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setPadding(dp(2), dp(2), dp(2), dp(2));
            cell.setBackgroundColor(chosen.contains(path) ? 0xFF4CAF50 : 0xFFEEEEEE);
            ImageView image = new ImageView(PictureSelectorActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFF9E9E9E);
            image.setImageBitmap(thumbnail(path));
            cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
            TextView name = new TextView(PictureSelectorActivity.this);
            name.setSingleLine();
            name.setText(new File(path).getName());
            cell.addView(name);
            return cell;
        }
    }
}
