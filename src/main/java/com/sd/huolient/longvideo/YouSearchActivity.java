/*
 * Runs a search screen that switches between a hint list and a result list. Both are added once to
 * the same container and toggled with hide/show. Typing goes through the text watcher, which
 * records the keyword and reloads hints; the search button or the keyboard action shows results.
 * Each programmatic setText here raises ignoreTextChange first, so the watcher skips that one
 * change and the screen does not jump back to hints. When the screen is opened with a "keyword"
 * extra, it goes straight to results, and back closes it instead of returning to hints.
 */
package com.sd.huolient.longvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

import app.util.KeyboardUtils;

public class YouSearchActivity extends BaseActivity {

    /**
     * Turns each user edit of the search box into a hint reload.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The flag was raised just before a programmatic setText; clearing it here skips only
            // that one change, so later user edits update hints again.
            if (ignoreTextChange) {
                ignoreTextChange = false;
                return;
            }
            String text = s.toString().trim();
            // lastKeyword keeps what the user last typed, which onBackPressed restores when
            // leaving results.
            lastKeyword = text;
            // Every typed change, including clearing the box, switches back to hints and drops any
            // chosen sort.
            updateHints(YouSearchActivity.this, text);
        }
    }

    private YouSearchHintFragment hintFragment;
    private YouSearchResultFragment resultFragment;

    /**
     * Tells onBackPressed whether results are on screen.
     */
    private boolean showingResult = false;

    private EditText searchEdit;
    private View clearButton;
    private View searchButton;

    private View backButton;

    private String[] sortParams;
    /**
     * Filled in onCreate with one request value per entry of you_search_sort_params; the dialog's
     * index picks from it directly, so the two must stay in the same order.
     */
    private String[] sortIds;
    /**
     * null means no sort was chosen; showHints resets it to null.
     */
    private String sortParam;

    private boolean ignoreTextChange = false;

    /**
     * Set only when onCreate finds a keyword in the Intent.
     */
    private boolean fromIntent = false; //通过intent打开页面，点击返回直接退出

    private String lastKeyword = "";

    /**
     * Clearing the text fires the watcher, which shows hints for the empty keyword.
     */
    private void onClearClick(View v) {
        searchEdit.setText("");
    }

    private void onSearchClick(View v) {
        // A blank or whitespace-only box does nothing.
        if (searchEdit.getText().toString().trim().length() == 0) {
            return;
        }
        // showHints hides this button and showResults makes it visible, so on the results view it
        // opens the sort dialog rather than searching again.
        if (resultFragment.isAdded()) {
            //已经显示了结果，弹出排序对话框
            showSortDialog();
        } else {
            showResults(searchEdit.getText().toString().trim(), sortParam);
        }
    }

    private void onBackIconClick(View v) {
        onBackPressed();
    }

    private void showHints(String hintKeyword) {
        searchButton.setVisibility(View.GONE);
        // A new hint keyword discards the sort, so the next search starts unsorted.
        sortParam = null;
        hintFragment.setKeyword(hintKeyword);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(resultFragment);
        transaction.show(hintFragment);
        transaction.commit();
        showingResult = false;
    }

    private void showResults(String keyword, String param) {
        KeyboardUtils.hideKeyboardFromView(this, searchEdit);
        // The keyword and sort are handed to the result list before it is shown, so it reloads for
        // the new query.
        resultFragment.prepareSearch(keyword, param);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(hintFragment);
        transaction.show(resultFragment);
        transaction.commit();
        showingResult = true;
        searchButton.setVisibility(View.VISIBLE);
    }

