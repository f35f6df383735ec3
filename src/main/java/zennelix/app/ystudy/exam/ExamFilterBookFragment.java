/*
 * Lets the user build an exam practice filter by book: a textbook, its level, up to four nested
 * chapter levels, and optional difficulty, count and tiji lists. It then launches
 * ExamTrainActivity with that filter. init wires the views, restores the last saved choice into a
 * CacheFilter from a per-user dictionary row, and calls requestBook. Book and chapter trees come
 * from an offline store when that data parses, otherwise from a background ExecRequestData
 * download that is bound and then stored offline. bindingBook fills book and level and chains into
 * requestChapter; bindingChapter walks the chapter tree using the cached positions once, and
 * goFilter starts the exam and saves the positions.
 */
package zennelix.app.ystudy.exam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DDictionary;
import zennelix.app.datebase.DOffline_QuesBook;
import zennelix.app.datebase.DOffline_QuesChapter;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.ExamArgs;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.quesfilter.BookBean;
import zennelix.app.ystudy.quesfilter.ChapterBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamFilterBookFragment extends FragmentBase {

    /**
     * Key under which this fragment's positions are stored inside the shared dictionary JSON;
     * saveFilter replaces only this key and PUN, and keeps any other keys in the same row.
     */
    private static final String BY_BOOK = "ByBook";
    /**
     * saveFilter writes this as 1 next to BY_BOOK, removing and re-putting it on each save.
     */
    private static final String PUN = "FilterType";
    private final static int GET_BOOK = 1;
    private final static int GET_CHAPTER = 2;
    /**
     * Selectors in cascade order: book feeds level, level's key picks the chapter tree, and
     * chapter1 to chapter4 are nested levels of that tree; difficult, count and tiji hold fixed
     * lists from the static builders.
     */
    private ExamItemView book, level, chapter1, chapter2, chapter3, chapter4, difficult, count, tiji;
    private View view;
    private String subjectEN;
    private int subjectID;
    private float mul;
    /**
     * Books from the last bindingBook, keyed by the EID string used as each book entry's key, so
     * the selected book's Childrens give the level list.
     */
    private HashMap<String, BookBean> bookMaps;
    /**
     * Chapter tree for the current level, replaced on every chapter bind; the chapter cases in the
     * dialog callback index into it by the selectors' positions.
     */
    private ChapterBean chapterBean;
    private TextView more;
    /**
     * Positions restored by loadFilter; its level1 to level4 are used by the first bindingChapter
     * only and then reset to zero.
     */
    private CacheFilter cacheFilter;
    /**
     * Row last read by loadFilter or saveFilter; when non-null, saveFilter updates this row
     * instead of adding a new one.
     */
    private Dictionary cacheFilterDict;
    private DOffline_QuesBook offlineBook;
    private DOffline_QuesChapter offlineChapter;
    private ExamItemLayout ques_exam_item_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_exam_question, null);
        init();
        setSkin();
        return view;
    }

    protected void setSkin() {

    }

    private void init() {
        ques_exam_item_layout = (ExamItemLayout) view.findViewById(R.id.ques_exam_item_layout);
        book = (ExamItemView) view.findViewById(R.id.ques_exam_book);
        level = (ExamItemView) view.findViewById(R.id.ques_exam_level);
        chapter1 = (ExamItemView) view.findViewById(R.id.ques_exam_chapter1);
        chapter2 = (ExamItemView) view.findViewById(R.id.ques_exam_chapter2);
        chapter3 = (ExamItemView) view.findViewById(R.id.ques_exam_chapter3);
        chapter4 = (ExamItemView) view.findViewById(R.id.ques_exam_chapter4);
        difficult = (ExamItemView) view.findViewById(R.id.ques_exam_difficult);
        count = (ExamItemView) view.findViewById(R.id.ques_exam_count);
        tiji = (ExamItemView) view.findViewById(R.id.ques_exam_tiji);
        more = (TextView) view.findViewById(R.id.ques_exam_more);
        more.setOnClickListener(onClickListener);

        book.setOnClickListener(onClickListener);
        level.setOnClickListener(onClickListener);
        chapter1.setOnClickListener(onClickListener);
        chapter2.setOnClickListener(onClickListener);
        chapter3.setOnClickListener(onClickListener);
        chapter4.setOnClickListener(onClickListener);

        // The three fixed lists are set before loadFilter runs, so the setContent calls below can
        // select the cached positions in them.
        difficult.setDataList(getDifficultList());
        count.setDataList(getCountList());
        tiji.setDataList(getTiJiList());

        difficult.setOnClickListener(onClickListener);
        count.setOnClickListener(onClickListener);
        tiji.setOnClickListener(onClickListener);

        // The subject code from the arguments gives the subject ID, which keys every offline and
        // dictionary lookup, and it is also part of the download paths.
        subjectEN = getArguments().getString("subject_en");
        subjectID = SubjectBase.GetSubject(subjectEN).Id;
        mul = getArguments().getFloat("mul");
        ques_exam_item_layout.setMul(mul);

        // The offline stores are created per user ID, so book and chapter data is looked up under
        // the current user.
        offlineBook = new DOffline_QuesBook(global.User.UserID);
        offlineChapter = new DOffline_QuesChapter(global.User.UserID);
        // Must run before the setContent calls below, which read cacheFilter; book, level and
        // chapter positions are applied later, once their lists exist.
        loadFilter();
        difficult.setContent(cacheFilter.difficult);
        count.setContent(cacheFilter.count);
        tiji.setContent(cacheFilter.tiji);
        // Restores the expanded or collapsed state that the more toggle stores under this
        // preference key; without a stored value the extra filters start hidden.
        if (sphelper.getBoolean("ExamFilterBookFragment", false))
        {
            more.setText("");
            more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow_up, 0);
        }
        else
        {
            difficult.setVisibility(View.GONE);
            count.setVisibility(View.GONE);
            tiji.setVisibility(View.GONE);
        }
        // Starts the book, level and chapter chain; it finishes right away from the offline store,
        // or later in onPostExecute after a download.
        requestBook();
    }

    /**
     * Shared by every selector and the more label: any ExamItemView opens its selection dialog,
     * and the more label toggles the three extra filters.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            if (view instanceof ExamItemView) {
                showFilterDialog((ExamItemView) view);
            } else if (view.getId() == R.id.ques_exam_more) {
                // The visibility of difficult stands for all three, since they are always shown
                // and hidden together; the new state is saved so init can restore it next time.
                if (difficult.getVisibility() == View.VISIBLE) {
                    more.setText("更多");
                    more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow, 0);
                    difficult.setVisibility(View.GONE);
                    count.setVisibility(View.GONE);
                    tiji.setVisibility(View.GONE);
                    sphelper.setBoolean("ExamFilterBookFragment", false);
                } else {
                    more.setText("");
                    more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow_up, 0);
                    difficult.setVisibility(View.VISIBLE);
                    count.setVisibility(View.VISIBLE);
                    tiji.setVisibility(View.VISIBLE);
                    sphelper.setBoolean("ExamFilterBookFragment", true);
                }
            }
        }
    };

    /*
     * 显示筛选Dialog
     */
    private void showFilterDialog(final ExamItemView examItemView) {
        // A selector with an empty list opens no dialog. When an entry is picked, the dialog
        // closes, the picked index becomes the selector's position, and each case rebuilds only
        // the selectors below the one changed, so lower levels never keep entries from an old
        // parent.
        if (examItemView.getDataList().isEmpty())
            return;
        final Dialog dialog = new Dialog(getActivity(),
                R.style.myDialogTheme);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater
                .inflate(R.layout.dialog_exam_question, null);
        ListView listView = (ListView) view.findViewById(R.id.exam_question_list);
        ExamQuestionAdapter adapter = new ExamQuestionAdapter(getActivity(), examItemView.getPosition(), examItemView.getDataList(), new IActionListener<KeyValue<String, String>>() {
            @Override
            public void doAction(View view, KeyValue<String, String> model, Object args) {
                dialog.dismiss();
                // args carries the picked index as text; it is parsed and applied before the
                // switch reads any key or position.
                examItemView.setContent(Integer.parseInt(args.toString()));
                switch (examItemView.getId()) {
                    case R.id.ques_exam_count:
                        // Only a warning: a count below 10 is still kept as the selection.
                        if (Integer.parseInt(model.Value) < 10) {
                            ShowLongToast("亲亲，训练题量不足10题是没有优点奖励的哦！");
                        }
                        break;
                    case R.id.ques_exam_book: {
                        // A new book rebuilds the level list from that book's Childrens, selects
                        // the first level, clears all chapter levels and loads chapters for that
                        // level, as bindingBook does with the cached positions.
                        ArrayList<KeyValue<String, String>> levelData = new ArrayList<KeyValue<String, String>>();
                        BookBean currentBookBean = bookMaps.get(book.getKey());
                        for (BookBean bb : currentBookBean.Childrens) {
                            levelData.add(new KeyValue<String, String>(bb.BID, bb.PName));
                        }
                        level.setDataList(levelData);
                        level.setContent(0);
                        chapter1.clear();
                        chapter2.clear();
                        chapter3.clear(true);
                        chapter4.clear(true);
                        requestChapter(level.getKey());
                        break;
                    }
                    case R.id.ques_exam_level:
                        chapter1.clear();
                        chapter2.clear();
                        chapter3.clear(true);
                        chapter4.clear(true);
                        requestChapter(level.getKey());
                        break;
                    case R.id.ques_exam_chapter1: {
                        chapter2.clear();
                        chapter3.clear(true);
                        chapter4.clear(true);
                        // Re-derives chapter2 to chapter4 from the new chapter1 pick, choosing
                        // index 0 at each lower level, and shows chapter3 and chapter4 only when a
                        // child list exists for them.
                        List<ChapterBean.ChapterChildren> list = chapterBean.Childrens;
                        if (list != null && list.size() > 0) {
                            list = list.get(chapter1.getPosition()).Childrens;
                            if (list != null && list.size() > 0
                                    && chapter1.getKey() != "00000000-0000-0000-0000-000000000000") {
                                setChapterSelect(chapter2, list, 0);
                                if (chapter2.getKey() != "00000000-0000-0000-0000-000000000000") {
                                    list = list.get(0).Childrens;
                                    if (list != null && list.size() > 0) {
                                        setChapterSelect(chapter3, list, 0);
                                        chapter3.setVisibility(View.VISIBLE);
                                        if (chapter3.getKey() != "00000000-0000-0000-0000-000000000000") {
                                            list = list.get(0).Childrens;
                                            if (list != null && list.size() > 0) {
                                                setChapterSelect(chapter4, list, 0);
                                                chapter4.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case R.id.ques_exam_chapter2: {
                        chapter3.clear(true);
                        chapter4.clear(true);
                        // chapter1's position indexes the top list directly because chapter1 has
                        // no 全部 entry, while chapter2's position is offset by its leading 全部
                        // entry: position 3 maps to child index 2.
                        List<ChapterBean.ChapterChildren> list = chapterBean.Childrens;
                        if (list != null && list.size() > 0) {
                            list = list.get(chapter1.getPosition()).Childrens;
                            if (list != null && list.size() > 0
                                    && chapter1.getKey() != "00000000-0000-0000-0000-000000000000"
                                    && chapter2.getKey() != "00000000-0000-0000-0000-000000000000") {
                                list = list.get(chapter2.getPosition() - 1).Childrens;
                                if (list != null && list.size() > 0) {
                                    setChapterSelect(chapter3, list, 0);
                                    chapter3.setVisibility(View.VISIBLE);
                                    if (chapter3.getKey() != "00000000-0000-0000-0000-000000000000") {
                                        list = list.get(0).Childrens;
                                        if (list != null && list.size() > 0) {
                                            setChapterSelect(chapter4, list, 0);
                                            chapter4.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case R.id.ques_exam_chapter3: {
                        chapter4.clear(true);
                        // Same descent one level deeper: chapter3's position minus one picks the
                        // child whose Childrens fill chapter4.
                        List<ChapterBean.ChapterChildren> list = chapterBean.Childrens;
                        if (list != null && list.size() > 0) {
                            list = list.get(chapter1.getPosition()).Childrens;
                            if (list != null && list.size() > 0
                                    && chapter1.getKey() != "00000000-0000-0000-0000-000000000000"
                                    && chapter2.getKey() != "00000000-0000-0000-0000-000000000000") {
                                list = list.get(chapter2.getPosition() - 1).Childrens;
                                if (list != null && list.size() > 0
                                        && chapter3.getKey() != "00000000-0000-0000-0000-000000000000") {
                                    list = list.get(chapter3.getPosition() - 1).Childrens;
                                    if (list != null && list.size() > 0) {
                                        setChapterSelect(chapter4, list, 0);
                                        chapter4.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        listView.setAdapter(adapter);

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams para = dialog.getWindow()
                .getAttributes();
        // A list of more than 10 entries gets a fixed 340dp height so the ListView scrolls inside
        // it; shorter lists let the dialog wrap its content.
        if (examItemView.getDataList().size() > 10) {
            para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            para.height = (int) Util.getInstance().dp2px(340);
        } else {
            para.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        dialog.getWindow().setAttributes(para);
        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }
    }


    // region 加载筛选
    private void loadFilter() {
        // Dictionary rows of type 15 for this user and subject hold the saved filter, and only the
        // first row is used. A missing row, unparsable JSON or a row without BY_BOOK all end in a
        // default CacheFilter with every position 0; in the last case optJSONObject returns null,
        // createFromJson throws, and the catch handles it.
        DDictionary dictionary = new DDictionary();
        List<Dictionary> dictionaries = dictionary.Get(global.User.UserID, (short) 15, subjectID);
        if (dictionaries.size() > 0) {
            try {
                cacheFilterDict = dictionaries.get(0);
                cacheFilter = CacheFilter.createFromJson(new JSONObject(cacheFilterDict.StringValue)
                        .optJSONObject(BY_BOOK));
            } catch (Exception e) {
                cacheFilter = new CacheFilter();
            }
        } else {
            cacheFilter = new CacheFilter();
        }
    }
    // endregion

    // region 缓存实体
    static class CacheFilter {
        public int book;
        public int level;
        public int level1;
        public int level2;
        public int level3;
        public int level4;
        public int tiji;
        public int count;
        public int difficult;

        /**
         * Reads each saved position with optInt, so a missing key gives 0, and then clamps
         * negatives to 0. count is always set to 0 and saveFilter never writes it, so the count
         * selector starts at its first entry each time. Example: {"Book":2,"CLV2":-1} gives book
         * 2, level2 0 and all others 0.
         */
        public static CacheFilter createFromJson(JSONObject jsonObject) {
            CacheFilter cacheFilter = new CacheFilter();
            cacheFilter.book = jsonObject.optInt("Book");
            cacheFilter.level = jsonObject.optInt("Level");
            cacheFilter.level1 = jsonObject.optInt("CLV1");
            cacheFilter.level2 = jsonObject.optInt("CLV2");
            cacheFilter.level3 = jsonObject.optInt("CLV3");
            cacheFilter.level4 = jsonObject.optInt("CLV4");
            cacheFilter.tiji = jsonObject.optInt("Tiji");
            cacheFilter.count = 0;
            cacheFilter.difficult = jsonObject.optInt("Difficult");

            cacheFilter.book = cacheFilter.book > 0 ? cacheFilter.book : 0;
            cacheFilter.level = cacheFilter.level > 0 ? cacheFilter.level : 0;
            cacheFilter.level1 = cacheFilter.level1 > 0 ? cacheFilter.level1 : 0;
            cacheFilter.level2 = cacheFilter.level2 > 0 ? cacheFilter.level2 : 0;
            cacheFilter.level3 = cacheFilter.level3 > 0 ? cacheFilter.level3 : 0;
            cacheFilter.level4 = cacheFilter.level4 > 0 ? cacheFilter.level4 : 0;
            cacheFilter.tiji = cacheFilter.tiji > 0 ? cacheFilter.tiji : 0;
            cacheFilter.difficult = cacheFilter.difficult > 0 ? cacheFilter.difficult : 0;
            return cacheFilter;
        }
    }
    // endregion

    /*
     * 题型
     */
    private static List<KeyValue<String, String>> getTypeList() {
        List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
        list.add(new KeyValue<String, String>("0", "全部"));
        list.add(new KeyValue<String, String>("1", "选择题"));
        list.add(new KeyValue<String, String>("2", "填空题"));
        list.add(new KeyValue<String, String>("9", "解答题"));
        return list;
    }

    /*
     * 题量
     */
    private static List<KeyValue<String, String>> getCountList() {
        // Keys equal labels here; the count check in the dialog callback parses the Value as an
        // int.
        List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
        list.add(new KeyValue<String, String>("5", "5"));
        list.add(new KeyValue<String, String>("10", "10"));
        list.add(new KeyValue<String, String>("15", "15"));
        list.add(new KeyValue<String, String>("20", "20"));
        return list;
    }

    /*
     * 难度
     */
    private static List<KeyValue<String, String>> getDifficultList() {
        List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
        list.add(new KeyValue<String, String>("0", "不限"));
        list.add(new KeyValue<String, String>("1", "基础题"));
        list.add(new KeyValue<String, String>("2", "中档题"));
        list.add(new KeyValue<String, String>("3", "难题"));
        return list;
    }

    /*
     * 题集
     */
    private static List<KeyValue<String, String>> getTiJiList() {
        List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
        // The empty key for 全部 matches none of the flag checks in goFilter, so no tiji flag is
        // set.
        list.add(new KeyValue<String, String>("", "全部"));
        list.add(new KeyValue<String, String>("&sc=", "真题集"));
        list.add(new KeyValue<String, String>("&gc=", "好题集"));
        list.add(new KeyValue<String, String>("&rc=", "常考题"));
        list.add(new KeyValue<String, String>("&yc=", "压轴题"));
        list.add(new KeyValue<String, String>("&ec=", "易错题"));

        return list;
    }

    /**
     * Downloads one JSON payload on a background thread. type decides whether onPostExecute binds
     * books or chapters, and bookId is the key the chapter payload is cached under.
     */
    class ExecRequestData extends AsyncTask<String, Integer, String> {
        int type;
        String bookId;
        String url;

        ExecRequestData(int type, String url) {
            this.type = type;
            this.url = url;
        }

        ExecRequestData(int type, String url, String bookId) {
            this.type = type;
            this.url = url;
            this.bookId = bookId;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A failed request is logged and yields an empty string; the JSON parsing in
            // onPostExecute rejects it, which ends in the error toast.
            String msg = "";
            try {
                WebClient wc = new WebClient(url);
                Helper.RequestAuz(wc);
                msg = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("试题筛选", e, "请求地址=" + url);
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDismiss();
            try {
                // Binding runs before the offline Add, so a payload that fails to parse throws
                // first and is not cached.
                switch (type) {
                    case GET_BOOK:
                        bindingBook(result);
                        offlineBook.Add(subjectID, result);
                        break;
                    case GET_CHAPTER:
                        chapterBean = ChapterBean.createFromJson(new JSONObject(result));
                        bindingChapter();
                        offlineChapter.Add(subjectID, bookId, result);
                        break;
                }
            } catch (Exception e) {
                ShowToast(linkError);
                LogHelper.Debug("试题筛选", e, "请求返回内容=" + result);
            }
        }
    }

    private static final String linkError = "亲！系统出错啦，请刷新重试";

    /**
     * Tries the offline copy first. Any exception, whether from reading it or from bindingBook
     * parsing it, falls back to a network request shown with a loading dialog.
     */
    private void requestBook() {
        String data;
        try {
            data = offlineBook.GetBook(subjectID);
            bindingBook(data);
        } catch (Exception e) {
            Loading("", "请稍候", true);
            new ExecRequestData(GET_BOOK, "https://api.study-portal.example/v1/" + subjectEN + "/book").execute();
        }
    }

    /**
     * Parses a JSON array of books into bookMaps and the book list, selects the cached book
     * position, then builds the level list from that book's Childrens and selects the cached
     * level. It ends by requesting chapters for the selected level's key, so each successful book
     * bind leads into a chapter load. Bad JSON throws to the caller, which turns it into a
     * download or the error toast.
     */
    private void bindingBook(String data) throws Exception {
        bookMaps = new HashMap<String, BookBean>();
        ArrayList<KeyValue<String, String>> bookData = new ArrayList<KeyValue<String, String>>();
        ArrayList<KeyValue<String, String>> levelData = new ArrayList<KeyValue<String, String>>();
        JSONArray json = new JSONArray(data);
        for (int i = 0; i < json.length(); i++) {
            BookBean model = BookBean.createFromJson(json.getJSONObject(i));
            bookData.add(new KeyValue<String, String>(model.EID + "", model.EName));
            bookMaps.put(model.EID + "", model);
        }
        book.setDataList(bookData);
        book.setContent(cacheFilter.book);

        BookBean currentBookBean = bookMaps.get(book.getKey());
        for (BookBean bb : currentBookBean.Childrens)
            levelData.add(new KeyValue<String, String>(bb.BID, bb.PName));
        level.setDataList(levelData);
        level.setContent(cacheFilter.level);
        requestChapter(level.getKey());
    }

    /**
     * Same offline-first pattern as requestBook, keyed by subject and the level key passed in; the
     * download carries bookID so the result is cached under it.
     */
    private void requestChapter(String bookID) {
        try {
            chapterBean = ChapterBean.createFromJson(new JSONObject(offlineChapter.GetChapter(subjectID, bookID)));
            bindingChapter();
        } catch (Exception e) {
            Loading("", "请稍候", true);
            new ExecRequestData(GET_CHAPTER, "https://api.study-portal.example/v1/" + subjectEN + "/book/" + bookID, bookID).execute();
        }
    }

    /**
     * Fills the chapter selectors from chapterBean using the cached positions. level1 indexes the
     * top list directly, but chapter2 to chapter4 start with a 全部 entry, so their cached positions
     * are reduced by one: level2 = 3 picks child index 2. chapter3 and chapter4 are cleared first
     * and shown only when a child list exists for them.
     */
    private void bindingChapter() throws Exception {
        chapter3.clear(true);
        chapter4.clear(true);
        List<ChapterBean.ChapterChildren> list = chapterBean.Childrens;
        if (list != null && list.size() > 0) {
            setChapterSelect(chapter1, list, cacheFilter.level1);
            list = list.get(cacheFilter.level1).Childrens;
            if (list != null && list.size() > 0
                    && chapter1.getKey() != "00000000-0000-0000-0000-000000000000") {
                setChapterSelect(chapter2, list, cacheFilter.level2);
                if (chapter2.getKey() != "00000000-0000-0000-0000-000000000000") {
                    list = list.get(cacheFilter.level2 - 1).Childrens;
                    if (list != null && list.size() > 0) {
                        setChapterSelect(chapter3, list, cacheFilter.level3);
                        chapter3.setVisibility(View.VISIBLE);
                        if (chapter3.getKey() != "00000000-0000-0000-0000-000000000000") {
                            list = list.get(cacheFilter.level3 - 1).Childrens;
                            if (list != null && list.size() > 0) {
                                setChapterSelect(chapter4, list, cacheFilter.level4);
                                chapter4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // The cached positions apply only to the first chapter bind; later binds, after a new book
        // or level is picked, start at index 0 instead of reusing positions from another tree.
        cacheFilter.level1 = 0;
        cacheFilter.level2 = 0;
        cacheFilter.level3 = 0;
        cacheFilter.level4 = 0;
    }

    /**
     * Builds the entry list for one chapter selector and selects selectItem. For chapter2 to
     * chapter4, a 全部 entry with the sentinel ID comes first, so their positions are one higher
     * than the child index.
     */
    private void setChapterSelect(ExamItemView examItemView, List<ChapterBean.ChapterChildren> list, int selectItem) {
        if (list == null || list.size() < 0)
            return;
        ArrayList<KeyValue<String, String>> chapter1List = new ArrayList<KeyValue<String, String>>();
        if (examItemView == chapter2 || examItemView == chapter3 || examItemView == chapter4)
            chapter1List.add(new KeyValue<String, String>("00000000-0000-0000-0000-000000000000", "全部"));
        for (ChapterBean.ChapterChildren cb : list)
            chapter1List.add(new KeyValue<String, String>(cb.ID, cb.Name));
        examItemView.setDataList(chapter1List);
        examItemView.setContent(selectItem);
    }

    public void goFilter() {

        // Takes the deepest chapter level whose key is not the 全部 sentinel: with chapter4 on 全部
        // and chapter3 on a real chapter, chapter becomes chapter3's key, and the shallower checks
        // are skipped because chapter is no longer empty.
        String chapter = "";
        if (!"00000000-0000-0000-0000-000000000000".equals(chapter4.getKey())) {
            chapter = chapter4.getKey();
        }
        if (TextUtils.isEmpty(chapter) && !"00000000-0000-0000-0000-000000000000".equals(chapter3.getKey())) {
            chapter = chapter3.getKey();
        }
        if (TextUtils.isEmpty(chapter) && !"00000000-0000-0000-0000-000000000000".equals(chapter2.getKey())) {
            chapter = chapter2.getKey();
        }
        if (TextUtils.isEmpty(chapter) && !"00000000-0000-0000-0000-000000000000".equals(chapter1.getKey())) {
            chapter = chapter1.getKey();
        }
        // An empty level key, or one shorter than 30 characters, blocks the start with a prompt;
        // so does an empty chapter.
        if (TextUtils.isEmpty(level.getKey()) || level.getKey().length() < 30) {
            ShowToast("请选择学段");
        } else if (chapter.length() < 1) {
            ShowToast("请选择章节");
        } else {
            // ExamArgs is passed as a JSON string under "ea"; the count and difficulty keys go in
            // as they are.
            Bundle bundle = new Bundle();
            ExamArgs args = new ExamArgs(subjectEN);
            args.tp = "1";
            args.p1 = level.getKey();
            args.p2 = chapter;
            args.p3 = "";
            args.q1 = count.getKey();
            args.dg = difficult.getKey();
            // The tiji key sets at most one ExamArgs flag; the 全部 entry matches none of them.
            if (tiji.getKey().equals("&sc=")) {
                args.sc = "true";
            } else if (tiji.getKey().equals("&gc=")) {
                args.gc = "true";
            } else if (tiji.getKey().equals("&rc=")) {
                args.rc = "true";
            } else if (tiji.getKey().equals("&yc=")) {
                args.yc = "true";
            } else if (tiji.getKey().equals("&ec=")) {
                args.ec = "true";
            }
            bundle.putString("ea", args.toJson().toString());
            Intent intent = new Intent(getActivity(), ExamTrainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // The filter is saved only after a successful start, so a rejected filter leaves the
            // previous saved choice in place.
            saveFilter();
        }
    }

    /**
     * Rewrites this fragment's part of the type 15 row. Other keys in an existing row are kept,
     * while BY_BOOK and PUN are replaced. If the row's JSON does not parse, the save starts from
     * an empty object and still overwrites that row.
     */
    private void saveFilter() {
        DDictionary dictionary = new DDictionary();
        List<Dictionary> dictionaries = dictionary.Get(global.User.UserID, (short) 15, subjectID);
        JSONObject jsonObject = new JSONObject();
        if (dictionaries.size() > 0) {
            cacheFilterDict = dictionaries.get(0);
            try {
                jsonObject = new JSONObject(cacheFilterDict.StringValue);
                jsonObject.remove(BY_BOOK);
                jsonObject.remove(PUN);
            } catch (JSONException e) {
            }
        }
        try {
            JSONObject dataObj = new JSONObject();
            // Positions, not keys, are stored, so a restore matches only while the book and
            // chapter lists come back in the same order.
            dataObj.put("Book", book.getPosition());
            dataObj.put("Level", level.getPosition());
            dataObj.put("CLV1", chapter1.getPosition());
            dataObj.put("CLV2", chapter2.getPosition());
            dataObj.put("CLV3", chapter3.getPosition());
            dataObj.put("CLV4", chapter4.getPosition());
            dataObj.put("Tiji", tiji.getPosition());
            dataObj.put("Difficult", difficult.getPosition());
            jsonObject.put(PUN, 1);
            jsonObject.putOpt(BY_BOOK, dataObj);
            // An existing row is updated in place; otherwise a new row is added for this user,
            // keyed by the subject ID.
            if (cacheFilterDict != null) {
                dictionary.UpdateStringValue(cacheFilterDict.ID, jsonObject.toString());
            } else {
                Dictionary dct = new Dictionary();
                dct.NumKey = subjectID;
                dct.StringValue = jsonObject.toString();
                dictionary.Add(global.User.UserID, (short) 15, dct);
            }
        } catch (Exception e) {
            LogHelper.Debug("保存考点筛选设置", e);
        }
    }
}
