/*
 * Lets the user narrow a question search by textbook, level, a chapter tree up to four deep,
 * question type, difficulty and a question-collection tag, then opens QuesScanActivity with the
 * choice serialized as a QuesScanWhere. init wires the item views, restores the last saved
 * positions into a CacheFilter through loadFilter, and calls requestBook. The book list and each
 * level's chapter tree are read from offline stores first; otherwise ExecRequestData fetches them
 * from the web, binds them and then stores them. Picking an entry in a dialog rebuilds every view
 * below it, and goBookFilter writes the positions back into a per-user, per-subject Dictionary
 * record.
 */
package zennelix.app.ystudy.quesfilter;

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
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.QuesScanWhere;
import zennelix.app.entity.SubjectBase;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.exam.ExamItemLayout;
import zennelix.app.ystudy.exam.ExamItemView;
import zennelix.app.ystudy.exam.ExamQuestionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selection state lives only in the ExamItemView widgets; each holds a data list and a
 * selected position, and the other methods read the choice back through getKey and getPosition to
 * cascade and to build the query.
 */
public class QuesBookFilterFragment extends FragmentBase {
    /**
     * Request kinds for ExecRequestData; onPostExecute treats GET_BOOK as the book list and any
     * other value as a chapter tree.
     */
    private static final int GET_BOOK = 1;
    private static final int GET_CHAPTER = 2;

    /**
     * Key of the sub-object inside the stored Dictionary JSON that holds this fragment's saved
     * positions; FILTER_TYPE sits beside it and is written as 1 on save.
     */
    private static final String BY_BOOK = "ByBook";
    private static final String FILTER_TYPE = "FilterType";

    private View view;
    private ExamItemLayout ques_exam_item_layout;
    private TextView more;
    /**
     * book and level are filled from the book JSON, chapter1 to chapter4 from the chapter tree of
     * the chosen level, and type, difficult and tiji from the fixed lists built by the static
     * helpers at the end.
     */
    private ExamItemView book, level, chapter1, chapter2, chapter3, chapter4, type, difficult, tiji;

    private int subjectID = 0;
    private String subjectEN = "";
    /**
     * Read from the "mul" argument and only passed on to the item layout through setMul.
     */
    private float mul;

    /**
     * Positions restored by loadFilter; bindingBook and bindingChapter use them as the initial
     * selections, and bindingChapter zeroes the four chapter levels after use.
     */
    private CacheFilter cacheFilter;
    /**
     * The Dictionary record the filter JSON was read from; saveBookFilter updates it in place when
     * it is set, and adds a new record otherwise.
     */
    private Dictionary cacheFilterDict;

    /**
     * Book entries keyed by the string form of their EID, the same key the book view's entries
     * carry, so the selected book's child levels can be looked up.
     */
    private HashMap<String, BookBean> bookMaps;
    private DOffline_QuesBook offlineBook;

    /**
     * The chapter tree of the currently selected level; the dialog callback walks it with the
     * chapter views' positions, so it must be bound before chapter choices are handled.
     */
    private ChapterBean chapterBean;
    private DOffline_QuesChapter offlineChapter;

