/*
 * Runs an English word lookup screen. Typing in the search box filters a local word list by first
 * letter. Picking a row shows that word's phonetics and meanings, and a server request then
 * replaces the entry with a fuller one that has example sentences. The text watcher resets the
 * detail panel and calls ergodicHashMap, whose posted runnable refills the data list that
 * WordListAdapter shares. A row click parses the chosen string into edict, which the
 * pronunciation, "more" and correction handlers read later. getWord shows the loaded examples
 * through ExampleListAdapter, which turns each space-separated word into a clickable span that
 * starts a nested lookup.
 */
package zennelix.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.EnglishDictHelper;
import zennelix.app.bill.Helper;
import zennelix.app.entity.EnglishDict;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.ClearableEditText;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActWebViewBase;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckWordActivity extends ActWebViewBase {
    ListViewForScrollView examplesLV;
    private Button cancel;
    private Button submit;
    private EditText content_ed;
    /**
     * This is the same list object handed to WordListAdapter, so clearing or filling it here
     * changes what the list shows once notifyDataSetChanged or Refresh runs.
     */
    private List<String> data = new ArrayList<String>();
    private WordListAdapter wordListAdapter;
    /**
     * Tracks whether the examples box is expanded; view_imageView's click flips it and resizes the
     * box to match.
     */
    private boolean showMore = false;
    /**
     * Set in loadData's onStart and cleared in onFinish, so getWord shows a waiting toast instead
     * of sending a second request while one is still pending.
     */
    private boolean loading = false;
    private ClearableEditText word_search_searchView;
    private EnglishDict edict;
    private TitleView ytools_title_view;
    private ListView listView;
    private TextView word, examples_text, VoiceA, VoiceB, tenses, more;
    private LinearLayout view_imageView, ytools_layout;
    private ImageView imageView;
    private View view_details_example, listViewForScrollView, view_word_details, gray_view;
    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to that thread's looper; its only use is posting runnables to run after the current event
     * finishes.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing always returns to list mode: the list is shown and the details hidden, unless
            // the box is empty, in which case both are hidden.
            listView.setVisibility(View.VISIBLE);
            view_word_details.setVisibility(View.GONE);
            if (StringHelper.IsEmpty(s.toString())) {
                listView.setVisibility(View.GONE);
                view_word_details.setVisibility(View.GONE);
            }
            more.setVisibility(View.VISIBLE);
            // Clearing the right-hand title text hides the correction entry until a word is picked
            // again.
            ytools_title_view.setRightText("");
            examples_text.setVisibility(View.GONE);
            gray_view.setVisibility(View.GONE);
            view_details_example.setVisibility(View.GONE);
            examplesLV.setVisibility(View.GONE);
            view_imageView.setVisibility(View.GONE);
            // The text is read from the view again and trimmed, so "  ab " searches as "ab".
            final String kw = word_search_searchView.getText().toString().trim();
            ergodicHashMap(kw);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_word);
        // setContentView must run before init, because init looks up every view by id.
        Slidr.attach(this);
        init();
    }

    //初始化控件
    private void init() {
        // Starting with an empty entry means the handlers that read edict.Word never see null
        // before a word has been chosen.
        edict = new EnglishDict();

        listViewForScrollView = findViewById(R.id.listViewForScrollView);
        gray_view = findViewById(R.id.gray_view);

        voiceB_pro = (ImageView) findViewById(R.id.voiceB_pro);//语音B
        voiceA_pro = (ImageView) findViewById(R.id.voiceA_pro); // 语音A ImageView

        view_details_example = findViewById(R.id.view_details_example);//单词 音标 意义
        word = (TextView) findViewById(R.id.word);//显示单词
        examples_text = (TextView) findViewById(R.id.examples_text);//显示例句
        VoiceA = (TextView) findViewById(R.id.VoiceA);//英音
        VoiceB = (TextView) findViewById(R.id.VoiceB);//美音
        view_imageView = (LinearLayout) findViewById(R.id.view_imageView);//例句向上向下控制

        voiceA_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is requested only when LinkOffline() returns false; the button image is
                // swapped to the animated drawable as soon as the request is made.
                if (!LinkOffline()) {
                    flag = 1;
                    getPronunciation(edict.Word, "uk");
                    Glide.with(CheckWordActivity.this).load(R.drawable.pronunciation_gif2).into(voiceA_pro);
                }
            }
        });
        voiceB_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LinkOffline()) {
                    flag = 1;
                    getPronunciation(edict.Word, "en");
                    Glide.with(CheckWordActivity.this).load(R.drawable.pronunciation_gif2).into(voiceB_pro);
                }
            }
        });

        tenses = (TextView) findViewById(R.id.tenses);
        examplesLV = (ListViewForScrollView) findViewById(R.id.examples);
        imageView = (ImageView) findViewById(R.id.imageView);

        view_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing sets the existing params' height to a fixed 400 pixels; expanding
                // replaces the params with a new wrap_content LinearLayout.LayoutParams, so any
                // other settings on the old params are dropped.
                if (showMore) {
                    showMore = false;
                    ViewGroup.LayoutParams params = listViewForScrollView.getLayoutParams();
                    params.height = 400;
                    listViewForScrollView.setLayoutParams(params);
                    imageView.setBackgroundResource(R.drawable.more_examples_xia);
                } else {
                    showMore = true;
                    listViewForScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    imageView.setBackgroundResource(R.drawable.more_examples_shang);
                }
            }
        });

        more = (TextView) findViewById(R.id.more);//显示更多 例句
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through getWord, which either shows the examples already held in edict or
                // requests them.
                if (!LinkOffline()) {
                    getWord(edict.Word);
                }
            }
        });

        ytools_layout = (LinearLayout) findViewById(R.id.ytools_layout);//总布局
        view_word_details = findViewById(R.id.view_word_details);//单词详情
        listView = (ListView) findViewById(R.id.wordListview);//搜索 ListView

        ytools_title_view = (TitleView) findViewById(R.id.ytools_title_view1);
        ytools_title_view.setTitleText("查单词");
        // The right-hand title text serves as the correction entry; it is shown only after a row
        // click sets its text.
        ytools_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog();
            }
        });
        word_search_searchView = (ClearableEditText) findViewById(R.id.word_search_searchView);//搜索框
        word_search_searchView.addTextChangedListener(textWatcher);

        wordListAdapter = new WordListAdapter(this, data);
        listView.setAdapter(wordListAdapter);

        setSupportActionBar(ytools_title_view);
        ytools_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title text is set through a post because the setText call below fires the
                // text watcher, which clears the right text; posting makes this run after that
                // reset.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ytools_title_view.setRightText("纠错");
                    }
                });
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(word_search_searchView.getWindowToken(), 0); // hide
                // The row string is parsed before setText, because the watcher that setText
                // triggers clears data and would make this lookup fail.
                edict = EnglishDict.createFromString(data.get(position));
                word_search_searchView.setText(edict.Word);
                // These visibility changes must follow setText, since the watcher it fires shows
                // the list and hides the details.
                listView.setVisibility(View.GONE);
                view_word_details.setVisibility(View.VISIBLE);
                // The entry parsed from the local string is drawn at once, and loadData redraws it
                // when the server's fuller entry arrives.
                loadData(edict.Word);//请求例句
                demoTXT2(edict);
            }
        });
    }

    /**
     * Each call inflates a new dialog and rebinds the cancel, submit and content_ed fields to that
     * dialog's views.
     */
    private void setDialog() {
        final Dialog dialog_cy = new Dialog(this, R.style.loading_dialog);
        View view = View.inflate(this, R.layout.custom_dialog, null);

        dialog_cy.setContentView(view);
        dialog_cy.setCancelable(true);
        dialog_cy.setCanceledOnTouchOutside(true);

        cancel = (Button) view.findViewById(R.id.cancel);
        content_ed = (EditText) view.findViewById(R.id.content_ed);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_cy.dismiss();
            }
        });
        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = content_ed.getText().toString().trim();//解析内容
                // Input is trimmed first, so text made only of whitespace is rejected like empty
                // text.
                if (s.equals("")) {
                    ShowToast("纠错内容不能为空哦！");
                } else {
                    // The word is read from edict when submit is pressed, so the correction names
                    // the word currently displayed.
                    wordCorrection(edict.Word, s, dialog_cy);
                }
            }
        });
        dialog_cy.show();
    }

    //纠错
    private void wordCorrection(final String word, String content, final Dialog dialog_cy) {
        Loading("提示", "正在提交纠错...", true);
        // For example, word "apple" and content "wrong meaning" give a two-line message: the
        // correction word, then the correction content.
        final String message = "纠错单词：" + word + "\n" + "纠错内容：" + content;
        WebClient.Post("http://api.studyapp.example/AppTag/Suggest", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String rv = "";
                http.SetParams.put("a", "安卓手机：英语纠错");
                http.SetParams.put("b", message);
                http.SetParams.put("c", "28");
                http.Method = "POST";
                Helper.RequestAuz(http);
                // A failed download leaves rv as "", which onFinish treats as a failure because
                // only "1" counts as success.
                try {
                    rv = http.Download2String();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rv;
            }

            @Override
            public void onFinish(String value) {
                LoadingDismiss();
                // The dialog closes only on success, so after a failure the typed text stays in
                // place for another try.
                if (value.equals("1")) {
                    ShowToast("提交成功，感谢你的指正！");
                    dialog_cy.dismiss();
                } else {
                    ShowToast("噗，提交失败啦！稍后尝试下呗");
                }
            }
        });
    }

    private void loadData(final String word) {
        // The word is appended to the path as it is, with no encoding.
        WebClient.Get("http://api.studyapp.example/AppTag/EnglishDict/" + word, new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                loading = true;
                String rv = "";
                Helper.RequestAuz(http);
                try {
                    rv = http.Download2String();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rv;
            }

            @Override
            public void onFinish(String value) {
                loading = false;
                try {
                    // An empty or malformed body, including the "" returned after a download
                    // error, makes the JSONObject constructor throw JSONException and ends in the
                    // failure toast.
                    edict = EnglishDict.createFromJson(new JSONObject(value));
                    // Wraps both phonetic strings in brackets for display, so "ˈæpl" becomes
                    // "[ˈæpl]"; entries parsed from the local list skip this step.
                    edict.VoiceE = "[" + edict.VoiceE + "]";
                    edict.VoiceA = "[" + edict.VoiceA + "]";
                    demoTXT2(edict);
                } catch (JSONException ex) {
                    ShowToast("噗，获取失败啦！稍后尝试下呗");
                }
            }
        });
    }

    private void getWord(String word) {
        // Examples exist only after loadData has replaced edict with a server entry; the first tap
        // usually starts that request, and a later tap shows the result.
        if (edict.Examples.size() > 0) {
            more.setVisibility(View.GONE);
            examples_text.setVisibility(View.VISIBLE);//例句
            gray_view.setVisibility(View.VISIBLE);
            view_details_example.setVisibility(View.VISIBLE);
            examplesLV.setVisibility(View.VISIBLE);
            view_imageView.setVisibility(View.VISIBLE);
            // The example section and its expand toggle are shown together, while "more" is hidden
            // because the examples it leads to are now visible.
            examplesLV.setAdapter(new ExampleListAdapter(this, edict.GetExamplesJoinString()));//例句内容ListView
        } else {
            if (loading) {
                ShowLongToast("正在加载例句...");
            } else {
                loadData(edict.Word);
            }
        }
    }

    //详情解析
    private void demoTXT2(EnglishDict edObj) {
        // Fills the detail panel from the given entry; callers pass either the locally parsed
        // entry or the server entry.
        word.setText(edObj.Word);//显示单词

        String VA = "<font color=\"#333333\">英  </font>";
        String VB = "<font color=\"#333333\">美  </font>";

        // The phonetic strings go into the HTML as they are, so the brackets added in loadData
        // show up here.
        String VC = "<font color=\"#666666\">" + edObj.VoiceE + "</font>";
        String VD = "<font color=\"#666666\">" + edObj.VoiceA + "</font>";
        VoiceA.setText(Html.fromHtml(VA + VC));
        VoiceB.setText(Html.fromHtml(VB + VD));

        // Starting at -1 means the first item adds no break. For two entries the output is grey
        // "a." then "x;", a <br/>, then grey "b." then "y;".
        int i = -1;
        StringBuilder sb = new StringBuilder();
        for (String[] item : edObj.Trans) {
            i++;
            if (i > 0) {
                sb.append("<br/>");
            }
            sb.append("<font color='#b3b3b3'>" + item[0] + ".</font>   " + item[1] + ";");

        }
        tenses.setText(Html.fromHtml(sb.toString()));//显示几个意义
    }

    /**
     * 去除所有标点字符（中英文）
     */
    public static String delAllSymbol(String s) {
        // Every character in the class is removed, including the apostrophe, so "(don't)" becomes
        // "dont". The final "-" before "]" is a literal hyphen, not a range.
        String result = s.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]", "");
        return result;
    }

    // 按关键字首字母查找匹配的单词
    private void ergodicHashMap(final String kw) {
        // data is cleared at once but refilled in the posted runnable. When no list exists for the
        // letter, data stays empty.
        data.clear();
        wordListAdapter.notifyDataSetChanged();
        if (StringHelper.IsNotEmpty(kw)) {
            // The local dictionary is grouped by a one-character key, so "apple" looks up the list
            // under "a"; the map lookup returns null when the letter has no list.
            final List<String> nwList = EnglishDictHelper.getInstance().GetEnglishDict(CheckWordActivity.this).get(kw.charAt(0) + "");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (nwList != null) {
                        // splitHalf is given the full index range of the letter's list, and its
                        // result lands in data. Refresh passes the same data list back to the
                        // adapter.
                        EnglishDictHelper.getInstance().splitHalf(data, nwList, kw, 0, nwList.size() - 1);
                        wordListAdapter.Refresh(CheckWordActivity.this, data);
                    }
                }
            });
        }
    }

    /**
     * Calls super first, then applies the title view's skin and picks the day or night background
     * drawable for the root layout.
     */
    @Override
    protected void setSkin() {
        super.setSkin();
        ytools_title_view.setSkin();
        setBackgroundResourse(ytools_layout, R.drawable.app_default_bg_gray, R.drawable.app_default_bg_night);
    }

    /**
     * Shows one row per raw dictionary string; each row is parsed on display into a word and its
     * joined translations.
     */
    public class WordListAdapter extends BaseAdapter {
        Context context;
        List data;

        public WordListAdapter(Context context, List data) {
            this.context = context;
            this.data = data;
        }

        /**
         * Replaces the adapter's context and list, then redraws; the activity passes its own data
         * list, so the reference stays the same.
         */
        public void Refresh(Context context, List data) {
            this.context = context;
            this.data = data;
            notifyDataSetChanged();//刷新数据
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.custom_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.word_list1 = (TextView) convertView.findViewById(R.id.word_list1);
                viewHolder.view_word_details1 = (TextView) convertView.findViewById(R.id.view_word_details1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row string is parsed again every time it is bound, because only the raw string
            // is stored.
            EnglishDict edict = EnglishDict.createFromString(data.get(position).toString());
            viewHolder.word_list1.setText(edict.Word);
            viewHolder.view_word_details1.setText(edict.GetTransJoinString());
            return convertView;
        }

        class ViewHolder {
            TextView word_list1;
            TextView view_word_details1;
        }
    }

    /**
     * Shows example sentences as numbered rows; each sentence's words become spans that start a
     * lookup when tapped.
     */
    public class ExampleListAdapter extends BaseAdapter {
        SpannableString sp = null;
        Context context;
        List data;

        public ExampleListAdapter(Context context, List data) {
            this.context = context;
            this.data = data;
        }

        // 为句中每个以空格分隔的单词设置可点击区域
        public void getEachWord(TextView textView) {
            // The cast works only because getView sets the text with BufferType.SPANNABLE before
            // calling this method.
            Spannable spans = (Spannable) textView.getText();
            Integer[] indices = getIndices(textView.getText().toString().trim(), ' ');

            int start = 0;
            int end = 0;
            for (int i = 0; i <= indices.length; i++) {
                ClickableSpan clickSpan = getClickableSpan();
                end = (i < indices.length ? indices[i] : spans.length());
                spans.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next word starts just after the space, so a pair of spaces yields an empty
                // span between them.
                start = end + 1;
            }
            textView.setHighlightColor(Color.WHITE);//设置点击后的高亮颜色为白色
        }

        private ClickableSpan getClickableSpan() {
            return new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    TextView tv = (TextView) widget;
                    // LinkMovementMethod puts the selection over the touched span when it is
                    // pressed, so this substring is the tapped word.
                    String s = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
                    // Only one kind of mark is cut, and text is cut at its first occurrence, so
                    // "word." becomes "word" and "e.g." becomes "e".
                    if (s.contains(".")) {//去除带标点问号单词
                        s = s.substring(0, s.indexOf("."));
                    } else if (s.contains("?")) {
                        s = s.substring(0, s.indexOf("?"));
                    } else if (s.contains("!")) {
                        s = s.substring(0, s.indexOf("!"));
                    }
                    // Removes the remaining symbols, such as brackets or quotes, before the word
                    // is looked up.
                    s = delAllSymbol(s);
                    ShowEnglishDict(s.toString());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
        }

        /**
         * Returns every position of c in s in order; for example "a b c" with ' ' gives [1, 3],
         * and text with no such character gives an empty array.
         */
        public Integer[] getIndices(String s, char c) {
            int pos = s.indexOf(c, 0);
            List<Integer> indices = new ArrayList<Integer>();
            while (pos != -1) {
                indices.add(pos);
                pos = s.indexOf(c, pos + 1);
            }
            return indices.toArray(new Integer[0]);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.examples_item, null);
                viewHolder = new ViewHolder();
                viewHolder.serial_number = (TextView) convertView.findViewById(R.id.serial_number);//序号
                viewHolder.sentence = (TextView) convertView.findViewById(R.id.sentence);//例句
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each item is HTML, which Html.fromHtml turns into styled text before the word spans
            // are added.
            String details = data.get(position).toString();
            viewHolder.serial_number.setText((position + 1) + ".");
            TextView textView = viewHolder.sentence;
            sp = new SpannableString(Html.fromHtml(details));
            textView.setText(Html.fromHtml(details), TextView.BufferType.SPANNABLE);
            getEachWord(textView);
            // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return convertView;
        }

        public class ViewHolder {//例句控件
            TextView serial_number;
            TextView sentence;
        }
    }
}
