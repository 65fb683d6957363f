/*
 * Static helpers shared by the app's screens: building server URLs from the session config with a
 * fixed fallback host, opening other apps through view intents, loading images with Glide, saving
 * and compositing bitmaps, showing charge, update and bottom dialogs, opening chat sessions,
 * fading views, and parsing dates and version data. The methods mostly stand alone. The shared
 * pieces are AppSession, which supplies config, uid, login state and VIP level, and the two static
 * SimpleDateFormat fields. checkVipLevel and checkForNewVersion lead into the dialog helpers, and
 * every open*Chat method goes through openChatSession.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sd.huolient.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.SessionItemTargetBean;
import com.sd.huolient.homeui.MemberActivity;
import com.sd.huolient.user.UserRegisterActivity;
import com.sd.messageui.activity.ChatActivity;

import app.session.AppSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

/**
 * app功能性质的工具方法
 */

public class AppUtils {


    /**
     * Pattern used by parseDateTime and parseDateTimeMillis. Input must be year-month-day, a
     * space, then hour:minute:second with a 24-hour clock.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Used only by currentDateString. It gives slash-separated year/month/day with zero-padded
     * month and day.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Joins the config's API host, the cover path and aid. When the session has no config, the
     * same path on a fixed default host is used instead. aid is appended exactly as given.
     */
    public static String buildYouPicCoverUrl(Context context, String aid) {
        if (AppSession.getConfig(context) != null) {
            ConfigBean configBean = AppSession.getConfig(context);
            String host = configBean.getApi_host() + "/you_pic/cover" + "?id=";
            return host + aid;
        }
        return "http://api.app.example/you_pic/cover?id=" + aid;
    }





    /**
     * Opens targetUrl with whatever activity handles it as ACTION_VIEW. It returns true only when
     * an activity resolved and was started, so callers can tell whether the jump happened.
     */
    public static boolean openDouyinScheme(Context context, String targetUrl) {
        Uri uri = Uri.parse(targetUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 跳转到其他页面时需要此标识
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolution first avoids the ActivityNotFoundException that startActivity would
        // throw when nothing handles the URI.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // 检测到无法跳转到抖音/快手
            AppToast.showLongBottom("请安装快手和抖音！");
            return false;
        } else {
            // 可以正常跳转
            context.startActivity(intent);
            return true;
        }
    }

    public static boolean openKuaishouProfile(Context context, String targetUrl) {
        Uri uri = Uri.parse("kwai://profile/"+ targetUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 跳转到其他页面时需要此标识
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // 检测到无法跳转到快手
            AppToast.showLongBottom("请安装快手");
            return false;
        } else {
            // 可以正常跳转
            context.startActivity(intent);
            return true;
        }
    }

    /**
     * The request is tied to the lifecycle of the given context, so it is dropped if that screen
     * is destroyed first.
     */
    public static void loadImage(final Context context, String src, final ImageView imageView) {
        Glide.with(context).load(src)
                .into(imageView);
    }

    /**
     * backgroundSrc is loaded as a thumbnail request and shows in imageView until src finishes
     * loading.
     */
    public static void loadImageWithPlaceholder (final Context context, String src, String backgroundSrc, final ImageView imageView) {
        RequestBuilder<Drawable> thumbnailRquestBuilder = Glide.with(context).load(backgroundSrc);
        Glide.with(context).load(src).thumbnail(thumbnailRquestBuilder).into(imageView);
    }

