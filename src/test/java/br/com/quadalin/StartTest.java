package br.com.quadalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import androidx.viewpager.widget.ViewPager;

import br.com.quadalin.fragments.CvDetailFragment;
import br.com.quadalin.modelsDAO.InfPersonalDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-3: splash, first-launch slides, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void boot() {
        Host.boot();
    }

    @Test
    public void firstLaunchShowsSlidesThenMainAndLaterLaunchesGoStraightToMain() {
        Activity slides = Host.launch();
        assertTrue(slides instanceof SlideActivity);
        ViewPager pager = slides.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        slides.findViewById(R.id.start).performClick();
        assertTrue(slides.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(slides).getNextStartedActivity().getComponent().getClassName());

        assertTrue(Host.launch() instanceof MainActivity);
    }

    @Test
    public void slidesShowTheScreenImages() {
        ViewPager pager = Host.launch().findViewById(R.id.pager);
        ImageView image = pager.getChildAt(0).findViewById(R.id.imageView1);
        assertEquals(R.drawable.screen_1, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mainScreenShowsTheStoredNameInTheDrawerAndTheSummary() {
        InfPersonalDAO personal = new InfPersonalDAO();
        personal.name = "Ana Souza";
        personal.email = "ana@example.com";
        personal.persist();

        MainActivity main = Host.openMain(RuntimeEnvironment.getApplication());
        assertEquals("Ana Souza", ((TextView) main.findViewById(R.id.text_header)).getText().toString());
        assertEquals("ana@example.com", ((TextView) main.findViewById(R.id.text_header_email)).getText().toString());
        assertEquals(R.drawable.ic_user,
                shadowOf(((ImageView) main.findViewById(R.id.image_header)).getDrawable()).getCreatedFromResId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CvDetailFragment);
        assertEquals(7, ((ListView) main.findViewById(R.id.list_main)).getAdapter().getCount());
    }
}
