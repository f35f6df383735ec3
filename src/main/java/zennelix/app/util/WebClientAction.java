/*
 * A RuntimeException in onStart makes onFinish receive null.
 */
package zennelix.app.util;

/**
 * WebClient.Get/Post 的回调：onStart 在后台线程执行请求，onFinish 在 UI 线程收到其结果
 */
public interface WebClientAction<T> {
    T onStart(WebClient http);

    void onFinish(T value);
}
