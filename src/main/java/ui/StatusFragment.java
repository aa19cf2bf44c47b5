package ui;

import androidx.fragment.app.Fragment;

/**
 * The screen shown once detection is over: processing, then success or failure. A host may give
 * its own subclass (with a public no-argument constructor); its activity is its
 * {@link ResultScreenListener}.
 */
public abstract class StatusFragment extends Fragment {
    public abstract void showProcessing();

    public abstract void showSuccess();

    /**
     * @param messages string resources: the title, then the lines under it
     */
    public abstract void showFailure(int[] messages);

    /**
     * Stops telling the activity anything.
     */
    public abstract void release();
}
