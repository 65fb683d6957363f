/*
 * Collects the chat screen's input views through chained setters; build then sets the window's
 * soft-input mode, wires the listeners and fills the emoji panel. The views from every setter
 * except setBottomLayout are used by build or its handlers, so those setters must come first. At
 * most one of the emoji and add panels is open at a time, because openPanel hides the keyboard and
 * closes both before showing one, and focusing the text field closes both. The voice button and
 * the text field take turns in the same slot.
 */
package chat.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sd.huolient.R;
import com.sd.messageui.emoji.EmojiAdapter;
import com.sd.messageui.emoji.EmojiVpAdapter;
import com.sd.messageui.widget.RecordButton;
import com.sd.messageui.widget.StateButton;
import com.sd.messageui.widget.WrapContentHeightViewPager;

import app.core.message.emoji.Emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the chat's input between the keyboard, the emoji panel, the add panel and the voice
 * button, and fills the emoji panel.
 */
public class InputLayoutHelper {

    /**
     * The emoji are consecutive code points starting here, one per index.
     */
    private static final int EMOJI_FIRST = 0x1F600;
    /**
     * 80 emoji in pages of 20 give 4 pages, and each page gets a 21st entry for delete.
     */
    private static final int EMOJI_COUNT = 80;
    private static final int PAGE_SIZE = 20;

    private final Activity activity;
    private final InputMethodManager imm;
    private LinearLayout contentLayout;
    private StateButton sendButton;
    private EditText editText;
    private LinearLayout emotionLayout;
    private LinearLayout addLayout;
    private ImageView addButton;
    private ImageView emotionButton;
    private RecordButton audioButton;
    private ImageView audioIcon;
    private WrapContentHeightViewPager emojiPager;

    /**
     * Private; instances come from create.
     */
    private InputLayoutHelper(Activity activity) {
        this.activity = activity;
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static InputLayoutHelper create(Activity activity) {
        return new InputLayoutHelper(activity);
    }

    public InputLayoutHelper setContentLayout(LinearLayout contentLayout) {
        this.contentLayout = contentLayout;
        return this;
    }

    public InputLayoutHelper setSendButton(StateButton sendButton) {
        this.sendButton = sendButton;
        return this;
    }

    public InputLayoutHelper setEditText(EditText editText) {
        this.editText = editText;
        return this;
    }

    /** The input bar itself stays where it is; the panels open below it. */
    public InputLayoutHelper setBottomLayout(RelativeLayout bottomLayout) {
        return this;
    }

    public InputLayoutHelper setEmotionLayout(LinearLayout emotionLayout) {
        this.emotionLayout = emotionLayout;
        return this;
    }

    public InputLayoutHelper setAddLayout(LinearLayout addLayout) {
        this.addLayout = addLayout;
        return this;
    }

    public InputLayoutHelper setAddButton(ImageView addButton) {
        this.addButton = addButton;
        return this;
    }

    public InputLayoutHelper setEmotionButton(ImageView emotionButton) {
        this.emotionButton = emotionButton;
        return this;
    }

    public InputLayoutHelper setAudioButton(RecordButton audioButton) {
        this.audioButton = audioButton;
        return this;
    }

    public InputLayoutHelper setAudioIcon(ImageView audioIcon) {
        this.audioIcon = audioIcon;
        return this;
    }

    public InputLayoutHelper build() {
        // ADJUST_RESIZE shrinks the window when the keyboard shows, which openPanel relies on when
        // it holds the list's height. STATE_HIDDEN keeps the keyboard closed when the screen
        // opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Tapping into the text field closes both panels, so the keyboard doesn't open on top of
        // one.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                closePanels();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send shows only when there is text; otherwise the add button takes its place.
                boolean empty = s.length() == 0;
                sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                addButton.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
        emotionButton.setOnClickListener(v -> {
            // A second tap on the emoji button returns to the keyboard. A first tap makes sure the
            // text field, not the voice button, is showing before the panel opens.
            if (emotionLayout.isShown()) {
                setEmotionVisible(false);
                showKeyboard();
            } else {
                showTextInput();
                openPanel(emotionLayout);
            }
        });
        addButton.setOnClickListener(v -> {
            // The add panel toggles the same way but leaves the voice button as it is.
            if (addLayout.isShown()) {
                addLayout.setVisibility(View.GONE);
                showKeyboard();
            } else {
                openPanel(addLayout);
            }
        });
        audioIcon.setOnClickListener(v -> {
            // While the voice button shows, a tap goes back to typing with the keyboard. Otherwise
            // the panels and keyboard close, the voice button replaces the field, and the icon
            // becomes the keyboard one.
            if (audioButton.isShown()) {
                showTextInput();
                showKeyboard();
            } else {
                hidePanels();
                editText.setVisibility(View.GONE);
                audioButton.setVisibility(View.VISIBLE);
                audioIcon.setImageResource(R.mipmap.ic_keyboard);
            }
        });
        // Runs last because it adds the pager to emotionLayout.
        buildEmojiPages();
        return this;
    }

    public void setEmotionVisible(boolean visible) {
        emotionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // The pager adds its pages while it is first measured; measure again to fit them.
            emojiPager.post(emojiPager::requestLayout);
        }
        // While the panel is open, the emoji button shows the keyboard icon as the way back.
        emotionButton.setImageResource(visible ? R.mipmap.ic_keyboard : R.mipmap.ic_emoji);
    }

