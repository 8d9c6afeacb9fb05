/*
 * Sends form-encoded POST requests to the buddy server and returns the parsed JSON reply to a
 * listener. Each static action creates a new client, since an AsyncTask runs only once. It fills a
 * map of fields, reads the buddy id "buid" from default shared preferences, and calls execute with
 * three strings: the endpoint, the header value or null, and the encoded body. doInBackground does
 * the network work off the main thread, and onPostExecute passes the JSONObject, or null on any
 * failure, to the listener on the main thread.
 */
package ca.telvorio.droid.buddyfree.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BuddyServerClient This is our out-bound client to the BUDDY server
 */

public class BuddyServerClient extends AsyncTask<String, Void, JSONObject> {

    private static final String TAG = "BUDDYSERVERCLIENT";

    /**
     * May be null, in which case responses are dropped.
     */
    private BuddyServerResponseListener mListener;

    /**
     * Register with server
     * @param listener
     */
    public static void actionRegister(@Nullable BuddyServerResponseListener listener) {
        BuddyServerClient mTask = new BuddyServerClient(listener);
        // getToken returns null until Firebase has issued a token; the body then carries an empty
        // token value.
        String myToken = FirebaseInstanceId.getInstance().getToken();
        HashMap<String,String> data = new HashMap<>();
        data.put("token", myToken);
        Log.d(TAG, "sending registration");
        Log.d(TAG, "sending registration (data) " + data.keySet());
        // A null buddy id means no X-BuddyId header is sent with this request.
        mTask.execute("registration", null, getPostDataString(data));
    }


