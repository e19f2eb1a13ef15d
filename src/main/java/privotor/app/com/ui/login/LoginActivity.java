/*
 * Reads phone and password from the login screen and sends one form POST per tap through the
 * shared Volley queue. The login button posts phone and password; on status "200" it saves the
 * session to the "privotor" preferences, opens NavigationActivity and finishes. The
 * forgot-password button posts only the phone and opens ResetPassword with it as PHONE_NO. Both
 * buttons go through onClick, which checks the phone first.
 */
package privotor.app.com.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import privotor.app.com.R;
import privotor.app.com.ui.ApplicationController;
import privotor.app.com.ui.NavigationActivity;
import privotor.app.com.ui.login.resetpassword.ResetPassword;

/**
 * Logs in with phone and password and stores the session in the "privotor" preferences, or asks
 * for an OTP to reset a forgotten password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Base of both endpoints; post appends "login" or "forgotpassword".
     */
    private static final String URL = "https://media-app.example/product/nativev1/authnew/";
    private EditText editTextPhone, editTextPassword;
    private ProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editTextPhone = findViewById(R.id.phone);
        editTextPassword = findViewById(R.id.password);
        loadingProgressBar = findViewById(R.id.loading);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forgotPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String phone = editTextPhone.getText().toString();
        String password = editTextPassword.getText().toString();
        // Built before the branch: both requests carry the phone, and only login adds the password
        // below.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);

        // Checked before the button id, so either button with an empty phone only toasts and
        // queues nothing.
        if (phone.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter Phone number", Toast.LENGTH_LONG).show();
        } else if (view.getId() == R.id.forgotPassword) {
            post("forgotpassword", params, data -> {
                Intent i = new Intent(this, ResetPassword.class);
                i.putExtra("PHONE_NO", phone);
                startActivity(i);
            });
        } else if (password.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter Password", Toast.LENGTH_LONG).show();
        } else {
            params.put("password", password);
            post("login", params, data -> {
                SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);
                // getString and getInt throw JSONException on a missing key before apply runs;
                // post catches it, so a partial reply saves nothing and the screen stays open.
                sharedPref.edit().putString("TOKEN", data.getString("token")).putInt("USER_ID", data.getInt("user_id"))
                        .putString("USER_NAME", data.getString("user_name")).putInt("SUBSCRIPTION_ID", data.getInt("subscription_id")).apply();
                startActivity(new Intent(this, NavigationActivity.class));
                // Finishing takes login off the back stack, so Back from the main screen does not
                // return here.
                finish();
            });
        }
    }

    /**
     * Lets success callbacks throw JSONException so post catches parse errors from both handlers
     * in one place.
     */
    private interface OnSuccess {
        void onSuccess(JSONObject data) throws JSONException;
    }

    /**
     * Status "200" hands the data object on; any other status toasts the server's message.
     */
    private void post(String path, Map<String, String> params, OnSuccess onSuccess) {
        // Shown before queueing and hidden first thing in both the response and the error
        // listener.
        loadingProgressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, URL + path, response -> {
            loadingProgressBar.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(response);
                // A missing status_code, message or data key throws and is only printed, so the
                // user sees no toast.
                if (obj.getString("status_code").equals("200")) {
                    onSuccess.onSuccess(obj.getJSONObject("data"));
                } else {
                    Toast.makeText(getApplicationContext(), "" + obj.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), " " + error.toString(), Toast.LENGTH_LONG).show();
        }) {
            // Volley sends this map as the form body of the POST.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(request);
    }
}
