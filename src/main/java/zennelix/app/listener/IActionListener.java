/*
 * Generic in the item type, so one listener type serves any kind of item.
 */
package zennelix.app.listener;

import android.view.View;

/**
 * 通用动作回调：触发的视图、操作对象、附加参数
 */
public interface IActionListener<T> {
    void doAction(View v, T t, Object o);
}
