/*
 * Runs the screen where the signed-in user views and edits their own profile: avatar, name,
 * contact accounts, gender, birthday, tags, intro and call prices. The screen first shows the
 * cached profile from AppSession, then fetches a fresh copy; each successful fetch overwrites the
 * cache and redraws every row through bindUserInfo. Each editable row opens a bottom dialog or
 * picker that is built on first use and reused afterwards. Confirming an edit sends a single field
 * (or, for prices, a map of three fields) through ApiService2, and a successful save triggers a
 * refetch, so the rows redraw from server data rather than from what was typed. A new avatar goes
 * from the media picker to the crop screen, is uploaded with OssUploader, and the returned URL is
 * saved as the avatar field.
 */
package com.sd.huolient.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.luck.picture.lib.entity.LocalMedia;
import com.sd.huolient.R;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.interact.ImageCutActivity;

import picker.builder.ChoicePickerBuilder;
import picker.builder.DatePickerBuilder;
import picker.listener.OnChoiceSelectListener;
import picker.listener.OnDateChangeListener;
import picker.listener.OnDateSelectListener;
import picker.view.ChoicePickerView;
import picker.view.DatePickerView;
import statusbar.StatusBarStyler;
import mediapicker.MediaPickResult;
import chat.model.CallbackWrapper;
import app.session.AppSession;
import app.network.LoadingObserver;
import app.network.ApiService2;
import app.util.UploadCallback;
import app.util.DisplayUtils;
import app.util.AppToast;
import app.util.AppUtils;
import app.util.OssUploader;
import chat.ui.ChatLog;
import chat.ui.PictureSelectorHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for clicks on the profile rows and routes them by view id. The clickedId and
 * originalValue fields are shared between onClick, the modify dialog, its text watcher and its
 * dismiss listener.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the avatar picker launched in onClick; onActivityResult checks the returned
     * request code against it before reading the picked media.
     */
    public static final int REQUEST_PICK_IMAGE = 0;
    private Dialog genderDialog;
    private ChoicePickerView sexPicker;
    private Dialog modifyDialog;
    private TextView modifyTitle;
    private EditText useInfoEditText;
    private Dialog tagDialog;
    private EditText tag1Edit;
    private EditText tag2Edit;
    private EditText tag3Edit;
    /**
     * Cached value of the field currently open in the modify dialog. InputChangeWatcher compares
     * typed text against it, and the dismiss listener resets it to an empty string.
     */
    private String originalValue;
    /**
     * View id of the row clicked last. It is set on every click, before dispatch, and it selects
     * both the dialog title and the server field name. 0 means no row, and the modify dialog's
     * dismiss listener resets it to 0.
     */
    private int clickedId = 0;
    private View okButton;
    private View cancelButton;
    private ImageView headImage;
    private TextView nameText;
    private TextView idText;
    private TextView phoneText;
    private TextView memberTypeText;
    private TextView memberExpireText;
    private TextView zfbText;
    private ImageView genderIcon;
    private TextView genderText;
    private TextView birthdayText;
    private TextView birthdayDescText;
    private TextView tag1Text;
    private TextView tag2Text;
    private TextView tag3Text;
    private TextView introText;
    private TextView wxText;
    private TextView qqText;

    private TextView isFreeText;

    private View headLayout;
    private View usernameLayout;
    private View idLayout;
    private View memberTypeLayout;
    private View memberExpireLayout;
    private View zfbLayout;
    private View genderLayout;
    private View birthdayLayout;
    private View tagLayout;
    private View introLayout;
    private View wxLayout;
    private View qqLayout;

    private Dialog priceDialog;
    private View priceView;

    private void showSexPicker() {
        List<String> optionsItems = new ArrayList<>();
        optionsItems.add("保密");
        optionsItems.add("男");
        optionsItems.add("女");
        sexPicker = new ChoicePickerBuilder(this, new OnChoiceSelectListener() {
            @Override
            public void onChoiceSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                updateUserField("sex", String.valueOf(options1));
            }
        })
                .setTitleText("选择性别")//标题
                .build();

        sexPicker.setItems(optionsItems);
    }

    /**
     * Built the first time the birthday row is clicked, then reused for later clicks.
     */
    private DatePickerView birthdayPicker;

    private void initBirthdayPicker() {
        //时间选择器
        birthdayPicker = new DatePickerBuilder(this, new OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date, View v) {//选中事件回调
                Log.i("pvTime", "onTimeSelect");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String str = sdf.format(date);
                updateUserField("birthday", str);
            }
        })
                .setDateChangeListener(new OnDateChangeListener() {
                    @Override
                    public void onDateChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setShownFields(new boolean[]{true, true, true, false, false, false})
                .setCyclic(true)
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setContentGravity(Gravity.CENTER)
                .setCancelColor(getResources().getColor(R.color.mainTextColorThin))
                .setSubmitColor(0xFFFF4500)
                .setTitleColor(getResources().getColor(R.color.mainTextColor))
                .setCenterTextColor(getResources().getColor(R.color.mainTextColor))
                .setCyclic(true)
                .build();
    }

    private void onPriceClick(View view) {
        showPricePopup();
    }

    /**
     * Runs when the price dialog's OK button is clicked. Both price fields are validated whatever
     * the switch state, and the dialog stays open if either fails, so the user can correct the
     * focused field.
     */
    private void confirmPrice(TextView videoPriceText, TextView voicePriceText, Switch freeCallMe, View view) {
        // The || stops at the first rejected field, so only one toast shows even when both prices
        // are invalid.
        if (!isPriceAccepted(videoPriceText) || !isPriceAccepted(voicePriceText)) {
            return;
        }
        // A checked switch is sent as is_free_callme "0", and bindUserInfo shows "0" as 收费. The
        // switch listener enables the price fields only while the switch is checked.
        updatePrice(freeCallMe.isChecked() ? "0" : "1", videoPriceText.getText().toString(), voicePriceText.getText().toString());
        priceDialog.dismiss();
    }

    /** A price is a whole number of 50 or less; otherwise the field gets a toast and focus. */
    private static boolean isPriceAccepted(TextView priceText) {
        int price;
        try {
            // Empty text or non-numeric text such as "1.5" throws NumberFormatException here,
            // which is reported as a missing price.
            price = Integer.valueOf(priceText.getText().toString());
        } catch (NumberFormatException e) {
            AppToast.showShortBottom("请输入价格");
            priceText.requestFocus();
            return false;
        }
        // 50 itself passes and 51 is rejected, so the boundary is inclusive.
        if (price > 50) {
            AppToast.showShortBottom("价格不能大于50火币/分钟");
            priceText.requestFocus();
            return false;
        }
        return true;
    }

    private void onPriceCancelClick(View view) {
        priceDialog.dismiss();
    }

    private void onMaleClick(View view) {
        updateUserField("sex", "1");
        genderDialog.dismiss();
    }

    private void onFemaleClick(View view) {
        updateUserField("sex", "2");
        genderDialog.dismiss();
    }

    private void onGenderCancelClick(View view) {
        genderDialog.dismiss();
    }

    private void onClearTextClick(View view) {
        useInfoEditText.setText("");
    }

    private void onModifyCancelClick(View view) {
        modifyDialog.dismiss();
    }

    /**
     * Reads the edited text and the field selector before calling dismiss, because the dismiss
     * listener clears both the text and clickedId.
     */
    private void onModifyOkClick(View view) {
        int clickedId = this.clickedId;
        // Maps the clicked row to the server field name. The WeChat row is sent as "vx", which
        // matches the getter bindUserInfo reads. An id outside these five sends nothing, but the
        // dialog is still dismissed.
        switch (clickedId) {
            case R.id.modify_username:
                updateUserField("username", useInfoEditText.getText().toString());
                break;
            case R.id.modify_qq:
                updateUserField("qq", useInfoEditText.getText().toString());
                break;
            case R.id.modify_wx:
                updateUserField("vx", useInfoEditText.getText().toString());
                break;
            case R.id.modify_zfb_account:
                updateUserField("zfb", useInfoEditText.getText().toString());
                break;
            case R.id.modify_intro:
                updateUserField("intro", useInfoEditText.getText().toString());
                break;
        }
        modifyDialog.dismiss();
    }

    private void onTagCancelClick(View view) {
        tagDialog.dismiss();
    }

    /**
     * Sends one profile field to the server. Every caller in this screen goes through here: the
     * modify dialog, the gender dialog, the birthday picker, the tag dialog and the avatar upload.
     */
    private void updateUserField(String field, String value) {
        ApiService2.modifyUserInfo(getApplicationContext(), field, value, new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
                // The toast shows only when a Throwable is present; a failure reported with just
                // an error message is logged and nothing else.
                if (e != null) {
                    showInfoToast("修改用户信息失败");
                }
            }

            @Override
            public void onSuccess(Object userInfoBean) {
                Log.e("mamz", "onSuccess:");
                // Reloads the whole profile instead of patching the changed row, so the cache and
                // every row reflect what the server stored.
                fetchUserInfo();
            }
        });
    }

    /**
     * Sends all three price fields in a single request, so the free flag and both per-minute
     * prices change together. Values are sent as the strings typed, after confirmPrice has checked
     * them.
     */
    private void updatePrice(String isFree, String video, String voice) {
        HashMap<String, String> map = new HashMap<>();
        map.put("is_free_callme", isFree);
        map.put("video_per_minute", video);
        map.put("voice_per_minute", voice);
        ApiService2.modifyUserInfoMap(getApplicationContext(), map, new LoadingObserver<Object>(getApplicationContext()) {
            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + errorMsg);
                if (e != null) {
                    showInfoToast("修改用户信息失败");
                }
            }

            @Override
            public void onSuccess(Object userInfoBean) {
                Log.e("mamz", "onSuccess:");
                fetchUserInfo();
            }
        });
    }

    /**
     * Loads the profile from the server. On failure it only logs, so the screen keeps whatever it
     * last bound, which may be the cached copy shown in onResume.
     */
    private void fetchUserInfo() {
        ApiService2.getUserInfo(this, new LoadingObserver<UserInfoBean>(getApplicationContext()) {

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.e("mamz", "onFailure: ");
            }

            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                // The cache is written before binding. showPricePopup, showModifyPopup and
                // showTagPopup read their starting values from this cache, not from the visible
                // rows.
                AppSession.setUserInfo(getApplicationContext(), userInfoBean);
                bindUserInfo(userInfoBean);
            }
        });
    }

    /**
     * Copies a profile bean into the screen's rows. It is called with the cached bean from
     * onResume and with the fresh bean after each fetch. Values not covered by a switch or size
     * case leave the previous contents of that view in place.
     */
    private void bindUserInfo(UserInfoBean userInfoBean) {
        // An empty or null avatar URL falls back to the bundled default head image.
        if (!TextUtils.isEmpty(userInfoBean.getCdn_avatar())) {
            AppUtils.loadImageCircle(this, userInfoBean.getCdn_avatar(), headImage);
        } else {
            AppUtils.loadResourceImage(this, R.mipmap.personal_default_head, headImage);
        }
        nameText.setText(userInfoBean.getUsername());
        idText.setText(userInfoBean.getUid());
        phoneText.setText(userInfoBean.getMobile());
        String vip = userInfoBean.getVip_level();
        // A switch on a String needs a non-null value here and for getSex below. A vip level other
        // than "0", "1" or "2" leaves the member type text unchanged.
        switch (vip) {
            case "0":
                memberTypeText.setText("非会员");
                break;
            case "1":
                memberTypeText.setText("月会员");
                break;
            case "2":
                memberTypeText.setText("年会员");
                break;
        }
        memberExpireText.setText(userInfoBean.getVip_end());
        zfbText.setText(userInfoBean.getZfb());
        wxText.setText(userInfoBean.getVx());
        qqText.setText(userInfoBean.getQq());
        switch (userInfoBean.getSex()) {
            case "0":
            case "1":
                genderText.setText("男");
                genderIcon.setImageResource(R.mipmap.male);
                break;
            case "2":
                genderText.setText("女");
                genderIcon.setImageResource(R.mipmap.female);
                break;
        }
        birthdayText.setText(userInfoBean.getBirthday());

        // A null tag list, an empty list, or a list longer than three matches no case, so the tag
        // views keep their earlier text and visibility.
        if (userInfoBean.getTags() != null) {
            // Each tag slot has a fixed colour, matching the previews in the tag dialog: first
            // amber, second teal, third purple. A list of two, for example, shows tag1 and tag2
            // and hides tag3.
            switch (userInfoBean.getTags().size()) {
                case 1:
                    //标签1
                    tag1Text.setText(userInfoBean.getTags().get(0));
                    tag1Text.setVisibility(View.VISIBLE);
                    AppUtils.setGradientColor(tag1Text, 0xFFF3BB3E);
                    tag2Text.setVisibility(View.GONE);
                    tag3Text.setVisibility(View.GONE);
                    break;
                case 2:
                    tag1Text.setText(userInfoBean.getTags().get(0));
                    tag2Text.setText(userInfoBean.getTags().get(1));
                    tag1Text.setVisibility(View.VISIBLE);
                    tag2Text.setVisibility(View.VISIBLE);
                    tag3Text.setVisibility(View.GONE);
                    AppUtils.setGradientColor(tag1Text, 0xFFF3BB3E);
                    AppUtils.setGradientColor(tag2Text, 0xFF65C4B9);
                    break;
                case 3:
                    tag1Text.setText(userInfoBean.getTags().get(0));
                    tag2Text.setText(userInfoBean.getTags().get(1));
                    tag3Text.setText(userInfoBean.getTags().get(2));
                    tag1Text.setVisibility(View.VISIBLE);
                    tag2Text.setVisibility(View.VISIBLE);
                    tag3Text.setVisibility(View.VISIBLE);
                    AppUtils.setGradientColor(tag1Text, 0xFFF3BB3E);
                    AppUtils.setGradientColor(tag2Text, 0xFF65C4B9);
                    AppUtils.setGradientColor(tag3Text, 0xFFAC6CF9);
                    break;
            }
        }
        introText.setText(userInfoBean.getIntro());
        String isFreeCallMe = userInfoBean.getIs_free_callme();
        // Only the exact string "0" shows as charged; null or any other value shows as free.
        isFreeText.setText("0".equals(isFreeCallMe) ? "收费" : "免费");
    }

    /**
     * Builds the price dialog on first use, then refreshes its fields from the cache on every
     * open, so each opening starts from the last saved prices rather than from earlier unsaved
     * input.
     */
    private void showPricePopup() {
        // The listeners set up inside this block capture the view references found here. The same
        // views are looked up again below on every open.
        if (priceDialog == null) {
            priceDialog = AppUtils.createBottomDialog(this);
            priceView = LayoutInflater.from(this).inflate(R.layout.popup_input_price, null);
            Switch freeCallMeSwitch = priceView.findViewById(R.id.free_switch);
            TextView videoPriceText = priceView.findViewById(R.id.video_price);
            TextView voicePriceText = priceView.findViewById(R.id.voice_price);
            freeCallMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    videoPriceText.setEnabled(isChecked);
                    voicePriceText.setEnabled(isChecked);
                }
            });
            // Validation and saving go through confirmPrice; the cancel button only closes the
            // dialog, so typed prices are dropped until the next open reloads them.
            priceView.findViewById(R.id.ok).setOnClickListener(view -> confirmPrice(videoPriceText, voicePriceText, freeCallMeSwitch, view));
            priceView.findViewById(R.id.cancel).setOnClickListener(view -> priceDialog.dismiss());
            priceDialog.setContentView(priceView);
            int dp10 = DisplayUtils.dpToPx(this, 10.0F);
            priceDialog.getWindow().getDecorView().setPadding(dp10, 0, dp10, 0);
        }
        Switch freeCallMeSwitch = priceView.findViewById(R.id.free_switch);
        TextView videoPriceText = priceView.findViewById(R.id.video_price);
        TextView voicePriceText = priceView.findViewById(R.id.voice_price);
        // Reads the cached bean, so the values shown are those from the last successful fetch or
        // the cache written before this screen opened.
        UserInfoBean userInfo = AppSession.getCachedUserInfo(this);
        // setChecked runs the change listener only when the checked state actually changes, which
        // is when the enabled state of the price fields is updated.
        freeCallMeSwitch.setChecked("0".equals(userInfo.getIs_free_callme()));
        videoPriceText.setText(userInfo.getVideo_per_minute());
        voicePriceText.setText(userInfo.getVoice_per_minute());
        priceDialog.show();
    }

    /**
     * Builds the gender dialog once. Choosing male sends "1" and female sends "2", then the dialog
     * closes; cancel only closes it.
     */
    private void showGenderPicker() {
        if (genderDialog == null) {
            genderDialog = AppUtils.createBottomDialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_gender_picker, null);
            contentView.findViewById(R.id.male_layout).setOnClickListener(view -> {
                updateUserField("sex", "1");
                genderDialog.dismiss();
            });
            contentView.findViewById(R.id.female_layout).setOnClickListener(view -> {
                updateUserField("sex", "2");
                genderDialog.dismiss();
            });
            contentView.findViewById(R.id.cancel).setOnClickListener(view -> genderDialog.dismiss());
            AppUtils.setGradientColor(contentView.findViewById(R.id.male), getResources().getColor(R.color.mainBackgroundColor));
            AppUtils.setGradientColor(contentView.findViewById(R.id.female), getResources().getColor(R.color.mainBackgroundColor));
            genderDialog.setContentView(contentView);
        }
        genderDialog.show();
    }

    /**
     * Opens the shared single-line edit dialog for whichever row clickedId holds, so onClick must
     * set clickedId before calling this. The title and starting text are chosen per row on every
     * open, while the views and listeners are created only once.
     */
    private void showModifyPopup() {
        if (modifyDialog == null) {
            modifyDialog = AppUtils.createBottomDialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_modify_user_info, null);
            useInfoEditText = contentView.findViewById(R.id.use_info_edit_text);
            // The watcher enables OK only when the text is non-empty and differs from
            // originalValue, so saving an unchanged or blank value is not possible from this
            // dialog.
            useInfoEditText.addTextChangedListener(new InputChangeWatcher());
            modifyTitle = contentView.findViewById(R.id.modify_user_title);
            contentView.findViewById(R.id.clear_text).setOnClickListener(view -> useInfoEditText.setText(""));
            cancelButton = contentView.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(view -> modifyDialog.dismiss());
            okButton = contentView.findViewById(R.id.ok);
            okButton.setOnClickListener(view -> {
                onModifyOkClick(view);
            });
            modifyDialog.setContentView(contentView);
            // Resets the shared state on every dismissal. Clearing the text also runs the watcher,
            // which disables OK until the next edit.
            modifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    useInfoEditText.setText("");
                    clickedId = 0;
                    originalValue = "";
                }
            });

            // Asks for the soft keyboard to appear when the dialog window gains focus, so the user
            // can type at once.
            modifyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // originalValue is set before the text below, because setText runs the watcher, which
        // compares against it. For a username "abc", setText("abc") matches originalValue and
        // leaves OK disabled; typing "abcd" enables it; clearing the field disables it again.
        switch (clickedId) {
            case R.id.modify_username:
                modifyTitle.setText("请输入新用户名");
                originalValue = AppSession.getCachedUserInfo(getApplicationContext()).getUsername();
                break;
            case R.id.modify_qq:
                modifyTitle.setText("请输入QQ号");
                originalValue = AppSession.getCachedUserInfo(getApplicationContext()).getQq();
                break;
            case R.id.modify_wx:
                modifyTitle.setText("请输入微信号");
                originalValue = AppSession.getCachedUserInfo(getApplicationContext()).getVx();
                break;
            case R.id.modify_zfb_account:
                modifyTitle.setText("请输入支付宝提现账号");
                originalValue = AppSession.getCachedUserInfo(getApplicationContext()).getZfb();
                break;
            case R.id.modify_intro:
                modifyTitle.setText("请输入个人介绍");
                originalValue = AppSession.getCachedUserInfo(getApplicationContext()).getIntro();
                break;
        }
        // An empty cached value leaves the field blank, as the dismiss listener left it. Otherwise
        // the whole value is selected, so typing replaces it.
        if (!TextUtils.isEmpty(originalValue)) {
            useInfoEditText.setText(originalValue);
            useInfoEditText.setSelection(0, originalValue.length());
        }
        // Sets the window to full width and height on each open, after content has been set.
        modifyDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        modifyDialog.show();
    }

    /**
     * Opens the three-tag editor. Unlike the other dialogs it has no OK button: saving happens in
     * the dismiss listener, so closing it by any route, the cancel button included, submits the
     * current tags.
     */
    private void showTagPopup() {
        if (tagDialog == null) {
            tagDialog = AppUtils.createBottomDialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_modify_tag, null);
            tag1Edit = contentView.findViewById(R.id.tag1);
            TextView tag1Preview = contentView.findViewById(R.id.tag1_preview);
            tag1Edit.addTextChangedListener(new PreviewWatcher(tag1Preview));
            tag2Edit = contentView.findViewById(R.id.tag2);
            TextView tag2Preview = contentView.findViewById(R.id.tag2_preview);
            tag2Edit.addTextChangedListener(new PreviewWatcher(tag2Preview));
            tag3Edit = contentView.findViewById(R.id.tag3);
            TextView tag3Preview = contentView.findViewById(R.id.tag3_preview);
            tag3Edit.addTextChangedListener(new PreviewWatcher(tag3Preview));
            contentView.findViewById(R.id.cancel).setOnClickListener(view -> tagDialog.dismiss());
            AppUtils.setGradientColor(tag1Preview, 0xFFF3BB3E);
            AppUtils.setGradientColor(tag2Preview, 0xFF65C4B9);
            AppUtils.setGradientColor(tag3Preview, 0xFFAC6CF9);
            tagDialog.setContentView(contentView);
            // Joins the non-empty fields in slot order, skipping blanks. With "a", "" and "c" the
            // loop builds "a,c," and the request sends "a,c". If all three are empty no request is
            // made, so this dialog cannot clear every tag.
            tagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String tagString = "";
                    String tag1 = tag1Edit.getText().toString();
                    if (!TextUtils.isEmpty(tag1)) {
                        tagString += tag1 + ",";
                    }
                    String tag2 = tag2Edit.getText().toString();
                    if (!TextUtils.isEmpty(tag2)) {
                        tagString += tag2 + ",";
                    }
                    String tag3 = tag3Edit.getText().toString();
                    if (!TextUtils.isEmpty(tag3)) {
                        tagString += tag3 + ",";
                    }
                    if (!TextUtils.isEmpty(tagString)) {
                        // drop the trailing comma
                        tagString = tagString.substring(0, tagString.length() - 1);
                        updateUserField("tags", tagString);
                    }
                }
            });
        }
        // Reads the starting tags from the cache, so they reflect the last successful fetch.
        List<String> tags = AppSession.getCachedUserInfo(getApplicationContext()).getTags();
        // Clearing all three first stops a slot from keeping text from an earlier open when the
        // cached list is shorter. Each setText also updates that slot's preview through its
        // PreviewWatcher.
        tag1Edit.setText("");
        tag2Edit.setText("");
        tag3Edit.setText("");
        if (tags != null) {
            if (tags.size() > 0) {
                tag1Edit.setText(tags.get(0));
            }
            if (tags.size() > 1) {
                tag2Edit.setText(tags.get(1));
            }
            if (tags.size() > 2) {
                tag3Edit.setText(tags.get(2));
            }
        }
        tagDialog.show();
    }

    /**
     * Mirrors an edit field into its coloured preview label after every change, so the user sees
     * each tag styled as on the profile row.
     */
    public class PreviewWatcher implements TextWatcher {
        private TextView previewText;

        public PreviewWatcher(TextView previewText) {
            this.previewText = previewText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each change, including the programmatic setText calls in showTagPopup.
            previewText.setText(s.toString());
        }
    }

    /**
     * Enables or disables the modify dialog's OK button by comparing the text with the shared
     * originalValue field, so it always judges against the field currently being edited.
     */
    public class InputChangeWatcher implements TextWatcher {

        private InputChangeWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // When originalValue is null the equals check is false, so any non-empty text enables
            // OK.
            if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(originalValue)) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    }

    /**
     * Uploads the cropped image file through OssUploader and, on success, saves the returned URL
     * through updateUserField, which then refetches and redraws the avatar. Progress updates are
     * ignored.
     */
    private void uploadAvatar(String path) {
        OssUploader.uploadFile(getApplicationContext(), null, path, new UploadCallback() {
            @Override
            public void onFailure(PutObjectRequest request,
                                  ClientException clientExcepion,
                                  ServiceException serviceException,
                                  CallbackWrapper wrapper) {
                showInfoToast("图片上传失败");
            }

            @Override
            public void onSuccess(PutObjectRequest request,
                                  PutObjectResult result,
                                  String url,
                                  CallbackWrapper wrapper) {
                // The avatar row redraws only after this save and the fetch that follows succeed,
                // not when the upload itself finishes.
                updateUserField("avatar", url);
            }

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize, CallbackWrapper wrapper) {

            }
        });
    }

    /**
     * Continues the avatar flow across two returns. The picker result starts the crop screen, and
     * the crop result carries the file path to upload. Results whose code is not RESULT_OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int
            resultCode, @Nullable Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_IMAGE) {
            List<LocalMedia> media = MediaPickResult.fromIntent(result);
            // Each picked item starts its own crop screen. The picker is opened from onClick with
            // false as its last argument.
            for (LocalMedia localMedia : media) {
                ChatLog.debug("获取图片路径成功:" + localMedia.getPath());
                ImageCutActivity.startImageCut(this, 1, localMedia.getPath());
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 121) {
            // The crop screen's result is handled under request code 121, with the cropped file
            // path read from the extra under ImageCutActivity.RESULT_IMAGE_PATH_KEY.
            uploadAvatar(result.getStringExtra(ImageCutActivity.RESULT_IMAGE_PATH_KEY));
        }
    }

    /**
     * Handles clicks for every row registered in onCreate. The user id, member type and member
     * expire rows reach the default case and only update clickedId.
     */
    @Override
    public void onClick(View v) {
        // Stored before the switch because showModifyPopup reads this field to pick the title and
        // the field to edit.
        clickedId = v.getId();
        switch (v.getId()) {
            case R.id.user_head_layout:
                PictureSelectorHelper.startImagePickerOptions(this, REQUEST_PICK_IMAGE, false);
                break;
            case R.id.modify_username:
            case R.id.modify_qq:
            case R.id.modify_wx:
            case R.id.modify_zfb_account:
            case R.id.modify_intro:
                showModifyPopup();
                break;
            case R.id.modify_gender:
                showGenderPicker();
                break;
            case R.id.modify_birthday:
                // The picker is built on the first birthday click. Its select callback formats the
                // date as yyyy-MM-dd, with month and day padded to two digits, for example 03-09,
                // and saves it as the birthday field.
                if (birthdayPicker == null) {
                    initBirthdayPicker();
                }
                birthdayPicker.show(v);
                break;
            case R.id.modify_tag:
                showTagPopup();
                break;
            default:
                break;
        }
    }

    /**
     * Wires the views and click listeners, then starts a network fetch. onResume runs after this
     * and binds the cached profile, so cached values show first and the fetched values replace
     * them when the request succeeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        setToolbarTitle("编辑资料");

        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.dividerThin));

        bindBackButton();

        StatusBarStyler.with(this)
                .statusBarColorRes(R.color.dividerThin)
                .darkStatusText(true)
                .navigationColor(0xFFFFFFFF)
                .keyboardAdjust(true)
                .apply();

        headImage = findViewById(R.id.user_head);
        nameText = findViewById(R.id.user_avatar);
        idText = findViewById(R.id.user_id);
        phoneText = findViewById(R.id.user_phone);
        memberTypeText = findViewById(R.id.user_member_type);
        memberExpireText = findViewById(R.id.user_member_expire);
        zfbText = findViewById(R.id.zfb_account);
        genderIcon = findViewById(R.id.gender_icon);
        genderText = findViewById(R.id.gender);
        birthdayText = findViewById(R.id.birthday);
        birthdayDescText = findViewById(R.id.birthday_desc);
        tag1Text = findViewById(R.id.tag1);
        tag2Text = findViewById(R.id.tag2);
        tag3Text = findViewById(R.id.tag3);
        introText = findViewById(R.id.intro);
        wxText = findViewById(R.id.wx);
        qqText = findViewById(R.id.qq);
        isFreeText = findViewById(R.id.is_free);

        headLayout = findViewById(R.id.user_head_layout);
        usernameLayout = findViewById(R.id.modify_username);
        idLayout = findViewById(R.id.modify_user_id);
        memberTypeLayout = findViewById(R.id.modify_user_member_type);
        memberExpireLayout = findViewById(R.id.modify_user_member_expire);
        zfbLayout = findViewById(R.id.modify_zfb_account);
        genderLayout = findViewById(R.id.modify_gender);
        birthdayLayout = findViewById(R.id.modify_birthday);
        tagLayout = findViewById(R.id.modify_tag);
        introLayout = findViewById(R.id.modify_intro);
        wxLayout = findViewById(R.id.modify_wx);
        qqLayout = findViewById(R.id.modify_qq);

        // Every row shares one click handler; onClick tells them apart by view id.
        headLayout.setOnClickListener(this::onClick);
        usernameLayout.setOnClickListener(this::onClick);
        idLayout.setOnClickListener(this::onClick);
        memberExpireLayout.setOnClickListener(this::onClick);
        memberTypeLayout.setOnClickListener(this::onClick);
        zfbLayout.setOnClickListener(this::onClick);
        genderLayout.setOnClickListener(this::onClick);
        birthdayLayout.setOnClickListener(this::onClick);
        tagLayout.setOnClickListener(this::onClick);
        introLayout.setOnClickListener(this::onClick);
        wxLayout.setOnClickListener(this::onClick);
        qqLayout.setOnClickListener(this::onClick);

        // 1、缓存中的数据
        // 2、请求数据并且缓存数据
        fetchUserInfo();
        // The price row has its own listener instead of going through onClick, so clicking it
        // leaves clickedId unchanged.
        findViewById(R.id.is_free_layout).setOnClickListener(view -> showPricePopup());
    }

    /**
     * Redraws from the cache on each return to the screen, picking up changes saved elsewhere. It
     * does nothing when the cache is empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserInfoBean userInfo = AppSession.getCachedUserInfo(this);
        if (userInfo != null) {
            bindUserInfo(userInfo);
        }
    }
}
