/*
 * Shows a list of YoudianGetBean items taken from YoudianGetBean.getYouDianBeans(). onCreateView
 * inflates the layout into baseView, then init finds the list view in it and binds a
 * YoudianGetAdapter with no listener.
 */
package zennelix.app.ystudy.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

public class YoudianGetFragment extends FragmentBase {
    private ListView listView;
    private YoudianGetAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_youdian_get, null);

        // init looks up the list inside baseView, so it must run after the inflate.
        init();

        return baseView;
    }

    private void init() {
        listView = (ListView) baseView.findViewById(R.id.uyoudian_get_list);
        adapter = new YoudianGetAdapter(getActivity(), YoudianGetBean.getYouDianBeans(), null);
        listView.setAdapter(adapter);
    }
}
