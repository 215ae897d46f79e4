/*
 * Performs HTTP calls against a base URL whose query parameter names the action. Each call first
 * checks connectivity, then sends a POST with a form-encoded body or a plain GET. It reads the
 * whole response as text and uses Gson to turn it into a new instance of the class of the object
 * passed in. Results are reported through the public isError and isNetError flags, which are reset
 * at the start of every call. Callers should read them right after the call and before another
 * call on the same instance. The passcode methods build a parameter map and post it through the
 * shared POST path.
 */
package pic.reminder.android.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebMethod {
    /**
     * isError is set for no network or for any exception, while isNetError is set only when there
     * is no network.
     */
    public boolean isError = false;
    public boolean isNetError = false;

    Context mContext;
    /**
     * The URL ends in "api=" so an action name can be appended, for example "signup".
     */
    String mStringWSMainURL = "http://api.example/picreminder/index.php?api=";

    Gson mGson;
    String TAG = "WEB METHOD";

    public WebMethod(Context context) {
        mContext = context;
        mGson = new Gson();
    }

    /**
     * Used to check internet connection
     */
    public boolean check_Internet() {

        boolean hasConnection = false;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo(); // get the network info

        // A network that is still connecting also counts as available.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            hasConnection = true;
            return hasConnection;
        } else {
            hasConnection = false;
            return hasConnection;
        }
    }

    /**
     * Used to call web service
     */
    public Object callWebService(String params, String EncodedData, Object obj) {
        isError = false;
        isNetError = false;

        if (!check_Internet()) {
            isError = true;
            isNetError = true;
            // When offline, the caller's own object is returned untouched rather than a new
            // instance.
            return obj;
        }

        // send data
        URL url;
        HttpURLConnection conn = null;
        Object result = null;
        try {
            // The passed object's class needs an accessible no-argument constructor. Otherwise the
            // exception sets isError and null is returned.
            result = obj.getClass().newInstance();

            // Defined URL where to send data
            url = new URL(params);

            // Send POST data request
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            Log.e("Web : I/O ", "request body length: " + EncodedData.length());
            // An empty body skips opening the output stream, but the method stays POST.
            if (EncodedData.length() > 0) {
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(EncodedData);
                wr.flush();
                wr.close();
            }

            // Get the server response
            String line = null;
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line + "\n");
            }
            reader.close();
            line = sb.toString();
            String response = sb.toString();
            System.out.print("RESPONSE==" + response);
            // If parsing throws, result is still the blank instance made above, so callers get an
            // empty object with isError set rather than null.
            result = (mGson.fromJson(line, result.getClass()));

        } catch (Exception e) {
            isError = true;
            e.printStackTrace();
        } finally {
            // Running in finally releases the connection on both success and failure.
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * Writes data to option + ".txt" in a folder on external storage. FileWriter without append
     * replaces any earlier content, and failures are only printed.
     */
    public void writeLogToFile(String data, String option) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File path = new File(sd, "Lumina");
            // mkdirs also creates any missing parent folders.
            if (!path.exists()) {
                path.mkdirs();
            }
            String logFile = option + ".txt";
            BufferedWriter bw = new BufferedWriter(new FileWriter(path.getAbsolutePath() + "/" + logFile));
            try {
                bw.write(data);
                bw.flush();
            } finally {
                bw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used to call web service
     */
    public Object callGetWebService(String params, Object obj) {
        isError = false;
        isNetError = false;

        // Same offline handling as the POST path: flags set and the input object returned.
        if (!check_Internet()) {
            isError = true;
            isNetError = true;
            return obj;
        }

        URL url;
        HttpURLConnection conn = null;
        Object result = null;
        try {
            result = obj.getClass().newInstance();

            // Defined URL where to send data
            url = new URL(params);

            // Send GET request
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");


            // Get the server response
            String line = null;
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line + "\n");
            }
            reader.close();

            line = sb.toString();
            String response = sb.toString();
            System.out.print("RESPONSE==" + response);
            // Same Gson step as the POST path: on any failure after the instance is made, the
            // blank instance is returned.
            result = (mGson.fromJson(line, result.getClass()));

        } catch (Exception e) {
            isError = true;
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return result;
    }

    /**
     * Builds "key=value" pairs joined by "&", for example {"email": "a b@x"} becomes
     * "email=a+b%40x". Only values are UTF-8 URL-encoded, not keys. The order follows HashMap
     * iteration, not insertion.
     */
    private String getEncodedData(Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        for (String key : data.keySet()) {
            String value = null;

            try {
                value = URLEncoder.encode(data.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The separator goes before every pair except the first, so there is no leading or
            // trailing "&".
            if (sb.length() > 0) {
                sb.append("&");

            }
            sb.append(key + "=" + value);

        }
        return sb.toString();
    }

    public Object callSetPasscode(String email, String psw, Object classObject) {

        String mStringURL = mStringWSMainURL + "signup";
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a null argument into the text "null" instead of a null map value.
        params.put("email", String.valueOf(email));
        params.put("password", String.valueOf(psw));
        return callWebService(mStringURL, getEncodedData(params), classObject);
    }

    public Object callForgotPasscode(String email, Object classObject) {

        // The "forgotpassword" action sends only the email field.
        String mStringURL = mStringWSMainURL + "forgotpassword";
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        return callWebService(mStringURL, getEncodedData(params), classObject);
    }

    public Object callUpdatePasscode(String email, String password, Object classObject) {

        // The "changepassword" action sends email and password through the same POST path.
        String mStringURL = mStringWSMainURL + "changepassword";
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        return callWebService(mStringURL, getEncodedData(params), classObject);
    }

}
