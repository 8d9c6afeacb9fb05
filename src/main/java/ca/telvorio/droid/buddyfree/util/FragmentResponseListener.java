/*
 * Callback that carries a request code, a result code and a Bundle to its implementer.
 */
package ca.telvorio.droid.buddyfree.util;

import android.os.Bundle;

public interface FragmentResponseListener {
    void onFragmentResponse(int requestCode, int resultCode, Bundle data);
}