    /**
     * The drawable is set by hand from a SimpleTarget instead of binding the request to the view.
     * A no-arg SimpleTarget requests Target.SIZE_ORIGINAL, so the image is not scaled down to the
     * view's size.
     */
    public static void loadImageInto(Context context, String url, final ImageView imageView) {
        Glide.with(context).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }
        });
    }

    /**
     * Starts attempt 1 and reloads after each failure until loadImageWithListener refuses. Trace:
     * attempts 1 to 5 each load, and a fifth failure raises times to 6, which is rejected. That
     * gives at most five loads.
     */
    public static void loadImageWithRetry(final Context context, String src, final ImageView imageView) {
        final int MAX_TIME = 1;
        loadImageWithListener(context, src, imageView, MAX_TIME, new RequestListener<Drawable>() {




            // Counter held by this one listener instance and reused across every retry, because
            // the same listener is passed back in.
            private int times = MAX_TIME;

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Incremented before the reload so the next call carries the new attempt number
                // into the limit check.
                times++;
                Log.e("apptrace", "loadImageWithRetry times=" + times);
                AppUtils.loadImageWithListener(context, src, imageView, times, this);
                // Returning false lets Glide still apply its normal failure handling to the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide put the loaded drawable into the view as usual.
                return false;
            }
        });
    }

    /**
     * maxTime is the attempt number, not a limit. Above 5 nothing is loaded, and that ends the
     * chain that loadImageWithRetry starts.
     */
    public static void loadImageWithListener(final Context context, String src, final ImageView imageView, int maxTime, RequestListener<Drawable> requestListener) {
        if (maxTime > 5) return;

        Glide.with(context)
                .load(src)
                .listener(requestListener)
                .into(imageView);
    }

    /**
     * Loads a local drawable resource id, cropped to a circle.
     */
    public static void loadResourceImage(final Context context, int resId, final ImageView imageView) {
        Glide.with(context)
                .load(resId)
                .apply(bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    /**
     * Same circle crop as loadResourceImage, but for a URL or path string.
     */
    public static void loadImageCircle(final Context context, String src, final ImageView imageView) {
        Glide.with(context)
                .load(src)
                .apply(bitmapTransform(new CircleCrop()))
                .into(imageView);
    }


    /**
     * 保存图片
     *
     * @param bmp
     * @return 返回保存路径
     */
    public static String saveBitmapToGallery(Context context, Bitmap bmp) {
        // The target directory is created on first use. If it cannot be created, opening the
        // stream fails and the method returns null.
        String storePath = StoragePaths.SHARE_DIR;
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        long currentTime = System.currentTimeMillis();
        // The name has one-second resolution, so two saves within the same second write to the
        // same file and the later one replaces the earlier.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(currentTime)) + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // 最后通知图库更新
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(file.getPath())));
            // Asks the media scanner to index the new file so gallery apps list it.
            context.sendBroadcast(scannerIntent);

            Log.e("apptrace", "file=" + file.getPath());

            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // bmp is recycled on every path, success or failure. The caller hands the bitmap over
            // and must not draw or save it after this call.
            bmp.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Precondition: the view's background must be a GradientDrawable, otherwise the cast throws
     * ClassCastException. The color replaces the drawable's fill.
     */
    public static void setGradientColor(View view, int color) {
        GradientDrawable myGrad = (GradientDrawable) view.getBackground();
        myGrad.setColor(color);
    }

    /**
     * The listener is registered before show() because getButton returns null until the dialog has
     * been shown. The null checks also cover dialogs built without a positive or negative button.
     */
    public static void showColoredDialog(AlertDialog d) {
        d.setOnShowListener(dialogInterface -> {
            Button mainBtn = d.getButton(AlertDialog.BUTTON_POSITIVE);
            if (mainBtn != null) {
                mainBtn.setTextColor(0xFF9484EF);
            }
            Button cancelBtn = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelBtn != null) {
                cancelBtn.setTextColor(0xFF9484EF);
            }
        });
        d.show();

    }

    /**
     * A chargeType of 0 is the not-logged-in case: the OK button is relabelled and opens
     * UserRegisterActivity. Any other value opens MemberActivity with chargeType passed as
     * EXTRA_MEMBER_TYPE. Close and OK both dismiss, and back or an outside tap cancels.
     */
    public static void showChargeDialog(Context context, String msg, int chargeType) {
        final Dialog dialog = new Dialog(context, R.style.BottomPopupDialog);
        dialog.setCancelable(true);
        // Inflating with a null parent drops the layout root's size attributes, which is why the
        // window size is set in dp once the content is attached.
        final View popupView = LayoutInflater.from(context).inflate(R.layout.popup_charge, null);
        //添加按钮监听
        popupView.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });

        TextView contentView = popupView.findViewById(R.id.content);
        contentView.setText(msg);

        if(chargeType == 0) {
            TextView okView = popupView.findViewById(R.id.ok);
            okView.setText("去登录");
        }
        popupView.findViewById(R.id.ok).setOnClickListener(v -> {
            if(chargeType == 0) {
                Intent intent = new Intent(context, UserRegisterActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, MemberActivity.class);
                intent.putExtra("EXTRA_MEMBER_TYPE", chargeType);
                context.startActivity(intent);
            }
            dialog.dismiss();
        });

        dialog.setContentView(popupView);
        // The size is applied after setContentView so it sets the final window to 280 by 175 dp.
        dialog.getWindow().setLayout(DisplayUtils.dpToPx(context, 280), DisplayUtils.dpToPx(context, 175));
        dialog.show();
    }

    /**
     * Blocking variant of showChargeDialog. It cannot be cancelled, close finishes the whole
     * Activity, and OK opens the next screen without dismissing. The dialog is returned so the
     * caller can dismiss it later.
     */
    public static Dialog showBlockingChargeDialog(Activity context, String msg, int chargeType) {
        final Dialog dialog = new Dialog(context, R.style.BottomPopupDialog);
        dialog.setCancelable(false);
        final View popupView = LayoutInflater.from(context).inflate(R.layout.popup_charge, null);
        //添加按钮监听
        popupView.findViewById(R.id.close).setOnClickListener(v -> {
            context.finish();
        });

        TextView contentView = popupView.findViewById(R.id.content);
        contentView.setText(msg);

        if(chargeType == 0) {
            TextView okView = popupView.findViewById(R.id.ok);
            okView.setText("去登录");
        }
        popupView.findViewById(R.id.ok).setOnClickListener(v -> {
            if(chargeType == 0) {
                Intent intent = new Intent(context, UserRegisterActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, MemberActivity.class);
                intent.putExtra("EXTRA_MEMBER_TYPE", chargeType);
                context.startActivity(intent);
            }
        });

        dialog.setContentView(popupView);
        dialog.getWindow().setLayout(DisplayUtils.dpToPx(context, 280), DisplayUtils.dpToPx(context, 175));
        dialog.show();
        return dialog;
    }

    /**
     * Both users derive the same session id because the two uids are ordered by string comparison
     * before joining. Example: "10" and "9" give "9_10" whichever side is local, since "9" sorts
     * after "10". The joined string is then passed through FileUtils.digest. The local uid must
     * not be null, or compareTo throws.
     */
    public static void openChatSession(Context context, String client2Id, String client2Name) {
        String clientId = AppSession.getUid(context);

        String sessionMiddle = clientId.compareTo(client2Id) > 0 ? clientId + "_" + client2Id: client2Id + "_" + clientId;
        String sessionId = FileUtils.digest(sessionMiddle);


        SessionItemTargetBean sessionItem = new SessionItemTargetBean();
        sessionItem.setUid(client2Id);
        sessionItem.setUsername(client2Name);
        ChatActivity.start2(context, sessionId, sessionItem);
    }

    // 打开网红合作小助手
    public static void openCollabChat(Context context) {
        openChatSession(context, "4", "网红合作");
    }

    // 打开官方客服
    public static void openOfficialService(Context context) {
        openChatSession(context, "2", "官方客服");
    }

    // 打开意见反馈
    public static void openFeedbackChat(Context context) {
        openChatSession(context, "6", "意见反馈");
    }

    /**
     * Wraps the single color in a ColorStateList so every drawable state gets the same tint.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tintDrawableWithList(drawable, ColorStateList.valueOf(color));
    }

    /**
     * Sends the same scanner broadcast as saveBitmapToGallery, for a file path that is already
     * written.
     */
    public static void scanMediaFile(Context context, String file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(file);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Callers must use the returned drawable, because wrap may return a different object from the
     * one passed in. The tint is applied to that wrapper.
     */
    public static Drawable tintDrawableWithList(Drawable drawable, ColorStateList color) {
        Drawable tintDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(tintDrawable, color);
        return tintDrawable;
    }

    /**
     * A silent check: nothing is shown when the installed version is already current.
     */
    public static void checkForUpdate(Activity activity) {
        AppUtils.checkForNewVersion(activity, true);
    }

    /**
     * new_version is a numeric version-code string. Its last digit becomes the minor part of the
     * displayed name, and the whole value is compared as an integer with the installed
     * versionCode. force_update equal to "1" makes the update dialog forced. A non-numeric
     * new_version throws NumberFormatException at the comparison.
     */
    public static void checkForNewVersion(Activity activity, boolean silent) {
        ConfigBean configBean = AppSession.getConfig(activity);
        if (configBean != null && configBean.getNew_version() != null && configBean.getNew_apk_url() != null) {
            String newVersion = configBean.getNew_version();
            // At least two characters are required because the name is built by splitting off the
            // final character.
            if (newVersion == null || newVersion.length() < 2) return;

            int verLen = newVersion.length();
            // Example: "105" becomes "10" + '.' + "5", which is "10.5".
            String versionName = newVersion.substring(0, verLen - 1) + '.' + newVersion.substring(verLen - 1, verLen);
            int currentVersionCode = getVersionCode(activity);
            Log.e("apptrace", "name=" + versionName + " code=" + newVersion);

            if (Integer.valueOf(newVersion) > currentVersionCode) {
                Log.e("apptrace", "currentVersionCode=" + currentVersionCode);
                ApkUpdater.showUpdateDialog(activity, "1".equals(configBean.getForce_update()), versionName, configBean.getUpdate_log());
            } else {
                if (!silent) {
                    AppToast.showLongBottom("已经是最新版本了");
                }
            }
        }
    }

    /**
     * Returns true only when the user is logged in and the stored VIP level is at least vipLevel.
     * Not logged in shows the login variant of the charge dialog (type 0). A level that is too low
     * shows the dialog with vipLevel as the type, so OK opens MemberActivity for that level. The
     * stored level must be a numeric string.
     */
    public static boolean checkVipLevel(Activity activity, String msg, int vipLevel) {
        if (!AppSession.isLoggedIn(activity)) {
            AppUtils.showChargeDialog(activity, msg, 0);
            return false;
        } else {
            if (Integer.valueOf(AppSession.getVipLevel(activity)) < vipLevel) {
                showChargeDialog(activity, msg, vipLevel);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The clip has no label, only the plain text.
     */
    public static void copyToClipboard(Context context, String data) {
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText(null, data);
        myClipboard.setPrimaryClip(myClip);
    }

    /**
     * Returns an unshown dialog pinned to the bottom, with a slide animation and horizontal
     * padding on the decor view. The caller still sets content and calls show().
     */
    public static Dialog createBottomDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.BottomPopupDialog);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);  //设置窗口弹出动画
        int padding = context.getResources().getDimensionPixelSize(R.dimen.bottom_popup_dialog_padding);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the dialog spans the screen width
        // minus the decor padding.
        lp.width = -1;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    /**
     * A null qrCodeBitmap is generated from shareDescription with the launcher icon as its logo. A
     * null bgBitmap is decoded from bgResId into a mutable copy, with no bottom band. When
     * bgBitmap is passed in, the share_bottom band is drawn across its bottom. The QR code is then
     * placed at the bottom right, inset by the margin dimens.
     */
    public static Bitmap buildQrShareBitmap(Context context, String shareDescription, Bitmap qrCodeBitmap, int bgResId, Bitmap bgBitmap) {
        Resources resources = context.getResources();


        // create qrcode image
        if (qrCodeBitmap == null) {
            int qrcodeSize = resources.getDimensionPixelSize(R.dimen.qrcode_size);
            Bitmap bmp = BitmapFactory.decodeResource(resources, R.mipmap.launcher);
            qrCodeBitmap = CodeUtils.createImage(shareDescription, qrcodeSize, qrcodeSize, bmp);
            bmp.recycle();
        }

        Bitmap returnBitmap = null;

        Bitmap shareBottomBitmap = null;
        if (bgBitmap == null) {
            returnBitmap = BitmapFactory.decodeResource(resources, bgResId);
            // A mutable ARGB_8888 copy is made because resource-decoded bitmaps are immutable. The
            // decoded original is recycled straight away.
            bgBitmap = returnBitmap.copy(Bitmap.Config.ARGB_8888, true);
            returnBitmap.recycle();
        } else {
            shareBottomBitmap = BitmapFactory.decodeResource(resources, R.mipmap.share_bottom);
        }

        Bitmap newBitmap = Bitmap.createBitmap(bgBitmap);
        Canvas cv = new Canvas(newBitmap);


        Paint paint = new Paint();

        // calulcate image size and margin
        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();

        int qrCodeWidth = qrCodeBitmap.getWidth();
        int qrCodeHeight = qrCodeBitmap.getHeight();


        if (shareBottomBitmap != null) {
            int shareBottomWidth = shareBottomBitmap.getWidth();
            int shareBottomHeight = shareBottomBitmap.getHeight();
            // The band is scaled to the background width while keeping its aspect ratio. Example:
            // a 1080x300 band on a 720-wide background gives 720*300/1080 = 200, drawn from
            // bgHeight - 200. Integer division truncates.
            int newShareBottomHeight = bgWidth * shareBottomHeight / shareBottomWidth;
            Bitmap bitmapNew =
                    Bitmap.createScaledBitmap(shareBottomBitmap, bgWidth, newShareBottomHeight, true);
            cv.drawBitmap(bitmapNew, 0, bgHeight - newShareBottomHeight, paint);
            bitmapNew.recycle();
        }
        cv.drawBitmap(qrCodeBitmap,
                bgWidth - qrCodeWidth - resources.getDimensionPixelSize(R.dimen.qrcode_margin_right),
                bgHeight - qrCodeHeight - resources.getDimensionPixelSize(R.dimen.qrcode_margin_bottom),
                paint);


        // recycle image: the decoded background when no base bitmap was passed, else the qr code
        if (shareBottomBitmap == null) {
            bgBitmap.recycle();
        } else {
            qrCodeBitmap.recycle();
        }

        cv.save();
        cv.restore();
        return newBitmap;
    }

    /**
     * Reads the density of the resource's bucket into value so the decode below can target that
     * same density. With matching densities the background is not rescaled for the screen and
     * keeps its file pixel size. The QR code is then stretched into a fixed 304-pixel square.
     */
    public static Bitmap buildQrPosterBitmap(Context context, Bitmap qrCodeBitmap) {
        Resources resources = context.getResources();
        TypedValue value = new TypedValue();
        try {
            // The stream is closed at once because only the TypedValue filled by openRawResource
            // is needed.
            context.getResources().openRawResource(R.mipmap.share_background, value).close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inTargetDensity = value.density;


        Bitmap returnBitmap = BitmapFactory.decodeResource(resources, R.mipmap.share_background, opt);

        // The decoded bitmap is immutable, so a mutable copy is made for the Canvas and the
        // original is recycled.
        Bitmap bgBitmap = returnBitmap.copy(Bitmap.Config.ARGB_8888, true);
        returnBitmap.recycle();

        Canvas cv = new Canvas(bgBitmap);


        Paint paint = new Paint();

        // calulcate image size and margin
        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();
        int qrCodeWidth = qrCodeBitmap.getWidth();
        int qrCodeHeight = qrCodeBitmap.getHeight();

        Log.e("apptrace", "w=" + bgWidth);
        Log.e("apptrace", "h=" + bgHeight);
        Log.e("apptrace", "w_2=" + qrCodeWidth);
        Log.e("apptrace", "h_2=" + qrCodeHeight);

        resources.getDimensionPixelSize(R.dimen.qrcode_margin_right);
        resources.getDimensionPixelSize(R.dimen.qrcode_margin_bottom);

        // The whole QR bitmap is scaled into the destination square, centred horizontally with its
        // top edge at y=64. Example: bgWidth 750 gives left (750-304)/2 = 223 and right
        // (750+304)/2 = 527. Integer division happens before the float conversion. The caller
        // keeps ownership of qrCodeBitmap.
        cv.drawBitmap(qrCodeBitmap,
                new Rect(0, 0, qrCodeWidth, qrCodeHeight),
                new RectF((bgWidth - 304)/2,
                        64,
                        (bgWidth + 304)/2,
                        64 + 304
                ),
                paint);
        cv.save();
        cv.restore();
        return bgBitmap;
    }

    /**
     * Any failure (null input, a token shorter than two characters, or digits that do not parse)
     * is swallowed, and the input comes back unchanged because destStr starts as encodedStr.
     */
    public static String decodeCharCodes(final String encodedStr) {
        String destStr = encodedStr;
        try {
            StringBuffer out = new StringBuffer();
            String[] strs = encodedStr.split(";");
            for (String s : strs) {
                // Each token loses its first two characters and the rest is read as a decimal code
                // point: "&#72;&#105;" becomes "Hi". A trailing ';' adds no token because split
                // drops trailing empty strings.
                char c = (char) Integer.parseInt(s.substring(2));
                Character character = new Character(c);
                out.append(character.toString());
            }
            // trim also strips whitespace that came from decoded codes at either end, such as a
            // leading code 32.
            destStr = out.toString().trim();
        } catch(Exception e) {

        }
        return destStr;
    }

    /**
     * The view is enabled even when it was already visible and no animation ran.
     */
    public static void fadeInView(final View view) {
        fadeInViewWithDuration(view, 400);
        view.setEnabled(true);
    }

    public static void fadeInViewWithDuration(final View view, long duration) {
        // Already-visible views are skipped, so repeated calls do not restart the animation.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void fadeOutView(final View view) {
        fadeOutViewWithDuration(view, 400);
    }

    /**
     * Only a visible view is acted on. It is disabled first so it stops taking clicks, and it ends
     * GONE, which also frees its layout space.
     */
    public static void fadeOutViewWithDuration(final View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        view.setEnabled(false);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    public static String toUnicodeEscape(final String gbString) {
        char[] utfBytes = gbString.toCharArray();
        String unicodeBytes = "";
        for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
            String hexB = Integer.toHexString(utfBytes[byteIndex]);   //转换为16进制整型字符串
            while (hexB.length() < 4) {
                hexB = "0" + hexB;
            }
            unicodeBytes = unicodeBytes + "\\u" + hexB;
        }
        System.out.println("unicodeBytes is: " + unicodeBytes);
        return unicodeBytes;
    }

    /**
     * Returns null when the text does not match dateTimeFormat. Text after a valid prefix is
     * ignored, and out-of-range fields roll over because the format is lenient by default.
     */
    public static final Date parseDateTime(String string) {
        try {
            return dateTimeFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 0 stands for unparseable input, so callers cannot tell it apart from the epoch itself.
     */
    public static final long parseDateTimeMillis(String string) {
        Date date = parseDateTime(string);
        if(date == null) return 0;
        return date.getTime();
    }

    /**
     * A drawable loaded this way has empty bounds. They are set to its minimum size so it draws
     * wherever its bounds are used as-is rather than resized by the host view.
     */
    public static Drawable getDrawableWithBounds(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * The size is 18 in setTextSize's default sp unit, with text centred horizontally under 50 dp
     * of top padding.
     */
    public static TextView createCenteredTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(18.0f);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, DisplayUtils.dpToPx(context, 50), 0, 0);

        return textView;
    }

    /** The parts of a location that are present, joined with a space. */
    public static String joinLocation(String province, String city) {
        if (province == null) {
            return city;
        }
        // If both parts are null the result is null. Example: ("A", null) gives "A" and ("A", "B")
        // gives "A B".
        return city == null ? province : province + " " + city;
    }

    /**
     * Returns the last path segment without the query. lastIndexOf searches backwards from the
     * '?', so slashes inside the query are ignored: "x/a/b.jpg?p=c/d" gives "b.jpg". A '?' at
     * index 0 counts as having no query. A URL with no '/' is returned whole, or cut at the '?'.
     */
    public static String extractFileNameFromUrl(String url) {
        int lastSlashIndex = url.lastIndexOf('/');
        int suffixIndex = url.indexOf("?");

        if (suffixIndex <= 0) {
            return url.substring(lastSlashIndex + 1);
        } else {
            return url.substring(url.lastIndexOf('/', suffixIndex) + 1, suffixIndex);
        }
    }

    public static final String currentDateString() {
        return dateFormat.format(new Date());
    }


    /**
     * Returns the duration in milliseconds, or 0 on any failure. That includes a missing duration
     * entry, because parseInt of null throws. The retriever is released on every path.
     */
    public static int getVideoDuration(String path) {
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            duration = Integer.parseInt(mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;

    }

    /**
     * Returns 0 when the package lookup fails. checkForNewVersion compares the server's code
     * against this value.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        // Get the package info
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when the lookup fails, and buildCommonParams then sends a null version.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        // Get the package info
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Unlike the other helpers, this is an instance method. The view must already be laid out with
     * a nonzero size, otherwise getDrawingCache returns null and createBitmap throws. The copy
     * keeps the bitmap valid after the cache is turned off.
     */
    public Bitmap captureView(View v) {
        //设置开启Cache
        v.setDrawingCacheEnabled(true);
        //强制绘制Cache
        v.buildDrawingCache(true);
        //获取View的Cache
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        //停止Cache DrawingCache
        v.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * A new mutable map is made on each call, so callers can add request-specific entries.
     */
    public static Map<String, String> buildCommonParams(Context mContext) {
        HashMap<String, String> params = new HashMap();
        params.put("prod", "huolient");
        params.put("version", getVersionName(mContext));
        return params;
    }

    /**
     * Same host-or-fallback rule as buildYouPicCoverUrl, using the hot-video cover path.
     */
    public static String getHotVideoCoverUrl(Context context, String hvid) {
        if (AppSession.getConfig(context) != null) {
            ConfigBean configBean = AppSession.getConfig(context);
            String host = configBean.getApi_host() + "/hot_video/cover" + "?id=";
            return host + hvid;
        }
        return "http://api.app.example" + "/hot_video/cover?id=" + hvid;
    }

    public static String buildAvatarUrl(Context context, String orignialAvatarUrl) {
        String tempUrl = orignialAvatarUrl.substring(orignialAvatarUrl.indexOf(':') + 3);
        String relativeUrl = tempUrl.substring(tempUrl.indexOf('/'));

        if (AppSession.getConfig(context) != null) {
            ConfigBean configBean = AppSession.getConfig(context);
            String host = configBean.getApi_host() + "/you_pic/avatar?path=";
            return host + relativeUrl;
        }
        return "http://api.app.example" + "/you_pic/avatar?path=" + relativeUrl;

    }

}
