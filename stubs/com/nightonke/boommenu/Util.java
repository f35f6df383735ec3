// Stand-in for the BoomMenu library's Util (com.nightonke:boommenu, not served by any registry).
package com.nightonke.boommenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;

public class Util {

    private static final Util instance = new Util();

    public static Util getInstance() {
        return instance;
    }

    public float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // Gives the view a circle of the given diameter as background, in pressedColor while pressed.
    public void setCircleButtonStateListDrawable(View view, int diameter, int pressedColor, int normalColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, circle(diameter, pressedColor));
        states.addState(new int[]{}, circle(diameter, normalColor));
        view.setBackground(states);
    }

    private GradientDrawable circle(int size, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        drawable.setColor(color);
        return drawable;
    }
}
