/*
 * Shows a guide screen and, when its OK button is pressed, records in the "IsFirst" preferences
 * that the guide was seen and then opens Main. onCreate copies three landing-page extras (URL, app
 * type, title) into fields, lets the layout draw edge to edge, and pads the root view by the
 * system bar and cutout insets. The button handler writes the flag and starts Main, passing the
 * landing extras on only when the app type extra was present. It then finishes this screen. Splash
 * reads the same flag to decide whether to route here.
 */
package com.lorbelix.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lorbelix.cn.Main;
import com.lorbelix.cn.R;

public class PermitGuide extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permit_guide);

        // Each extra may be null and is stored as received; later only appType's nullness decides
        // whether anything is forwarded.
        landingUrl = getIntent().getStringExtra("landingpage_url");
        appType = getIntent().getStringExtra("landingpage_type_app");
        landingTitle = getIntent().getStringExtra("landingpage_title");

        final View contentView = findViewById(R.id.permit_guide_view);
        Button okBtn = findViewById(R.id.guide_ok);

        // From API 30 the window stops fitting system windows, so content can lie under the bars;
        // the listener below adds that space back as padding.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            // For API level 30+ (Android 11, R) and above
            getWindow().setDecorFitsSystemWindows(false);
        }
        // Apply window insets (system bars, display cutouts, etc.)
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Get insets for system bars and display cutouts (e.g., notch)
                Insets bars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                );

                // Adjust the root view's padding to prevent overlap with system UI
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);

                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Storing isFirst=true makes Splash.CheckAppFirstExecute return false on later
                // launches, so this guide is skipped. commit() writes synchronously, so the flag
                // is saved before Main starts.
                SharedPreferences preferences = getSharedPreferences("IsFirst", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirst", true);
                editor.commit();

                Intent intent = new Intent(PermitGuide.this,Main.class);
                // The extras are re-keyed to Main's names. If appType is null, Main gets none of
                // them, even when a URL arrived.
                if( appType != null ){
                    intent.putExtra("url", landingUrl);
                    intent.putExtra("pushYn", "Y");
                    intent.putExtra("title", landingTitle);
                }
                // If a Main already exists in the task, CLEAR_TOP removes the activities above it,
                // and SINGLE_TOP hands it this intent instead of creating a new one.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                );
                startActivity(intent);
                finish();
            }
        });

    }

    private String appType;

    private String landingUrl;

    private String landingTitle;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
