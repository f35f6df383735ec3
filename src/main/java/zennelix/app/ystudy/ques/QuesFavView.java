/*
 * Implements a slide-up panel that lists the user's favorite folders for a subject and lets a tap
 * on a folder file the current question or report into it. show stores the subject, favorite type
 * and question id, attaches the panel to a full-screen overlay on the activity's decor view,
 * animates it in and starts a folder fetch; hide animates it out and detaches it. Every server
 * call goes through RequestTask, whose first parameter is one of the execFlag constants.
 * doInBackground builds and sends the request chosen by that flag, and onPostExecute parses the
 * reply and updates the shared folder list or the local trace records. The adapter's row-tap
 * callback sets cid and starts the add-favorite request, which hides the panel on success.
 */
package zennelix.app.ystudy.ques;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nightonke.boommenu.Util;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DTraces;
import zennelix.app.entity.KeyValue;
import zennelix.app.entity.Traces;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuesFavView extends LinearLayout {
    private TextView ques_fav_close;
    private TextView ques_fav_title;
    private TextView ques_fav_new;
    private LoadMoreRecyclerView ques_fav_recycler_view;
    private Context context;
    /**
     * Screen height, used both as the panel's height and as the slide distance of the show and
     * hide animations.
     */
    private int windowH;
    /**
     * Full-screen overlay on the decor view; it is created on the first show and reused after
     * that.
     */
    private LinearLayout animationLayout;
    /**
     * The adapter holds this same list, so entries are changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<QuesFavBean> dataResouce;
    private QuesFavAdapter quesFavAdapter;
    private String subjectEname;
    private int favType;
    private String quesId;
    private String cid;

    /**
     * Each flag is passed to RequestTask as a string in params[0] and parsed back into the result
     * Key, so one value selects both the request and its response handling.
     */
    private final int execFlag_getGroup = 1;
    private final int execFlag_delGroup = 2;
    private final int execFlag_addGroup = 3;
    private final int execFlag_editGroup = 4;
    private final int execFlag_addFav = 5;

    public QuesFavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuesFavView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // Inflating into this view makes the layout's views children of the panel, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.ques_fav_view, this);
        ques_fav_close = (TextView) findViewById(R.id.ques_fav_close);
        ques_fav_title = (TextView) findViewById(R.id.ques_fav_title);
        ques_fav_new = (TextView) findViewById(R.id.ques_fav_new);
        ques_fav_recycler_view = (LoadMoreRecyclerView) findViewById(R.id.ques_fav_recycler_view);
        ques_fav_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hide();
            }
        });

        windowH = Util.getInstance().getScreenHeight(context);

        ques_fav_recycler_view.setHasFixedSize(true);
        ques_fav_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        ques_fav_recycler_view.setDivider(1);

        dataResouce = new ArrayList<QuesFavBean>();
        quesFavAdapter = new QuesFavAdapter(context, dataResouce, new IActionListener<QuesFavBean>() {
            @Override
            public void doAction(View view, QuesFavBean model, Object args) {
                // The adapter passes its action code as an Integer; only code 1, a row tap, is
                // handled here.
                switch (Integer.parseInt(args.toString())) {
                    case 1: {
                        // cid is read later by doInBackground for the add-favorite request.
                        cid = model.ID;
                        new RequestTask().execute(execFlag_addFav + "");
                    }
                    break;
                }
            }
        });
        ques_fav_recycler_view.setAdapter(quesFavAdapter);
    }

    /**
     * The three arguments are kept in fields because the background requests read them when they
     * run; context must be an Activity for the decor-view cast below.
     */
    public void show(String subjectEname, int favType, String qid) {
        this.subjectEname = subjectEname;
        this.favType = favType;
        this.quesId = qid;

        if (animationLayout == null) {
            ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            animationLayout = new LinearLayout(context);
            animationLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            animationLayout.setBackgroundResource(android.R.color.transparent);
            // Top padding of 25 dp keeps the panel's top edge below the top of the screen.
            animationLayout.setPadding(0, (int) Util.getInstance().dp2px(25), 0, 0);
            animationLayout.setOrientation(LinearLayout.VERTICAL);
            rootView.addView(animationLayout);

            // A tap on the overlay outside the panel closes it.
            animationLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    hide();
                }
            });
        }
        // Width -1 is MATCH_PARENT and the height is the full screen height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, windowH);
        // hide removes all of the overlay's children when it finishes, so calling show again
        // before that hide completes would add a view that still has a parent.
        animationLayout.addView(this, layoutParams);
        animationLayout.setVisibility(View.VISIBLE);
        // Slides up from one screen height below its place to its place over 350 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", windowH, 0);
        objectAnimator.setDuration(350);
        objectAnimator.start();

        // The folder fetch runs alongside the slide-in animation.
        new RequestTask().execute(execFlag_getGroup + "");
    }

    /**
     * Reverses the slide; only when it ends is the panel detached and the overlay set to GONE, so
     * the overlay stops catching touches.
     */
    public void hide() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, windowH);
        objectAnimator.setDuration(350);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationLayout.removeAllViews();
                animationLayout.setVisibility(View.GONE);
            }
        });
        objectAnimator.start();
    }

    /**
     * params[0] is the flag; params[1] and params[2] carry the folder id or name for the delete,
     * add and edit requests.
     */
    class RequestTask extends AsyncTask<String, Integer, KeyValue<Integer, String>> {

        protected KeyValue<Integer, String> doInBackground(String... params) {
            // Value starts as "", so a failed request reaches onPostExecute with an empty body
            // that fails to parse and is only logged.
            KeyValue<Integer, String> rv = new KeyValue<Integer, String>(Integer.parseInt(params[0]), "");
            try {
                WebClient wc = new WebClient();
                switch (rv.Key) {
                    case execFlag_getGroup: {
                        // The folder list is fetched with GET, the subject in the path and the
                        // favorite type as a query parameter.
                        wc.UrlString = "https://api.studyapp.example/" + subjectEname + "/Favorite/GetFolder?ft=" + favType;
                    }
                    break;
                    case execFlag_delGroup: {
                        wc.UrlString = "https://api.studyapp.example/" + subjectEname + "/Favorite/Delete?id=" + params[1];
                    }
                    break;
                    case execFlag_addGroup: {
                        // The add, edit and add-favorite requests send form parameters and switch
                        // Method to post.
                        wc.UrlString = "https://api.studyapp.example/" + subjectEname + "/Favorite/AddFolder";
                        wc.SetParams.put("n", params[1]);
                        wc.SetParams.put("ft", favType);
                        wc.Method = "post";
                    }
                    break;
                    case execFlag_editGroup: {
                        wc.UrlString = "https://api.studyapp.example/" + subjectEname + "/Favorite/AlterFolder";
                        wc.SetParams.put("id", params[1]);
                        wc.SetParams.put("n", params[2]);
                        wc.Method = "post";
                    }
                    break;
                    case execFlag_addFav: {
                        wc.UrlString = "https://api.studyapp.example/" + subjectEname + "/Favorite/Add";
                        // quesId, cid and favType are read from the view's fields when the
                        // background thread runs, not when the task is created.
                        wc.SetParams.put("id", quesId);
                        wc.SetParams.put("c", cid);
                        wc.SetParams.put("ft", favType);
                        wc.Method = "post";
                    }
                    break;
                }
                // The client is first passed to Helper.RequestAuz, then Download2String sends it
                // and returns the response body.
                Helper.RequestAuz(wc);
                rv.Value = wc.Download2String();
            } catch (Exception ex) {
                LogHelper.Debug("FavoriteFilter", ex);
            }
            return rv;
        }

        /**
         * Runs on the main thread, which is where the adapter's list is changed and the adapter is
         * notified.
         */
        protected void onPostExecute(KeyValue<Integer, String> result) {
            JSONObject json = null;
            JSONArray jsonArray = null;
            try {
                switch (result.Key) {
                    case execFlag_getGroup: {
                        jsonArray = new JSONArray(result.Value);
                        // The list is cleared and refilled rather than replaced, because the
                        // adapter holds a reference to this list object.
                        dataResouce.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            dataResouce.add(QuesFavBean.createFromJson(jsonArray.optJSONObject(i)));
                        }
                        quesFavAdapter.notifyDataSetChanged();
                    }
                    break;
                    case execFlag_delGroup: {
                        json = new JSONObject(result.Value);
                        // A reply with S equal to 1 means success; any other value shows the
                        // server's Msg text in a toast.
                        if (json.optInt("S") == 1) {
                            for (QuesFavBean favInfo : dataResouce) {
                                // The folder is matched on the ID returned in the reply, not on
                                // the id that was sent.
                                if (favInfo.ID.equals(json.optString("ID"))) {
                                    dataResouce.remove(favInfo);
                                    quesFavAdapter.notifyDataSetChanged();
                                    // The break right after removing ends the for-each loop before
                                    // it steps the iterator again, which would throw
                                    // ConcurrentModificationException.
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(context, json.optString("Msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    case execFlag_addGroup: {
                        json = new JSONObject(result.Value);
                        if (json.optInt("S") == 1) {
                            String id = json.optString("ID");
                            String n = json.optString("Name");
                            // A new folder is added only when the returned ID is longer than 35
                            // characters and the name is longer than 1 character; a 36-character
                            // ID with a 2-character name passes.
                            if (id.length() > 35 && n.length() > 1) {
                                QuesFavBean favInfo = new QuesFavBean();
                                favInfo.ID = id;
                                favInfo.Name = n;
                                // A count of 0 makes the adapter show the bare name.
                                favInfo.Count = 0;
                                dataResouce.add(favInfo);
                                quesFavAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(context, json.optString("Msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    case execFlag_editGroup: {
                        json = new JSONObject(result.Value);
                        if (json.optInt("S") == 1) {
                            String id = json.optString("ID");
                            String n = json.optString("Name");
                            for (QuesFavBean favInfo : dataResouce) {
                                // Only the first folder with a matching ID is renamed, and the
                                // list is redrawn once.
                                if (favInfo.ID.equals(id)) {
                                    favInfo.Name = n;
                                    quesFavAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(context, json.optString("Msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    case execFlag_addFav: {
                        json = new JSONObject(result.Value);
                        if (json.optInt("S") == 1) {
                            // getString throws if ID is missing, which jumps to the catch block,
                            // so no trace is written and the panel stays open.
                            String favID = json.getString("ID");
                            // Type 0 records a question trace and type 1 a report trace; any other
                            // type writes no local record but still hides the panel.
                            if (favType == 0)
                                new DTraces(AppEntity.getInstance().User.UserID).UpdateSC(quesId, Traces.Type_Ques, favID);
                            else if (favType == 1)
                                new DTraces(AppEntity.getInstance().User.UserID).UpdateSC(quesId, Traces.Type_Report, favID);
                            hide();
                        } else {
                            Toast.makeText(context, json.optString("Msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            } catch (Exception ex) {
                LogHelper.Debug("FavoriteFilter", ex);
            }
        }
    }
}
