/*
 * Shows a fixed help page of agent rules as a list built in code. buildNotes produces ten
 * header/body pairs of AgentNote entries in display order. AgentNotesAdapter renders headers in
 * bold black with a small bottom padding, and bodies in gray with each line indented. onCreate
 * sets up the toolbar and status bar, then attaches the adapter with a vertical
 * LinearLayoutManager; nothing is fetched and the list never changes after creation.
 */
package com.sd.huolient.agent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

import app.util.DisplayUtils;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class AgentNotesActivity extends BaseActivity {
    public static class AgentNotesAdapter extends BaseQuickAdapter<AgentNote, BaseViewHolder> {
        public AgentNotesAdapter(Context context, List<AgentNote> mDatas, int layoutId) {
            super(layoutId, mDatas);
        }

        @Override
        public void convert(BaseViewHolder helper, AgentNote item) {
            TextView textView = helper.getView(R.id.content);
            // A recycled row may last have been bound as a header, whose padding differs from the
            // layout's. So on first bind, before any setPadding, the layout's padding is saved in
            // the view's tag under R.id.content, and body rows restore it from there.
            int[] basePadding = (int[]) textView.getTag(R.id.content);
            if (basePadding == null) {
                basePadding = new int[]{textView.getPaddingLeft(), textView.getPaddingTop(),
                        textView.getPaddingRight(), textView.getPaddingBottom()};
                textView.setTag(R.id.content, basePadding);
            }
            // Both branches set the colour, the bold flag, the text and the padding, so a reused
            // view never keeps the previous row's style.
            if (item.header) {
                textView.setTextColor(Color.BLACK);
                textView.getPaint().setFakeBoldText(true);
                textView.setText(item.text);
                // Headers drop all padding except 2 dp below, keeping each header close to the
                // body that follows it.
                textView.setPadding(0, 0, 0, DisplayUtils.dpToPx(mContext, 2.0F));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.mainTextColorGray));
                textView.setText("　" + item.text.replace("\n", "\n　"));
                textView.getPaint().setFakeBoldText(false);
                textView.setPadding(basePadding[0], basePadding[1], basePadding[2], basePadding[3]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_notes_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is switched off, and the page title is set through
        // setToolbarTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setToolbarTitle("代理说明");
        bindBackButton();
        // The status bar uses the dividerThin colour with dark icons, the navigation bar is white,
        // and fitsSystemWindows keeps the content clear of the system bars.
        ImmersionBar.with(this)
                .statusBarColor(R.color.dividerThin)
                .statusBarDarkFont(true, .2f)
                .navigationBarColorInt(Color.WHITE).fitsSystemWindows(true).init();

        List<AgentNote> list = buildNotes();
        AgentNotesAdapter adapter = new AgentNotesAdapter(this, list, R.layout.agent_notes_item);
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The order of adds is the display order. Each header is followed directly by its one body
     * note, and every body text ends with a newline.
     */
    private List<AgentNote> buildNotes() {
        ArrayList<AgentNote> list = new ArrayList<>();
        AgentNote head1 = new AgentNote();
        head1.text = "渠道说明：";
        head1.header = true;
        list.add(head1);
        AgentNote note2_1 = new AgentNote();
        note2_1.text = "用户注册后，即为一级代理，代理可以添加一级渠道，一级渠道可以添加二级渠道，最多三级，不可往下发展。\n";
        note2_1.header = false;
        list.add(note2_1);


        AgentNote head2 = new AgentNote();
        head2.text = "分成说明：";
        head2.header = true;
        list.add(head2);
        AgentNote note1 = new AgentNote();
        // Multi-line bodies join several lines with newlines, and the adapter indents each of
        // those lines.
        note1.text = "一级代理邀请用户付费，一级代理分成40%\n" +
                "一级渠道邀请用户付费，一级渠道分成40%，一级代理分成5%\n" +
                "二级渠道邀请用户付费，二级渠道分成40%，一级渠道分成5%，一级代理分成5%\n";
        note1.header = false;
        list.add(note1);

        AgentNote head3 = new AgentNote();
        head3.text = "邀请说明：";
        head3.header = true;
        list.add(head3);
        AgentNote note2 = new AgentNote();
        note2.text = "在播放页通过分享海报，进行邀请用户，每个用户的海报二维码不同，海报可以分享到微信、微信朋友圈、QQ好友、QQ空间、新浪微博，也可以保存到本地，再发送给用户进行扫描海报二维码进行下载app。\n";
        note2.header = false;
        list.add(note2);

        AgentNote head4 = new AgentNote();
        head4.text = "今日总收入：";
        head4.header = true;
        list.add(head4);
        AgentNote note3 = new AgentNote();
        note3.text = "今日一级代理或一级渠道的邀请用户分成收入 + 今日从下级渠道的分成收入\n";
        note3.header = false;
        list.add(note3);

        AgentNote head5 = new AgentNote();
        head5.text = "今日收款笔数：";
        head5.header = true;
        list.add(head5);
        AgentNote note5 = new AgentNote();
        note5.text = "今日一级代理或一级渠道的邀请用户收款笔数 + 今日下级渠道的分成收款笔数\n";
        note5.header = false;
        list.add(note5);

        AgentNote head6 = new AgentNote();
        head6.text = "今日邀请人数：";
        head6.header = true;
        list.add(head6);
        AgentNote note6 = new AgentNote();
        note6.text = "今日一级代理或一级渠道的邀请用户人数 + 今日下级渠道的邀请用户人数\n";
        note6.header = false;
        list.add(note6);

        AgentNote head7 = new AgentNote();
        head7.text = "收款记录：";
        head7.header = true;
        list.add(head7);
        AgentNote note7 = new AgentNote();
        note7.text = "一级代理、一级渠道、二级渠道的邀请用户的每笔提成收入都会显示在收款记录。\n";
        note7.header = false;
        list.add(note7);

        AgentNote head8 = new AgentNote();
        head8.text = "渠道管理：";
        head8.header = true;
        list.add(head8);
        AgentNote note8 = new AgentNote();
        note8.text = "一级代理、一级渠道，在渠道管理页面可以添加下级渠道，一级代理只能添加一级渠道，一级渠道只能添加二级渠道，一级代理只能管理一级渠道，一级渠道只能管理二级渠道，不可跨级管理。\n";
        note8.header = false;
        list.add(note8);

        AgentNote head9 = new AgentNote();
        head9.text = "邀请记录：";
        head9.header = true;
        list.add(head9);
        AgentNote note9 = new AgentNote();
        note9.text = "一级代理、一级渠道、二级渠道，邀请的所有注册用户，都会显示在邀请记录页面，只有注册用户才能显示，游客统计不到。\n";
        note9.header = false;
        list.add(note9);

        AgentNote head10 = new AgentNote();
        head10.text = "代理条款：";
        head10.header = true;
        list.add(head10);
        AgentNote note10 = new AgentNote();
        note10.text = "一、不能以违反法律法规的方式进行推广邀请用户\n" +
                "二、不能邀请未成年人、儿童，注册付费\n" +
                "三、如果发现代理或渠道有作弊作为，直接封号不可提现\n" +
                "四、帐户余额应当及时提现，避免现金流过大，提现延迟\n" +
                "五、最终解释权归示例公司官方所有\n";
        note10.header = false;
        list.add(note10);
        return list;
    }

    /**
     * Holder for one row: header selects the bold title style, and text is the content shown.
     */
    public static class AgentNote {
        public String text;
        public boolean header;

        /**
         * The private constructor limits creation to the enclosing activity, where buildNotes sets
         * both fields right after constructing each note.
         */
        private AgentNote() {}
    }
}
