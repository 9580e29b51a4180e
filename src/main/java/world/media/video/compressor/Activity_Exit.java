/*
 * Shows a leave-or-stay screen whose two buttons share one click handler: the yes button closes
 * every activity of this task's affinity, while any other click starts Home_Activity again and
 * finishes this screen.
 */
package world.media.video.compressor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Asks whether to leave: leaving closes the app, staying opens Home_Activity again.
 */
public class Activity_Exit extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.exit_yes).setOnClickListener(this);
        findViewById(R.id.exit_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_yes) {
            finishAffinity();
        } else {
            startActivity(new Intent(getApplicationContext(), Home_Activity.class));
            // Finishing after the start keeps this screen off the back stack behind the new Home.
            finish();
        }
    }
}
