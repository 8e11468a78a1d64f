package video.crop.create;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Opened by Vid_Cropper's Back. Yes closes the app; No (or Back) returns to Vid_Cropper below.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        findViewById(R.id.btn_exit_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishAffinity();
            }
        });
        findViewById(R.id.btn_exit_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
