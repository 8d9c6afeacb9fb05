/*
 * Base class for wizard steps: on attach it requires the host context to implement
 * WizInteractionListener and keeps it in mListener for subclasses to report Next and Prev, then
 * clears it on detach.
 */
package ca.telvorio.droid.buddyfree.wizard;

import android.app.Fragment;
import android.content.Context;

public class Wizfrag extends Fragment {

    protected WizInteractionListener mListener;

    public Wizfrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WizInteractionListener) {
            mListener = (WizInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                                       + " must implement WizInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
