/*
 * Base class for the app's fragments. Each subclass sets a numeric code that it reports back with
 * its replies. The host activity must implement FragmentResponseListener and is held in mListener
 * from attach to detach. Every fragment slides horizontally when it is added or removed.
 */
package ca.telvorio.droid.buddyfree;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

import ca.telvorio.droid.buddyfree.util.FragmentResponseListener;

/**
 * Master class for project fragments.
 * **/
public abstract class MasterFragment extends Fragment {
    protected int myFragmentCode;
    /**
     * Nothing in this class sets it to true, so by default fragments slide in from the right edge.
     */
    protected boolean altSide = false; // alt display second side.
    protected FragmentResponseListener mListener;

    /**
     * Subclasses store one of these in myFragmentCode and pass it as the first argument of
     * onFragmentResponse, so the host can tell which fragment answered.
     */
    public final static int FRAGCODE_STATUS = 2; //fragment code
    public final static int FRAGCODE_ACTIVITYRUN = 3; //fragment code
    public final static int FRAGCODE_BUDDIES = 8; //fragment code
    public final static int FRAGCODE_ACTIVITIES = 16; //fragment code
    public final static int FRAGCODE_CONFIG = 80;
    public final static int FRAGCODE_NEWONGO = 17;
    public final static int FRAGCODE_NEWALERT = 32;


    public int getFragmentCode() { return myFragmentCode; }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so later mListener calls can count on a listener host.
        if(context instanceof  FragmentResponseListener){
            mListener = (FragmentResponseListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentResponseListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer points to the activity.
        mListener = null;
    }

    public void updateDisplay(Context context){
        // Only fragments with data display may override
        // and implement any action required.
    }

    /** Animation of Fragment entry and exit: slides horizontally across the display width. */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float startX, endX;
        // On a 1080-pixel-wide display, an entering fragment moves translationX from 1080 to 0,
        // sliding in from the right. An exiting one moves from 0 to 1080. altSide negates these
        // values so the motion uses the left side.
        if(!altSide) {
            startX = (enter) ? size.x : 0;
            endX = (enter) ? 0 : size.x;
        } else {
            startX = (enter) ? -size.x : 0;
            endX = (enter) ? 0 : -size.x;
        }

        // Animates the fragment's own translationX property over 200 ms.
        Animator a = ObjectAnimator.ofFloat(this, "translationX", startX, endX);
        a.setDuration(200);
        return a;
    }
}
