package br.com.quadalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Jobs 16-18: invite friends, About, ads and the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void openMain() {
        Host.boot();
        main = Host.openMain(RuntimeEnvironment.getApplication());
    }

    @Test
    public void inviteWithoutATokenStartsTheFacebookLogIn() {
        Host.drawer(main, R.id.indicate_to_friends);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aboutShowsItsScreen() {
        Host.drawer(main, R.id.about);
        TextView about = main.findViewById(R.id.about_text);
        assertEquals(main.getString(R.string.about_text), about.getText().toString());
        assertEquals(main.getString(R.string.about), main.getTitle().toString());
    }

    @Test
    public void theInterstitialAndTheBannerAreAskedFor() {
        List<String> ads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            ads.add(item.msg);
        }
        assertTrue(ads.toString(), ads.contains("Error3"));
        assertTrue(ads.toString(), ads.contains("Banner failed to load: 3"));
    }

    @Test
    public void theBannerHidesWhileTheKeyboardShows() {
        List<Intent> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("KeyboardWillShow");
        filter.addAction("KeyboardWillHide");
        LocalBroadcastManager.getInstance(main).registerReceiver(receiver, filter);
        View content = main.findViewById(android.R.id.content);
        View banner = main.findViewById(R.id.adView);

        // The keyboard takes the window's lower part: the content is resized to 100 px.
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.height = 100;
        content.setLayoutParams(params);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = heard.get(heard.size() - 1);
        assertEquals("KeyboardWillShow", shown.getAction());
        assertEquals(content.getRootView().getHeight() - 200, shown.getIntExtra("KeyboardHeight", 0));
        assertEquals(View.GONE, banner.getVisibility());

        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        content.setLayoutParams(params);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KeyboardWillHide", heard.get(heard.size() - 1).getAction());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
