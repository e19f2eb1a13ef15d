/*
 * Displays the about-us layout and nothing else: onCreate calls the superclass first, as the
 * activity lifecycle requires, then inflates it.
 */
package privotor.app.com.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import privotor.app.com.R;

/**
 * Shows one text: what the service is.
 */
public class AboutUsctivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
