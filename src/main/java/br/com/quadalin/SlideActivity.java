/*
 * Runs the slide pager: a ViewPager whose adapter builds one PageFragment for each position 0 to 3
 * and tells each page its index through posSlide. The closing page's button starts MainActivity
 * and finishes this activity, so Back from the main screen does not return to the slides.
 */
package br.com.quadalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.quadalin.fragments.PageFragment;

/**
 * First-launch slides: three image pages and the closing page, whose button goes on to
 * MainActivity.
 */
public class SlideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With this behaviour only the page on screen is resumed; the neighbours the pager keeps
        // ready are only started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                PageFragment page = new PageFragment();
                page.posSlide = position;
                return page;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
    }

    /** The closing slide's button (android:onClick in slide_page_end). */
    public void openMain(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
