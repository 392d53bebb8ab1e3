/*
 * Start screen: it shows the home layout, and its button handler opens the search screen. The
 * constants interface it implements declares no members.
 */
package org.rentalor.allvideodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity implements ICloudMusicPlayerConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    public void btnOpenActivity(View view) {
        startActivity(new Intent(this, SearchVideoActivity.class));
    }
}
