/*
 * A drawing overlay placed on top of the activity window, holding a PaintView with undo, redo,
 * clear and close buttons and a settings panel for pen color, pen width, background color and
 * background transparency. The starting settings come from a DDrawing record for the current user.
 * While the overlay is in use they live in the current* fields, and hide writes them back. Toolbar
 * clicks, swatch clicks, seek bars and PaintView callbacks all update those fields and the
 * PaintView together. A hint layer is shown until its first touch, and that state is kept in
 * SPLite.
 */
package zennelix.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DDrawing;
import zennelix.app.entity.SPLite;
import zennelix.app.paint.PaintView;
import zennelix.app.paint.PaintViewCallBack;
import zennelix.app.ystudy.R;

public class PaintPopupWindow extends LinearLayout {

    private LinearLayout linearLayout;
    private ViewGroup rootView;
    private boolean isShow;
    private View menuView;
    private Context mContext;

    private PaintView currentPaintView;
    /**
     * 控件
     */
    private CheckedTextView paintPenColor;
    private CheckedTextView paintBackgroundColor;
    private LinearLayout paintMoreLayout;
    private LinearLayout paintColorLayout1;
    private LinearLayout paintColorLayout2;
    private LinearLayout paintPenLayout;
    private LinearLayout paintAlphaLayout;
    private SeekBar paintAlphaSeekbar;
    private TextView paintAlphaValue;
    private SeekBar paintPenSeekbar;
    private TextView paintPenSize;
    private ImageView BtnUndo;
    private ImageView BtnRedo;
    private ImageView BtnRemove;
    private ImageView BtnBack;
    private ImageView BtnMore;

    private int currentPenSize;
    private int currentPenColor;
    private int currentBackGroundColor;
    /**
     * Background alpha as the seek bar value. currentBackGroundHexAlpha holds the same value
     * shifted into the top byte of an ARGB int, e.g. 128 becomes 0x80000000.
     */
    private int currentBackGroundAlpha;
    private int currentBackGroundHexAlpha;

    /**
     * Hint layer that covers the drawing area until the user touches it once.
     */
    private LinearLayout paint_hander;
    private SPLite sphelper;
    private DDrawing dDrawing;