    public void hidePanels() {
        closePanels();
        // Unlike closePanels, this also hides the keyboard.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void closePanels() {
        setEmotionVisible(false);
        addLayout.setVisibility(View.GONE);
    }

    /** Shows one panel in place of the keyboard, keeping the list's height while they swap. */
    private void openPanel(View panel) {
        // Pins the list to its current pixel height with weight 0, so the keyboard closing and the
        // panel opening don't resize it on the way.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.height = contentLayout.getHeight();
        params.weight = 0;
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        closePanels();
        // The emoji panel goes through setEmotionVisible so its pager is measured again and the
        // icon switches.
        if (panel == emotionLayout) {
            setEmotionVisible(true);
        } else {
            panel.setVisibility(View.VISIBLE);
        }
        // After 200 ms the list goes back to sharing space by weight and is laid out again above
        // the open panel.
        editText.postDelayed(() -> {
            params.height = 0;
            params.weight = 1;
            contentLayout.requestLayout();
        }, 200);
    }

    private void showTextInput() {
        audioButton.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        audioIcon.setImageResource(R.mipmap.ic_audio);
    }

    private void showKeyboard() {
        editText.requestFocus();
        imm.showSoftInput(editText, 0);
    }

    private void buildEmojiPages() {
        List<View> pages = new ArrayList<>();
        // Pages continue while a page's first index is below 80, giving indexes 0–19, 20–39, 40–59
        // and 60–79.
        for (int page = 0; page * PAGE_SIZE < EMOJI_COUNT; page++) {
            final List<Emoji> emojis = new ArrayList<>();
            for (int i = page * PAGE_SIZE; i < Math.min(EMOJI_COUNT, (page + 1) * PAGE_SIZE); i++) {
                // Ids run from 1 to 80. Character.toChars yields a surrogate pair for these code
                // points, so each entry is a two-char string.
                emojis.add(new Emoji(i + 1, new String(Character.toChars(EMOJI_FIRST + i))));
            }
            // Id 0 with empty content marks the delete entry at the end of each page.
            emojis.add(new Emoji(0, ""));
            EmojiAdapter adapter = new EmojiAdapter(emojis, page, PAGE_SIZE);
            adapter.setOnItemClickListener((a, view, position) -> {
                Emoji emoji = emojis.get(position);
                if (emoji.getId() == 0) {
                    // The delete entry sends a DEL key-down to the field, as the keyboard's delete
                    // key would.
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // The selection calls return -1 without a selection, which is clamped to 0.
                    // min and max handle a backwards selection, so 3 and 1 replace the range 1–3,
                    // and equal values insert at the cursor.
                    int start = Math.max(0, editText.getSelectionStart());
                    int end = Math.max(0, editText.getSelectionEnd());
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getContent());
                }
            });
            RecyclerView grid = new RecyclerView(activity);
            // Seven columns, so a page's 21 entries fill three rows.
            grid.setLayoutManager(new GridLayoutManager(activity, 7));
            grid.setAdapter(adapter);
            pages.add(grid);
        }
        // Created here and used afterwards by setEmotionVisible.
        emojiPager = new WrapContentHeightViewPager(activity);
        emojiPager.setAdapter(new EmojiVpAdapter(pages));
        emotionLayout.addView(emojiPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