    /**
     * Send server action - Finish Activity
     * @param appcontext
     * @param listener
     */
    public static void actionFinishActivity(Context appcontext, @Nullable BuddyServerResponseListener listener) {
        BuddyServerClient mTask = new BuddyServerClient(listener);
        HashMap<String, String> data = new HashMap<>();
        // The body is exactly "dummy=dummy"; the only user data sent is the buid header.
        data.put("dummy", "dummy");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appcontext);
        String buid = sharedPref.getString("buid", "");
        mTask.execute("activitydone", buid, getPostDataString(data));
    }


    /**
     * Send server query for an activity key
     * @param appcontext
     * @param auid
     * @param listener
     */
    public static void actionQueryActivity(Context appcontext, String auid, @Nullable BuddyServerResponseListener listener) {
        BuddyServerClient mTask = new BuddyServerClient(listener);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appcontext);
        // A missing buid defaults to "x" here but to "" in some other actions. Either default is
        // still sent as the header, because only null skips it.
        String buid = sharedPref.getString("buid", "x");

        HashMap<String, String> data = new HashMap<>();
        data.put("auid", auid);
        mTask.execute("queryactivity", buid, getPostDataString(data));

    }

    /**
     * Actually send a GPS update to the server
     */
    public static void actionSendGPS(Context appcontext, double lat, double lon, BuddyServerResponseListener listener) {
        BuddyServerClient mTask = new BuddyServerClient(listener);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appcontext);
        String buid = sharedPref.getString("buid", "x");
        String auid = sharedPref.getString("current_auid", "x");

        HashMap<String, String> data = new HashMap<>();

        // Double.toString gives "45.42" for 45.42, but scientific form such as "1.0E-4" for
        // magnitudes below 0.001.
        data.put("latvalue", Double.toString(lat));
        data.put("lonvalue", Double.toString(lon));
        data.put("auid", auid);

        mTask.execute("locupdate", buid, getPostDataString(data));
    }


    /**
     * Send confirmation request
     */
    public static void actionConfirm(Context appcontext, @Nullable BuddyServerResponseListener listener) {
        BuddyServerClient mTask = new BuddyServerClient(listener);
        HashMap<String,String> data = new HashMap<>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appcontext);
        String buid = sharedPref.getString("buid", "");
        // Without READ_PHONE_STATE nothing is stored or sent, and the listener is never called.
        if (ContextCompat.checkSelfPermission(appcontext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tMgr = (TelephonyManager) appcontext.getSystemService(Context.TELEPHONY_SERVICE);
            String pnumber = tMgr.getLine1Number();
            // getLine1Number is null on a phone that does not know its own number.
            String phone = pnumber == null ? null : PhoneMatcher.getInstance().sanitizeNumber(pnumber); // canonical
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appcontext).edit();
            // commit writes synchronously before the request starts. A null phone, from a number
            // the pattern rejects, removes the stored value.
            editor.putString("phone", phone);
            editor.commit();
            data.put("phone", phone);
            mTask.execute("regconfirm", buid, getPostDataString(data));

        }

    }


    /**
     * Send server an action to make a new activity
     * @param appcontext
     * @param username
     * @param time_due
     * @param description
     * @param buddy1
     * @param buddy2
     * @param buddy3
     * @param listener
     */
    public static void actionActivity(Context appcontext, String username,
                                      String time_due, String description,
                                      String buddy1, String buddy2, String buddy3,
                                      @Nullable BuddyServerResponseListener listener) {
        BuddyServerClient mTask = new BuddyServerClient(listener);
        HashMap<String,String> data = new HashMap<>();
        data.put("time_due", time_due);
        data.put("uname", username);
        data.put("description", description);
        data.put("buddy1", buddy1);
        data.put("buddy2", buddy2);
        data.put("buddy3", buddy3);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appcontext);
        String buid = sharedPref.getString("buid", "");

        // Null buddies or a null description are sent as empty values by getPostDataString.
        mTask.execute("activity", buid, getPostDataString(data));

    }

    /**
     * Constructors
     * @param listener
     */

    public BuddyServerClient(BuddyServerResponseListener listener) {
        // Stores the listener that onPostExecute will call; null is allowed.
        this.mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        try {
            URL connect = new URL(BConfig.SERVER + strings[0]);
            // BConfig.SERVER must be an https URL: any other scheme makes this cast throw
            // ClassCastException, which is not caught below.
            HttpsURLConnection conn = (HttpsURLConnection) connect.openConnection();
            conn.setRequestMethod("POST");
            if (strings[1] != null) {
                conn.setRequestProperty("X-BuddyId", strings[1]);
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // getOutputStream opens the connection, so the later connect() has no effect. The body
            // must be fully written and closed before getInputStream sends the request and reads
            // the reply.
            OutputStream ostream = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter owriter = new BufferedWriter(new OutputStreamWriter(
                    ostream, "UTF-8"
            ));
            Log.d(TAG, "Writing data for " + strings[0]);
            owriter.write(strings[2]);
            owriter.flush();
            owriter.close();

            ostream.close();

            conn.connect();

            // An HTTP error status makes getInputStream throw IOException, which ends in a null
            // result.
            InputStream ins = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            StringBuilder sbuild = new StringBuilder();
            String instr;
            // readLine drops line breaks, so the lines are joined directly; JSON stays parseable
            // because it needs no whitespace between tokens.
            while ((instr = reader.readLine()) != null) {
                sbuild.append(instr);
            }
            ins.close();

            try {
                return new JSONObject(sbuild.toString());
            } catch (JSONException e) {
                Log.d(TAG, "JSON Exception");
                e.printStackTrace();
                conn.getResponseCode();

            }



        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after a JSON, URL or IO failure; the listener then receives null.
        return null;

    }



    @Override
    protected void onPostExecute(JSONObject object) {
        if (mListener != null) {
            mListener.onBuddyServerResponse(object);
        }
    }

    /**
     * URL Encode Data - utility
     * @param params
     * @return
     */
    private static String getPostDataString(HashMap<String, String> params) {
        // Encodes each key and value with URLEncoder and joins the pairs with "&", so {auid="a b"}
        // gives "auid=a+b". HashMap iteration order is unspecified, so the field order in the body
        // can vary.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                // A null value, such as a missing token or number, is sent empty.
                result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return result.toString();
    }


    /**
     * Response Listener
     */
    public interface BuddyServerResponseListener {
        /**
         * Called on the main thread with the parsed reply, or with null when the request or the
         * parse failed.
         */
        void onBuddyServerResponse(JSONObject response);
    }
}