    public PaintPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PaintPopupWindow(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * The context must be an Activity, because the overlay attaches to its decor view. The saved
     * settings are read before inflating, so that initPaintView and both seek bars start from
     * them.
     */
    public void init(Context context) {
        this.linearLayout = this;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(0, (int) Util.getInstance().dp2px(26), 0, 0);
        ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        this.rootView = (ViewGroup) ((Activity) context).getWindow()
                .getDecorView();
        this.mContext = context;
        // Settings are stored per user, so AppEntity's current User must be set before the overlay
        // is built.
        this.dDrawing = new DDrawing(AppEntity.getInstance().User.UserID);
        this.currentBackGroundColor = dDrawing.BGColor;
        this.currentBackGroundAlpha = dDrawing.BGTransparent;
        this.currentBackGroundHexAlpha = currentBackGroundAlpha << 24;
        this.currentPenColor = dDrawing.PenColor;
        this.currentPenSize = dDrawing.PenSize;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // the lookups below search its children.
        menuView = inflater.inflate(R.layout.view_scratch_bar, this);
        currentPaintView = (PaintView) menuView.findViewById(R.id.paint_flipper);
        initPaintView(currentPaintView);
        BtnUndo = (ImageView) menuView.findViewById(R.id.text_undo);
        BtnRedo = (ImageView) menuView.findViewById(R.id.text_redo);
        BtnRemove = (ImageView) menuView.findViewById(R.id.text_remove);
        BtnBack = (ImageView) menuView.findViewById(R.id.text_back);
        BtnMore = (ImageView) menuView.findViewById(R.id.text_more);

        BtnUndo.setOnClickListener(onClickListener);
        BtnRedo.setOnClickListener(onClickListener);
        BtnRemove.setOnClickListener(onClickListener);
        BtnBack.setOnClickListener(onClickListener);
        BtnMore.setOnClickListener(onClickListener);

        paintMoreLayout = (LinearLayout) menuView.findViewById(R.id.paint_more_layout);
        paintMoreLayout.setVisibility(View.GONE);
        // 阻止点击事件向下传递
        paintMoreLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        paint_hander = (LinearLayout) menuView.findViewById(R.id.paint_hander);
        // The first touch anywhere on the hint hides it and sets the flag that is read at the end
        // of init, so the hint does not return. sphelper is assigned later in init, but touches
        // can only arrive after construction.
        paint_hander.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                paint_hander.setVisibility(View.GONE);
                sphelper.setBoolean("PaintPopupWindow", true);
                return true;
            }
        });

        paintPenColor = (CheckedTextView) menuView.findViewById(R.id.paint_pen_color);
        paintBackgroundColor = (CheckedTextView) menuView.findViewById(R.id.paint_background_color);
        paintPenColor.setOnClickListener(onClickListener);
        paintBackgroundColor.setOnClickListener(onClickListener);
        paintColorLayout1 = (LinearLayout) menuView.findViewById(R.id.paint_color_layout1);
        paintColorLayout2 = (LinearLayout) menuView.findViewById(R.id.paint_color_layout2);
        paintPenLayout = (LinearLayout) menuView.findViewById(R.id.paint_pen_layout);
        paintAlphaLayout = (LinearLayout) menuView.findViewById(R.id.paint_alpha_layout);
        // Every child of the two swatch rows shares colorClickListener, and each child's tag must
        // hold a hex color string.
        for (int i = 0; i < paintColorLayout1.getChildCount(); i++) {
            paintColorLayout1.getChildAt(i).setOnClickListener(colorClickListener);
        }
        for (int i = 0; i < paintColorLayout2.getChildCount(); i++) {
            paintColorLayout2.getChildAt(i).setOnClickListener(colorClickListener);
        }
        paintAlphaSeekbar = (SeekBar) menuView.findViewById(R.id.paint_alpha_seekbar);
        paintAlphaValue = (TextView) menuView.findViewById(R.id.paint_alpha_value);
        paintAlphaSeekbar.setProgress(currentBackGroundAlpha);
        paintAlphaValue.setText("透明度：" + currentBackGroundAlpha);
        paintPenSeekbar = (SeekBar) menuView.findViewById(R.id.paint_pen_seekbar);
        paintPenSize = (TextView) menuView.findViewById(R.id.paint_pen_width);
        paintPenSeekbar.setProgress(currentPenSize);
        paintPenSize.setText("画笔宽度："
                + currentPenSize);
        // The listeners are attached only after setProgress, so the initial values set above do
        // not trigger onProgressChanged.
        paintPenSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        paintAlphaSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        initButton(currentPaintView);

        // Starts in pen mode: the pen target is checked, the width controls are shown and the
        // alpha controls are hidden.
        clickPaintPenColor();
        this.post(new Runnable() {

            @Override
            public void run() {
                height = getHeight() / 2;
            }
        });

        sphelper = new SPLite(context);
        // The hint is visible until the stored flag becomes true.
        if (!sphelper.getBoolean("PaintPopupWindow", false)) {
            paint_hander.setVisibility(View.VISIBLE);
        } else {
            paint_hander.setVisibility(View.GONE);
        }

    }

    /**
     * show popupWindow
     */
    public void show() {
        isShow = true;
        this.rootView.addView(this.linearLayout);
    }

    /**
     * hide popupWindow
     */
    public void hide() {
        isShow = false;
        this.rootView.removeView(this.linearLayout);
        // The current pen color, width, background color and alpha are saved each time the overlay
        // closes, including through the toolbar's back button.
        dDrawing.Save(currentPenColor, currentPenSize, currentBackGroundColor, currentBackGroundAlpha);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Sets each history button from the PaintView's own state. It runs once at setup and again
     * after undo, redo and clear, while onHasDraw handles new strokes.
     */
    private void initButton(PaintView v) {
        if (v.canRedo()) {
            BtnRedo.setEnabled(true);
        } else {
            BtnRedo.setEnabled(false);
        }
        if (v.canUndo()) {
            BtnUndo.setEnabled(true);
        } else {
            BtnUndo.setEnabled(false);
        }
        if (v.canClear()) {
            BtnRemove.setEnabled(true);
        } else {
            BtnRemove.setEnabled(false);
        }
    }

    /**
     * 初始化画笔
     */
    private void initPaintView(PaintView v) {
        v.setPenStyle(Paint.Style.STROKE);
        v.setPenSize(currentPenSize);
        v.setPenColor(currentPenColor);
        // Alpha byte plus RGB: alpha 128 with color 0x00FFFFFF gives 0x80FFFFFF. The sum equals
        // the intended ARGB only while the stored color has no bits in the top byte.
        v.setBackGroundColor(currentBackGroundHexAlpha + currentBackGroundColor);
        v.setCallBack(new PaintViewCallBack() {

            @Override
            public void onTouchDown() {
                // Any new touch on the canvas collapses the settings panel.
                paintMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onHasDraw() {
                // 可撤销
                BtnUndo.setEnabled(true);
                // 可清除
                BtnRemove.setEnabled(true);
                // After a stroke, undo and clear are enabled and redo is disabled directly,
                // without asking PaintView.
                BtnRedo.setEnabled(false);
            }
        });
    }

    int height;
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        @Instrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            VdsAgent.onStopTrackingTouch(this, seekBar);
            // Pen width is applied to the PaintView and the field only when the drag ends; during
            // the drag, onProgressChanged only updates the label. The alpha bar needs nothing here
            // because it applies on every change.
            switch (seekBar.getId()) {
                case R.id.paint_pen_seekbar:
                    paintPenSize.setText("画笔宽度：" + seekBar.getProgress());
                    currentPaintView.setPenSize(seekBar.getProgress());
                    currentPenSize = seekBar.getProgress();
                    currentPaintView.reDraw();
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.paint_pen_seekbar:
                    paintPenSize.setText("画笔宽度：" + seekBar.getProgress());
                    break;
                case R.id.paint_alpha_seekbar:
                    paintAlphaValue.setText("透明度："
                            + seekBar.getProgress());
                    // Background alpha is applied live on every progress change, whether or not
                    // the user made it.
                    currentBackGroundAlpha = seekBar.getProgress();
                    currentBackGroundHexAlpha = currentBackGroundAlpha << 24;
                    currentPaintView.setBackGroundColor(currentBackGroundHexAlpha + currentBackGroundColor);
                    break;
            }
        }
    };
    View.OnClickListener colorClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Dispatches on the swatch's parent, so only children of the two color rows are
            // handled.
            switch (((View) view.getParent()).getId()) {
                case R.id.paint_color_layout1:
                case R.id.paint_color_layout2:
                    // The checked target decides what the swatch sets, and initPaintColor keeps
                    // exactly one of the two checked.
                    if (paintPenColor.isChecked()) {
                        // -0x1000000 is 0xFF000000 as an int, so a six-digit tag becomes an opaque
                        // color, e.g. tag FF0000 gives 0xFFFF0000.
                        currentPenColor = (int) (-0x1000000 + Long.parseLong(view.getTag().toString(), 16));
                        currentPaintView.setPenColor(currentPenColor);
                        currentPaintView.reDraw();
                    } else if (paintBackgroundColor.isChecked()) {
                        // Stored without alpha. The current alpha byte is added here and again on
                        // each later alpha change.
                        currentBackGroundColor = (int) (Long.parseLong(view.getTag().toString(), 16));
                        currentPaintView.setBackGroundColor(currentBackGroundHexAlpha + currentBackGroundColor);
                    }
                    break;
            }
        }
    };
    android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.text_more:
                    if (paintMoreLayout.getVisibility() == View.VISIBLE) {
                        paintMoreLayout.setVisibility(View.GONE);
                    } else {
                        paintMoreLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.text_back:
                    hide();
                    break;
                case R.id.text_undo:
                    // 撤销
                    currentPaintView.undo();
                    // The history buttons are refreshed after each history action, because
                    // otherwise only onHasDraw changes them.
                    initButton(currentPaintView);
                    break;
                case R.id.text_redo:
                    // 恢复
                    currentPaintView.redo();
                    initButton(currentPaintView);
                    break;
                case R.id.text_remove:
                    // 清除
                    currentPaintView.clearAll();
                    initButton(currentPaintView);
                    break;
                case R.id.paint_pen_color:
                    clickPaintPenColor();
                    break;
                case R.id.paint_background_color:
                    // Background mode swaps the pen width controls for the alpha controls.
                    initPaintColor(paintBackgroundColor);
                    paintPenLayout.setVisibility(View.GONE);
                    paintAlphaLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private Interpolator interpolator = new LinearInterpolator();

    private void clickPaintPenColor() {
        initPaintColor(paintPenColor);
        paintPenLayout.setVisibility(View.VISIBLE);
        paintAlphaLayout.setVisibility(View.GONE);
    }

    /**
     * Clears both targets and then checks the given one, so exactly one target is checked
     * afterwards.
     */
    private void initPaintColor(CheckedTextView paintColor) {
        paintPenColor.setChecked(false);
        paintBackgroundColor.setChecked(false);
        paintColor.setChecked(true);
    }
}
