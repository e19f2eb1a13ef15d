package privotor.app.com.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import privotor.app.com.R;

/**
 * Shows one text: how to reach the service.
 */
public class ContactUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
    }
}