    protected void setSkin() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ques_book_filter, null);
        init();

        setSkin();
        return view;
    }

    /**
     * Order matters: subjectID must be resolved before the offline stores and loadFilter are used,
     * and loadFilter must run before any setContent from cacheFilter and before requestBook, whose
     * binding reads cacheFilter.book and cacheFilter.level.
     */
    private void init() {
        ques_exam_item_layout = (ExamItemLayout) view.findViewById(R.id.ques_exam_item_layout);
        book = (ExamItemView) view.findViewById(R.id.ques_exam_book);
        level = (ExamItemView) view.findViewById(R.id.ques_exam_level);
        chapter1 = (ExamItemView) view.findViewById(R.id.ques_exam_chapter1);
        chapter2 = (ExamItemView) view.findViewById(R.id.ques_exam_chapter2);
        chapter3 = (ExamItemView) view.findViewById(R.id.ques_exam_chapter3);
        chapter4 = (ExamItemView) view.findViewById(R.id.ques_exam_chapter4);
        type = (ExamItemView) view.findViewById(R.id.ques_exam_type);
        difficult = (ExamItemView) view.findViewById(R.id.ques_exam_difficult);
        tiji = (ExamItemView) view.findViewById(R.id.ques_exam_tiji);
        more = (TextView) view.findViewById(R.id.ques_exam_more);
        more.setOnClickListener(onClickListener);
        book.setOnClickListener(onClickListener);
        level.setOnClickListener(onClickListener);
        chapter1.setOnClickListener(onClickListener);
        chapter2.setOnClickListener(onClickListener);
        chapter3.setOnClickListener(onClickListener);
        chapter4.setOnClickListener(onClickListener);
        // The three fixed lists are set here, but their selected positions are applied only after
        // loadFilter has filled cacheFilter.
        type.setDataList(QuesBookFilterFragment.getTypeList());
        difficult.setDataList(QuesBookFilterFragment.getDifficultList());
        tiji.setDataList(QuesBookFilterFragment.getTiJiList());
        type.setOnClickListener(onClickListener);
        difficult.setOnClickListener(onClickListener);
        tiji.setOnClickListener(onClickListener);

        // 获取所需数据
        subjectEN = getArguments().getString("subject_en");
        // A missing or empty subject_en argument falls back to math, which then decides subjectID
        // and the request paths.
        if (TextUtils.isEmpty(subjectEN)) {
            subjectEN = "math";
        }
        // The subject's numeric Id keys both offline stores and the saved filter record.
        subjectID = SubjectBase.GetSubject(subjectEN).Id;
        mul = getArguments().getFloat("mul");
        ques_exam_item_layout.setMul(mul);

        // Both offline stores are scoped to the current user's ID.
        offlineBook = new DOffline_QuesBook(global.User.UserID);
        offlineChapter = new DOffline_QuesChapter(global.User.UserID);
        loadFilter();

        type.setContent(cacheFilter.cate);

        difficult.setContent(cacheFilter.difficult);
        tiji.setContent(cacheFilter.tiji);

        // The saved flag, defaulting to true, decides whether the three extra filters start
        // expanded, with the up arrow and no label, or hidden.
        if (sphelper.getBoolean("QuesBookFilterFragment", true)) {
            more.setText("");
            more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow_up, 0);
        }else{
            type.setVisibility(View.GONE);
            difficult.setVisibility(View.GONE);
            tiji.setVisibility(View.GONE);
        }

        requestBook();
    }

    /**
     * One listener serves every item view and the more label: any ExamItemView opens its choice
     * dialog, while the more label toggles the type, difficulty and tiji rows.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if(v instanceof ExamItemView){
                showFilterDialog((ExamItemView) v);
            }else if(v.getId() == R.id.ques_exam_more){
                // The difficulty row's visibility stands for the expanded state; collapsing
                // restores the "更多" label and saves false, expanding clears it and saves true, so
                // the choice carries over to the next init.
                if(difficult.getVisibility() == View.VISIBLE){
                    more.setText("更多");
                    more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow, 0);
                    type.setVisibility(View.GONE);
                    difficult.setVisibility(View.GONE);
                    tiji.setVisibility(View.GONE);
                    sphelper.setBoolean("QuesBookFilterFragment", false);
                }else{
                    more.setText("");
                    more.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.exam_arrow_up, 0);
                    type.setVisibility(View.VISIBLE);
                    difficult.setVisibility(View.VISIBLE);
                    tiji.setVisibility(View.VISIBLE);
                    sphelper.setBoolean("QuesBookFilterFragment", true);
                }
            }
        }
    };

    /**
     * Does nothing for a view with an empty data list, such as a level or chapter view before its
     * data is bound. The dialog lists the view's entries with its current position passed to the
     * adapter, and the callback applies the pick and then cascades downward.
     */
    private void showFilterDialog(final ExamItemView examItemView){
        if(!examItemView.getDataList().isEmpty()){
            final Dialog dialog = new Dialog(getActivity(), R.style.myDialogTheme);
            LinearLayout view = (LinearLayout) ((LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_exam_question, null);
            ListView listView = (ListView) view.findViewById(R.id.exam_question_list);
            listView.setAdapter(new ExamQuestionAdapter(getActivity(), examItemView.getPosition(), examItemView.getDataList(), new IActionListener<KeyValue<String, String>>() {
                @Override
                public void doAction(View v, KeyValue<String, String> item, Object tag) {
                    dialog.dismiss();
                    // The adapter passes the picked index in tag; setting it first means the
                    // getKey and getPosition calls below already see the new choice.
                    examItemView.setContent(Integer.parseInt(tag.toString()));
                    switch (examItemView.getId()) {
                        case R.id.ques_exam_count:
                            // Warns when the chosen count value is below 10 but keeps the choice.
                            if(Integer.parseInt(item.Value) < 10){
                                ShowLongToast("亲亲，训练题量不足10题是没有优点奖励的哦！");
                            }
                            break;
                        case R.id.ques_exam_book:
                            // A new book means a new level list: the levels are rebuilt from the
                            // book's Childrens, the first level is selected, all chapter views are
                            // cleared and the new level's chapter tree is requested.
                            ArrayList<KeyValue<String, String>> levelData = new ArrayList<>();
                            BookBean currentBookBean = bookMaps.get(book.getKey());
                            for (BookBean bookBean : currentBookBean.Childrens) {
                                levelData.add(new KeyValue<String, String>(bookBean.BID, bookBean.PName));
                            }
                            level.setDataList(levelData);
                            level.setContent(0);
                            chapter1.clear();
                            chapter2.clear();
                            chapter3.clear(true);
                            chapter4.clear(true);
                            requestChapter(level.getKey());
                            break;
                        case R.id.ques_exam_level:
                            // A new level keeps the book but clears all four chapter views before
                            // its chapter tree is requested; chapter3 and chapter4 are cleared
                            // with true and are set visible again only when deeper data is bound.
                            chapter1.clear();
                            chapter2.clear();
                            chapter3.clear(true);
                            chapter4.clear(true);
                            requestChapter(level.getKey());
                            break;
                        // chapter1 has no leading 全部 entry, so its position indexes
                        // chapterBean.Childrens directly. chapter2 is refilled from that branch at
                        // position 0, its 全部 entry, and deeper levels are filled only while the
                        // chosen key is compared unequal to the placeholder key.
                        case R.id.ques_exam_chapter1:
                            chapter2.clear();
                            chapter3.clear(true);
                            chapter4.clear(true);
                            if (chapterBean.Childrens != null && chapterBean.Childrens.size() > 0) {
                                List<ChapterBean.ChapterChildren> childrens = chapterBean.Childrens.get(chapter1.getPosition()).Childrens;
                                if (childrens != null && childrens.size() > 0
                                        && chapter1.getKey() != "00000000-0000-0000-0000-000000000000") {
                                    setChapterSelect(chapter2, childrens, 0);
                                    if (chapter2.getKey() != "00000000-0000-0000-0000-000000000000") {
                                        childrens = childrens.get(0).Childrens;
                                        if (childrens != null && childrens.size() > 0) {
                                            setChapterSelect(chapter3, childrens, 0);
                                            chapter3.setVisibility(View.VISIBLE);
                                            if (chapter3.getKey() != "00000000-0000-0000-0000-000000000000") {
                                                childrens = childrens.get(0).Childrens;
                                                if (childrens != null && childrens.size() > 0) {
                                                    setChapterSelect(chapter4, childrens, 0);
                                                    chapter4.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // Index 0 of chapter2's list is the added 全部 entry, so its position minus
                        // one is the matching child index; for example position 3 selects
                        // childrens.get(2). chapter3 is then filled and shown, and chapter4 as
                        // well when the chain continues.
                        case R.id.ques_exam_chapter2:
                            chapter3.clear(true);
                            chapter4.clear(true);
                            if (chapterBean.Childrens != null && chapterBean.Childrens.size() > 0) {
                                List<ChapterBean.ChapterChildren> childrens = chapterBean.Childrens.get(chapter1.getPosition()).Childrens;
                                if (childrens != null && childrens.size() > 0
                                        && chapter1.getKey() != "00000000-0000-0000-0000-000000000000"
                                        && chapter2.getKey() != "00000000-0000-0000-0000-000000000000") {
                                    childrens = childrens.get(chapter2.getPosition() - 1).Childrens;
                                    if (childrens != null && childrens.size() > 0) {
                                        setChapterSelect(chapter3, childrens, 0);
                                        chapter3.setVisibility(View.VISIBLE);
                                        if (chapter3.getKey() != "00000000-0000-0000-0000-000000000000") {
                                            childrens = childrens.get(0).Childrens;
                                            if (childrens != null && childrens.size() > 0) {
                                                setChapterSelect(chapter4, childrens, 0);
                                                chapter4.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // Walks the same path one level further, again subtracting one from
                        // chapter2's and chapter3's positions to skip their 全部 entries, and
                        // refills only chapter4.
                        case R.id.ques_exam_chapter3:
                            chapter4.clear(true);
                            if (chapterBean.Childrens != null && chapterBean.Childrens.size() > 0) {
                                List<ChapterBean.ChapterChildren> childrens = chapterBean.Childrens.get(chapter1.getPosition()).Childrens;
                                if (childrens != null && childrens.size() > 0
                                        && chapter1.getKey() != "00000000-0000-0000-0000-000000000000"
                                        && chapter2.getKey() != "00000000-0000-0000-0000-000000000000") {
                                    childrens = childrens.get(chapter2.getPosition() - 1).Childrens;
                                    if (childrens != null && childrens.size() > 0
                                            && chapter3.getKey() != "00000000-0000-0000-0000-000000000000") {
                                        childrens = childrens.get(chapter3.getPosition() - 1).Childrens;
                                        if (childrens != null && childrens.size() > 0) {
                                            setChapterSelect(chapter4, childrens, 0);
                                            chapter4.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }));
            dialog.setContentView(view);
            dialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Lists with more than 10 entries get a fixed 340 dp height so the dialog does not
            // grow with the list; shorter lists wrap their content.
            if (examItemView.getDataList().size() > 10) {
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.height = (int) Util.getInstance().dp2px(340);
            }else{
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            dialog.getWindow().setAttributes(params);
            VdsAgent.showDialog(dialog);
        }
    }

    /**
     * Reads the user's dictionary records of kind 2 for this subject and parses the ByBook object
     * of the first one. Any parse failure, or a missing ByBook object that makes createFromJson
     * fail on null, falls back to a CacheFilter whose positions are all 0.
     */
    private void loadFilter() {
        DDictionary dc = new DDictionary();
        List<Dictionary> dics = dc.Get(global.User.UserID, 2, subjectID);
        if (dics.size() > 0) {
            try {
                cacheFilterDict = dics.get(0);
                cacheFilter = CacheFilter.createFromJson(new JSONObject(cacheFilterDict.StringValue).optJSONObject(BY_BOOK));
            } catch (Exception ex) {
                cacheFilter = new CacheFilter();
            }
        } else {
            cacheFilter = new CacheFilter();
        }
    }

    /**
     * Tries the stored book JSON first; if reading or binding it throws, for example when nothing
     * is stored or the JSON is malformed, it shows the wait dialog and fetches the list from the
     * subject's book endpoint, binding it later in onPostExecute.
     */
    private void requestBook() {
        try {
            String book = offlineBook.GetBook(subjectID);
            bindingBook(book);
        } catch (Exception ex) {
            Loading("", "请稍候", true);
            new ExecRequestData(GET_BOOK, "https://api.studyapp.example/v1/" + subjectEN + "/book").execute();
        }
    }

    /**
     * Builds the book list and bookMaps from the JSON array, restores the cached book and level
     * positions, fills the level list from the selected book's children and then requests that
     * level's chapters. A non-array input makes the JSONArray constructor throw, which sends
     * requestBook to the network or onPostExecute to its error toast.
     */
    private void bindingBook(String json) throws Exception {
        bookMaps = new HashMap<>();
        ArrayList<KeyValue<String, String>> bookData = new ArrayList<>();
        ArrayList<KeyValue<String, String>> levelData = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            BookBean bookBean = BookBean.createFromJson(array.getJSONObject(i));
            bookData.add(new KeyValue<>(bookBean.EID + "", bookBean.EName));
            bookMaps.put(bookBean.EID + "", bookBean);
        }
        book.setDataList(bookData);
        book.setContent(cacheFilter.book);

        // Looked up by the selected book's key, which is the EID string used when the map was
        // filled.
        BookBean currentBookBean = bookMaps.get(book.getKey());

        for (BookBean bookBean : currentBookBean.Childrens) {
            levelData.add(new KeyValue<>(bookBean.BID, bookBean.PName));
        }
        level.setDataList(levelData);
        level.setContent(cacheFilter.level);

        requestChapter(level.getKey());
    }

    /**
     * Same offline-first pattern as requestBook, keyed by subject and level id; the id is also
     * carried into ExecRequestData so the downloaded tree is stored under it.
     */
    private void requestChapter(String id) {
        try {
            String chapter = offlineChapter.GetChapter(subjectID, id);
            chapterBean = ChapterBean.createFromJson(new JSONObject(chapter));
            bindingChapter();
        } catch (Exception ex) {
            Loading("", "请稍候", true);
            new ExecRequestData(GET_CHAPTER, "https://api.studyapp.example/v1/" + subjectEN + "/book/" + id, id).execute();
        }
    }

    /**
     * Clears chapter3 and chapter4, then fills chapter1 to chapter4 from the tree, restoring the
     * cached positions level by level. The cached chapter2 to chapter4 positions count the leading
     * 全部 entry, so one is subtracted to reach the child list; a saved level2 of 2 descends into
     * childrens.get(1).
     */
    private void bindingChapter() throws Exception {
        chapter3.clear(true);
        chapter4.clear(true);
        if (chapterBean.Childrens != null && chapterBean.Childrens.size() > 0) {
            List<ChapterBean.ChapterChildren> childrens = chapterBean.Childrens;
            setChapterSelect(chapter1, childrens, cacheFilter.level1);
            childrens = childrens.get(cacheFilter.level1).Childrens;
            if (childrens != null && childrens.size() > 0
                    && chapter1.getKey() != "00000000-0000-0000-0000-000000000000") {
                setChapterSelect(chapter2, childrens, cacheFilter.level2);
                if (chapter2.getKey() != "00000000-0000-0000-0000-000000000000") {
                    childrens = childrens.get(cacheFilter.level2 - 1).Childrens;
                    if (childrens != null && childrens.size() > 0) {
                        setChapterSelect(chapter3, childrens, cacheFilter.level3);
                        chapter3.setVisibility(View.VISIBLE);
                        if (chapter3.getKey() != "00000000-0000-0000-0000-000000000000") {
                            childrens = childrens.get(cacheFilter.level3 - 1).Childrens;
                            if (childrens != null && childrens.size() > 0) {
                                setChapterSelect(chapter4, childrens, cacheFilter.level4);
                                chapter4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
        // The cached chapter positions apply only to the first chapter tree bound after loading;
        // zeroing them makes every later tree, after a book or level change, start from the first
        // entries.
        cacheFilter.level1 = 0;
        cacheFilter.level2 = 0;
        cacheFilter.level3 = 0;
        cacheFilter.level4 = 0;
    }

    /**
     * Builds the view's entry list from each child's ID and Name and selects the given position.
     * chapter2 to chapter4 get a leading 全部 entry with the placeholder key, which shifts their
     * children one place; chapter1 does not, so its positions map directly onto the tree.
     */
    private void setChapterSelect(ExamItemView ck, List<ChapterBean.ChapterChildren> childrens, int position) {
        if (childrens != null && childrens.size() >= 0) {
            List<KeyValue<String, String>> lb = new ArrayList<>();

            if (ck == chapter2 || ck == chapter3 || ck == chapter4) {
                lb.add(new KeyValue<>("00000000-0000-0000-0000-000000000000", "全部"));

            }
            for (ChapterBean.ChapterChildren bean : childrens) {
                lb.add(new KeyValue<>(bean.ID, bean.Name));
            }
            ck.setDataList(lb);
            ck.setContent(position);
        }
    }

    /**
     * Runs the search when called from outside this class. It takes the deepest chapter view whose
     * key is not the 全部 placeholder, checking chapter4 down to chapter1, requires a level key of
     * at least 30 characters and a chapter, builds the query, starts QuesScanActivity and then
     * saves the current positions.
     */
    public void goBookFilter() {
        String cID = "";
        // 第四级全部或为全部，则为第三级
        if (!"00000000-0000-0000-0000-000000000000".equals(chapter4.getKey())) {
            cID = chapter4.getKey();
        }
        if (TextUtils.isEmpty(cID) && !"00000000-0000-0000-0000-000000000000".equals(chapter3.getKey())) {
            cID = chapter3.getKey();
        }
        if (TextUtils.isEmpty(cID) && !"00000000-0000-0000-0000-000000000000".equals(chapter2.getKey())) {
            cID = chapter2.getKey();
        }
        if (TextUtils.isEmpty(cID) && !"00000000-0000-0000-0000-000000000000".equals(chapter1.getKey())) {
            cID = chapter1.getKey();
        }

        // Level is checked before the chapter, so a missing level is reported even when no chapter
        // is chosen either.
        if (TextUtils.isEmpty(level.getKey()) || level.getKey().length() < 30) {
            ShowToast("请选择学段");
            return;
        }
        if (cID.length() < 1) {
            ShowToast("请选择章节");
            return;
        }
        // Concatenates every tiji key in list order and appends "true" right after the selected
        // one; position 0 appends nothing. For example, with position 2 the result is
        // "&sc=&gc=true&rc=&yc=&ec=".
        String tj = "";
        int tjs = tiji.getPosition();
        for (int i = 0; i < tiji.getDataList().size(); i++) {
            tj += tiji.getDataList().get(i).Key;
            if (tjs > 0 && i == tjs) {
                tj += "true";
            }
        }

        Bundle bundle = new Bundle();
        // tp is set to "1", p1 carries the level key and p2 the chosen chapter key with p3 left
        // empty, while type and difficulty pass their selected keys.
        QuesScanWhere where = new QuesScanWhere();
        where.tp = "1";

        where.p1 = level.getKey();
        where.p2 = cID;
        where.p3 = "";

        where.ct = type.getKey();

        where.dg = difficult.getKey();
        where.tj = tj;
        where.subject = subjectEN;
        // The whole filter travels as the JSON text of QuesScanWhere under the "where" extra.
        bundle.putString("where", where.Json().toString());
        Intent intent = new Intent(getActivity(), QuesScanActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

        // Saved after the activity is started, so the next init restores these positions.
        saveBookFilter();
    }

    /**
     * Re-reads the user's kind-2 record for this subject, drops its old ByBook and FilterType
     * entries while keeping any other keys, and writes the current position of every filter view
     * as a new ByBook object with FilterType 1. If the record's JSON cannot be parsed, a fresh
     * object is used; errors while building or saving are only logged.
     */
    private void saveBookFilter() {
        // 设置过滤项
        // 获取缓存
        DDictionary dc = new DDictionary();
        List<Dictionary> dics = dc.Get(global.User.UserID, 2, subjectID);
        JSONObject item = new JSONObject();

        if (dics.size() > 0) {
            cacheFilterDict = dics.get(0);
            try {
                item = new JSONObject(cacheFilterDict.StringValue);
                // 清除旧的版本
                item.remove(BY_BOOK);
                item.remove(FILTER_TYPE);
            } catch (JSONException e) {

            }
        }
        try {
            JSONObject subItem = new JSONObject();
            subItem.put("Book", book.getPosition());
            subItem.put("Level", level.getPosition());
            subItem.put("CLV1", chapter1.getPosition());
            subItem.put("CLV2", chapter2.getPosition());
            subItem.put("CLV3", chapter3.getPosition());
            subItem.put("CLV4", chapter4.getPosition());
            subItem.put("Cate", type.getPosition());
            subItem.put("Tiji", tiji.getPosition());
            subItem.put("Difficult", difficult.getPosition());
            item.put(FILTER_TYPE, 1);
            item.putOpt(BY_BOOK, subItem);

            // Updates the record by its ID when one was found here or in loadFilter; otherwise
            // adds a new kind-2 record keyed by subjectID.
            if (cacheFilterDict != null) {
                // 保存
                dc.UpdateStringValue(cacheFilterDict.ID, item.toString());
            } else {
                Dictionary dict = new Dictionary();
                dict.NumKey = subjectID;
                dict.StringValue = item.toString();
                dc.Add(global.User.UserID, 2, dict);
            }
        } catch (Exception ex) {
            LogHelper.Debug("保存考点筛选设置", ex);
        }
    }

    /**
     * 生成本地的题目类型列表
     *
     * @return List<KeyValue>
     */
    private static List<KeyValue<String, String>> getTypeList() {
        List<KeyValue<String, String>> list = new ArrayList<>();

        // Keys are the type codes sent as where.ct; position 0, the 全部 entry, is what a fresh
        // CacheFilter selects.
        list.add(new KeyValue<>("0", "全部"));
        list.add(new KeyValue<>("1", "选择题"));
        list.add(new KeyValue<>("2", "填空题"));
        list.add(new KeyValue<>("9", "解答题"));

        return list;
    }

    /**
     * 生成本地的题目难度列表
     *
     * @return List<KeyValue>
     */
    private static List<KeyValue<String, String>> getDifficultList() {
        ArrayList<KeyValue<String, String>> list = new ArrayList<>();

        // Keys are sent as where.dg; position 0 is the unrestricted entry a fresh CacheFilter
        // selects.
        list.add(new KeyValue<>("0", "不限"));
        list.add(new KeyValue<>("1", "基础题"));
        list.add(new KeyValue<>("2", "中档题"));
        list.add(new KeyValue<>("3", "难题"));

        return list;
    }

    /**
     * 得到题记列表
     *
     * @return List<KeyValue>
     */
    private static List<KeyValue<String, String>> getTiJiList() {
        List<KeyValue<String, String>> list = new ArrayList<>();

        // Keys are not sent one by one; goBookFilter concatenates all of them in this order into
        // the tj string, so reordering entries changes that string and shifts saved positions.
        list.add(new KeyValue<>("", "全部"));
        list.add(new KeyValue<>("&sc=", "真题集"));
        list.add(new KeyValue<>("&gc=", "好题集"));
        list.add(new KeyValue<>("&rc=", "常考题"));
        list.add(new KeyValue<>("&yc=", "压轴题"));
        list.add(new KeyValue<>("&ec=", "易错题"));
        return list;
    }

    /**
     * Saved selection positions, one per filter view; the default of 0 selects the first entry
     * everywhere.
     */
    static class CacheFilter {
        /**
         * 课本
         */
        public int book;

        /**
         * 学段
         */
        public int level;

        /**
         * 第一
         */
        public int level1;

        /**
         * 第二
         */
        public int level2;

        /**
         * 第三
         */
        public int level3;

        /**
         * 第四
         */
        public int level4;

        public int cate;

        public int tiji;

        public int difficult;

        /**
         * 由 json 对象生成该类
         * json = {Book : , Level : , CLV1 : , CLV2 : , CLV3 : , CLV4 : , Cate : , Tiji : , Difficult : }
         *
         * @param json 来自 json 对象
         */
        public static CacheFilter createFromJson(JSONObject json) {
            CacheFilter cache = new CacheFilter();

            cache.book = json.optInt("Book");
            cache.level = json.optInt("Level");
            cache.level1 = json.optInt("CLV1");
            cache.level2 = json.optInt("CLV2");
            cache.level3 = json.optInt("CLV3");
            cache.level4 = json.optInt("CLV4");
            cache.cate = json.optInt("Cate");
            cache.tiji = json.optInt("Tiji");
            cache.difficult = json.optInt("Difficult");

            // Negative stored values are clamped to 0, and optInt already gives 0 for missing or
            // non-numeric keys, so a record like {Book:2, CLV2:-1} yields book 2 and level2 0.
            cache.book = cache.book > 0 ? cache.book : 0;
            cache.level = cache.level > 0 ? cache.level : 0;
            cache.level1 = cache.level1 > 0 ? cache.level1 : 0;
            cache.level2 = cache.level2 > 0 ? cache.level2 : 0;
            cache.level3 = cache.level3 > 0 ? cache.level3 : 0;
            cache.level4 = cache.level4 > 0 ? cache.level4 : 0;
            cache.cate = cache.cate > 0 ? cache.cate : 0;
            cache.tiji = cache.tiji > 0 ? cache.tiji : 0;
            cache.difficult = cache.difficult > 0 ? cache.difficult : 0;

            return cache;
        }
    }

    /**
     * Downloads one URL off the main thread with Helper.RequestAuz applied to the client, then
     * binds and stores the result on the main thread according to type; id is used only for
     * chapter requests.
     */
    class ExecRequestData extends AsyncTask<String, Integer, String> {
        int type;

        String url;

        String id;

        ExecRequestData(int type, String url) {
            this.type = type;
            this.url = url;
        }

        ExecRequestData(int type, String url, String id) {
            this.type = type;
            this.url = url;
            this.id = id;
        }

        @Override
        protected String doInBackground(String... params) {
            // A failed download is logged with its URL and this initial value is returned, so
            // onPostExecute still runs and dismisses the loading dialog.
            String json = "";

            try {
                WebClient wc = new WebClient(url);
                Helper.RequestAuz(wc);
                json = wc.Download2String();

            } catch (Exception ex) {
                LogHelper.Debug("试题筛选3", ex, "请求地址=" + url);
            }

            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            // The loading dialog is dismissed before binding, so it closes even when binding
            // fails.
            LoadingDismiss();
            try {
                switch (type) {
                    case GET_BOOK:
                        // 绑定课本列表
                        bindingBook(json);
                        offlineBook.Add(subjectID, json);
                        break;
                    default:
                        // 绑定章节列表
                        chapterBean = ChapterBean.createFromJson(new JSONObject(json));
                        bindingChapter();
                        offlineChapter.Add(subjectID, id, json);
                        break;
                }
            } catch (Exception ex) {
                // Any failure prints the trace, shows a retry toast and logs the response body.
                ex.printStackTrace();
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("试题筛选4", ex, "请求返回内容=" + json);
            }

        }
    }

}