    private void showSortDialog() {
        new AlertDialog.Builder(this)
                .setTitle("设置排序规则")
                .setItems(R.array.you_search_sort_params, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row index picks the sort value, and the current text is
                        // searched again with it.
                        sortParam = sortIds[which];
                        performSearch(YouSearchActivity.this, searchEdit.getText().toString().trim(), sortParam);
                    }
                })
                .create().show();
    }



    /**
     * Adds both fragments to R.id.container in one transaction and hides the result list. The hint
     * keyword is set to "" first, so the hint view loads on creation because its keyword is not
     * null.
     */
    private void initFragments() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        hintFragment.setKeyword("");
        transaction.add(R.id.container, hintFragment);
        transaction.add(R.id.container, resultFragment);

        transaction.hide(resultFragment);
        transaction.commit();
    }

    public static void start(Context context, String searchWords) {
        Intent intent = new Intent(context, YouSearchActivity.class);
        // The "keyword" extra is what onCreate reads to open straight into results.
        intent.putExtra("keyword", searchWords);
        context.startActivity(intent);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Called when a hint is tapped; the flag stops the setText from sending the screen back to
     * hints, and lastKeyword keeps the text the user typed.
     */
    public void search(String searchWords) {
        ignoreTextChange = true;
        searchEdit.setText(searchWords);
        showResults(searchWords, sortParam);
    }

    /**
     * Static accessors that reach the activity's private state; each setter returns the value it
     * just stored.
     */
    public static EditText getSearchEdit(YouSearchActivity activity) {
        return activity.searchEdit;
    }

    public static String getSortParam(YouSearchActivity activity) {
        return activity.sortParam;
    }

    public static String setSortParam(YouSearchActivity activity, String sortParam) {
        activity.sortParam = sortParam;
        return activity.sortParam;
    }

    public static void performSearch(YouSearchActivity activity, String keyword, String sortParam) {
        activity.showResults(keyword, sortParam);
    }

    public static boolean isIgnoreTextChange(YouSearchActivity activity) {
        return activity.ignoreTextChange;
    }

    public static boolean setIgnoreTextChange(YouSearchActivity activity, boolean ignoreTextChange) {
        activity.ignoreTextChange = ignoreTextChange;
        return activity.ignoreTextChange;
    }

    public static String setLastKeyword(YouSearchActivity activity, String lastKeyword) {
        activity.lastKeyword = lastKeyword;
        return activity.lastKeyword;
    }

    public static void updateHints(YouSearchActivity activity, String keyword) {
        activity.showHints(keyword);
    }

    public static String[] getSortIds(YouSearchActivity activity) {
        return activity.sortIds;
    }

    @Override
    public void onBackPressed() {
        if (!fromIntent) {
            if (showingResult) {
                final String currentKeyword = searchEdit.getText().toString().trim();
                // The box differs from lastKeyword when a hint was tapped: typed "ca", tapped
                // "cat", and back puts "ca" back without reloading hints.
                if (!currentKeyword.equals(lastKeyword)) { //关键词已改变，重置
                    ignoreTextChange = true;
                    searchEdit.setText(lastKeyword);
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(resultFragment);
                transaction.show(hintFragment);
                transaction.commit();
                showingResult = false;
                return;
            }
        }
        // Reached when opened from an Intent or when hints are already showing, so the screen
        // closes.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_search);
        setDefaultStatusBarColor();

        searchEdit = findViewById(R.id.edit);
        clearButton = findViewById(R.id.clear_text);
        searchButton = findViewById(R.id.right);
        backButton = findViewById(R.id.left);

        hintFragment = new YouSearchHintFragment();
        resultFragment = new YouSearchResultFragment();

        sortParams = getResources().getStringArray(R.array.you_search_sort_params);

        // Four opaque request values, indexed the same as the dialog's entries.
        sortIds = new String[]{
                "CAASAhAB",
                "CAISAhAB",
                "CAMSAhAB",
                "CAESAhAB"
        };

        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Calls that come with no KeyEvent return false and do not search.
                if (null == event) return false;
                // 判断actionId 或者 回车键按下的时候
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //处理事件
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        performSearch(YouSearchActivity.this, getSearchEdit(YouSearchActivity.this).getText().toString().trim(), getSortParam(YouSearchActivity.this));
                    }
                    return true;
                }
                return false;
            }
        });
        clearButton.setOnClickListener(v -> onClearClick(v));
        searchButton.setOnClickListener(v -> onSearchClick(v));

        backButton.setOnClickListener(v -> onBackIconClick(v));

        // The fragments must be added before the Intent keyword below calls showResults, which
        // hides and shows them.
        initFragments();

        String keyword = getIntent().getStringExtra("keyword");

        if (!TextUtils.isEmpty(keyword)) {
            ignoreTextChange = true;
            searchEdit.setText(keyword);
            fromIntent = true;
            showResults(keyword, sortParam);
        }

    }
}
