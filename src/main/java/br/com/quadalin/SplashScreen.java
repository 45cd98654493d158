/*
 * Shows the logo and the app name in immersive full screen, with a gradient fill on the name and
 * the same animation on both views. After three seconds it opens SlideActivity when no earlier
 * launch is recorded, and MainActivity otherwise. The record is a boolean in private shared
 * preferences, and wasRun sets it the first time it reads it.
 */
package br.com.quadalin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {
    ImageView app_logo;
    TextView app_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hides the status and navigation bar
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_splash_screen);
        app_logo = (ImageView) findViewById(R.id.logo);
        app_name = (TextView) findViewById(R.id.app_name);

        // Gradient shader across the app name text
        float textShaderWidth = app_name.getPaint().measureText(getResources().getString(R.string.app_name));
        float textShaderHeight = app_name.getTextSize();
        Shader textShader = new LinearGradient(0, 0, textShaderWidth, textShaderHeight,
                new int[]{
                        getResources().getColor(R.color.primary),
                        getResources().getColor(R.color.secondary),
                }, new float[]{0, 1}, Shader.TileMode.CLAMP);

        app_name.getPaint().setShader(textShader);

        //set animation
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.app_name_anim);
        // Each view gets its own Animation instance loaded from the same resource, so the two
        // animations keep separate state.
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.app_name_anim);
        app_logo.startAnimation(animation);
        app_name.startAnimation(animation2);

        // The Handler posts to the looper of the thread creating it, here the main thread, so the
        // activity switch runs on the UI thread after 3000 ms. finish removes the splash from the
        // back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!wasRun()) {
                    Intent i = new Intent(SplashScreen.this, SlideActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    Intent i = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, 3000);

    }

    /**
     * Reading also writes. The first call returns false and stores hasRun = true with a
     * synchronous commit, so every later call returns true. Any other call to this method would
     * use up the first-launch state.
     */
    public boolean wasRun() {
        SharedPreferences hasRunBefore = getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE);
        Boolean hasRun = hasRunBefore.getBoolean("hasRun", false);
        if (!hasRun) {
            SharedPreferences.Editor editor = getSharedPreferences("hasRunBefore", Context.MODE_PRIVATE).edit();
            editor.putBoolean("hasRun", true);
            editor.commit();
            return false;
        } else {
            return true;
        }
    }
}
