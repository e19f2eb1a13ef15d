/*
 * Screen that collects a new password, its confirmation and a one-time code, checks them locally,
 * then POSTs them with a phone number from the launching intent to a password-change endpoint
 * through the shared Volley queue. onCreate must run first, since it binds the views and reads
 * phNo before any click can use them. onClick runs the checks and calls doResetPasswordCall only
 * when all of them pass. The response listener parses the JSON reply and, on status "200", moves
 * to the login screen through gotoLogin. The progress bar is shown before the request and hidden
 * again on success, on JSON failure and on network error.
 */
package privotor.app.com.ui.login.resetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import privotor.app.com.R;
import privotor.app.com.ui.ApplicationController;
import privotor.app.com.ui.login.LoginActivity;

public class ResetPassword extends AppCompatActivity implements View.OnClickListener {
    private EditText editTextPassword, editTextConfirmPassword, editTextConfirmOtp;
    private AppCompatButton buttonRegister;
    /**
     * Phone number from the "PHONE_NO" intent extra, sent as the "phone" form field; it is null
     * when the extra is absent.
     */
    private String phNo;
    /**
     * Endpoint that receives the form-encoded POST built in doResetPasswordCall.
     */
    String URL = "https://media-app.example/product/nativev1/authnew/passwordchange";
    private ProgressBar loadingProgressBar;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        editTextConfirmPassword = findViewById(R.id.editTextConfirmPassword);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextConfirmOtp = findViewById(R.id.editOtp);
        loadingProgressBar = findViewById(R.id.loading);

        // Read once here, so the value used later in getParams is the one passed when this screen
        // was started.
        phNo = getIntent().getStringExtra("PHONE_NO");

        buttonRegister = findViewById(R.id.buttonRegister);
        requestQueue = ApplicationController.getInstance().getRequestQueue();
        buttonRegister.setOnClickListener(this);
    }

    /**
     * The checks run in order, and only the first failing one shows a toast. For example, with
     * both the password and the OTP empty, only "Please enter Password" appears. The match uses
     * case-sensitive String.equals, so "abc" and "abc " differ.
     */
    @Override
    public void onClick(View view) {
        String password = editTextPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();
        String otp = editTextConfirmOtp.getText().toString();

        if (password.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter Password", Toast.LENGTH_LONG).show();
        } else if (confirmPassword.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter Confirm Password", Toast.LENGTH_LONG).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(getApplicationContext(), "Password and confirm password does not match", Toast.LENGTH_LONG).show();
        } else if (otp.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please enter OTP you received", Toast.LENGTH_LONG).show();
        } else {
            doResetPasswordCall(password, confirmPassword, otp);
        }
    }

    /**
     * Sends the request asynchronously and returns at once; all later UI changes happen in the two
     * listeners below.
     */
    private void doResetPasswordCall(String password, String confirmPassword, String otp) {
        loadingProgressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, URL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Throws when the body has no "data" object, so such a reply goes to the
                        // catch block, which toasts the error.
                        obj.getJSONObject("data");

                        Log.e("user", "" + obj);
                        // Both "message" and "status_code" are required, so a reply missing either
                        // one also falls into the catch block.
                        String message = obj.getString("message");
                        // The status is compared as text. A code other than "200" or "203" shows
                        // nothing, and only the progress bar is hidden.
                        if (obj.getString("status_code").equals("200")) {
                            Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                            // The toast uses the application context, so it stays visible after
                            // gotoLogin finishes this activity.
                            gotoLogin();
                        } else if (obj.getString("status_code").equals("203")) {
                            Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                        }
                        loadingProgressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), " " + e.getMessage(), Toast.LENGTH_LONG).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), " " + error.toString(), Toast.LENGTH_LONG).show();
                Log.e("onErrorResponse", "" + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phNo);
                params.put("password", password);
                params.put("confirm_password", password);
                params.put("otp", otp);
                return params;
            }
        };
        // Volley delivers callbacks on the main thread by default, which is why the listeners can
        // touch views directly.
        ApplicationController.getInstance().addToRequestQueue(request);
    }

    /**
     * finish() removes this screen from the back stack, so pressing back from login does not
     * return here.
     */
    private void gotoLogin() {
        Intent i = new Intent(ResetPassword.this, LoginActivity.class);
        startActivity(i);
        finish();
    }

}
