package privotor.app.com.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Only its type is used, by a VideoPlayerRecyclerAdapter constructor.
 */
public class MainActivity extends AppCompatActivity {
}
