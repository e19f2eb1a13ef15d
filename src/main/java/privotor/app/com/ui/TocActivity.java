/*
 * Shows the terms page in a JavaScript-enabled WebView that keeps link navigation inside itself. A
 * progress dialog is shown at start and dismissed when a page finishes loading; on a load error,
 * the same dialog is shown again with the error message and an OK button.
 */
package privotor.app.com.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import privotor.app.com.R;

public class TocActivity extends AppCompatActivity {
    private ProgressDialog progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);
        setUpWebView();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        // The dialog is created before the WebView callbacks are set, so they can always reach it.
        progressBar = ProgressDialog.show(this, "Loading data for you please wait!!!", "Loading...");
        WebView webview = findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link into the same view and returning true keeps navigation inside
                // this screen.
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
                Toast.makeText(TocActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                progressBar.setTitle("Error");
                progressBar.setMessage(description);
                // The OK handler is empty; pressing the button only dismisses the dialog.
                progressBar.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                progressBar.show();

            }
        });
        webview.loadUrl("https://tvportal.example/product/login/terms");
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
}
