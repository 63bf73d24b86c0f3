/*
 * Shows the cancel-call layout and finishes the hosting activity 1.5 seconds after the view is
 * created, using a Handler on the thread that builds the view.
 */
package cz.telravia.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cz.telravia.app.R;

public class CancelCallFragment extends Fragment {

    public CancelCallFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The delay restarts each time a view is created, e.g. after a configuration change.
        View rootView = inflater.inflate(R.layout.fragment_cancel_call, container, false);
        // close the hosting activity shortly after the cancel screen is shown
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time the 1500 ms delay ends the fragment may be detached, so a missing
                // activity is skipped.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 1500);
        return rootView;
    }
}
