/*
 * Callbacks a wizard step uses to ask its host to move forward or back.
 */
package ca.telvorio.droid.buddyfree.wizard;

import android.os.Bundle;

/* ==============================================================================
 * Shared Interfaces
 */

public interface WizInteractionListener {
    void OnInteractionNext(int stepcode, Bundle data);
    void OnInteractionPrev(int stepcode);
}
