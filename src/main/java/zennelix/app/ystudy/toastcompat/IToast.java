/*
 * A single show() method, so callers can hold ToastCompat without depending on the platform Toast
 * type.
 */
package zennelix.app.ystudy.toastcompat;

public interface IToast {
    void show();
}
