package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's screens: a subclass either builds its view in onCreateView or supplies it
 * through {@link #attachView}.
 */
public abstract class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return attachView(container);
    }

    /**
     * @param container the container the screen goes in
     * @return the screen's view, or null for none
     */
    protected abstract View attachView(View container);
}
