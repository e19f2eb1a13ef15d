/*
 * Opens the subscribe form for the stored user id in a JavaScript-enabled WebView, keeping link
 * navigation inside the view. A progress dialog stays up until a page finishes loading; on a load
 * error, the dialog is reused to show the error text with an OK button.
 */
package privotor.app.com.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import privotor.app.com.R;

public class SubscriptionActivity extends AppCompatActivity {
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        setUpWebView(getStoredUserId());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(int userId) {
        // The dialog is shown before the WebView exists, so onPageFinished and onReceivedError
        // always have it to work with.
        progressBar = ProgressDialog.show(this, "Loading data for you please wait!!!", "Loading...");
        WebView webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link into the same view and returning true keeps navigation inside
                // this screen rather than opening a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(SubscriptionActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                progressBar.setTitle("Error");
                progressBar.setMessage(description);
                // The OK handler is empty, but a dialog button still dismisses the dialog.
                progressBar.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                progressBar.show();

            }
        });
        // With no USER_ID stored, the id is 0, giving ".../subscribeform/0".
        String url= "https://tvportal.example/product/login/subscribeform/"+userId;
        webview.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        progressBar.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Toolbar Up behaves exactly like the Back button.
        onBackPressed();
        return true;
    }
    private int getStoredUserId() {
        SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);

        return sharedPref.getInt("USER_ID", 0);
    }
}
