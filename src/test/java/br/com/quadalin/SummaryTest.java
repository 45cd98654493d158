package br.com.quadalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.modelsDAO.ProfessionalGoalDAO;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the CV summary. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    @Before
    public void boot() {
        Host.boot();
    }

    @Test
    public void rowsShowStoredDataOrNoDataAndATapOpensAndClosesThem() {
        InfPersonalDAO personal = new InfPersonalDAO();
        personal.name = "Ana Souza";
        personal.nationality = "Brazilian";
        personal.gender = "None";
        personal.status = "Single";
        personal.age = "30";
        personal.city = "Campinas";
        personal.state = "SP";
        personal.persist();
        ProfessionalGoalDAO goal = new ProfessionalGoalDAO();
        goal.objective = "Lead a team";
        goal.persist();

        ListView list = Host.openMain(RuntimeEnvironment.getApplication()).findViewById(R.id.list_main);
        View personalRow = list.getChildAt(0);
        String text = ((TextView) personalRow.findViewById(R.id.text_pessoais)).getText().toString();
        assertEquals("Ana Souza\nBrazilian, Single, 30 years\nCampinas - SP", text.substring(0, text.indexOf("\nPhone")));
        assertNull(personalRow.findViewById(R.id.image_show));
        assertEquals("Lead a team", ((TextView) list.getChildAt(1).findViewById(R.id.text_default)).getText().toString());
        assertNull(list.getChildAt(2).findViewById(R.id.text_default));
        assertNotNull(list.getChildAt(6).findViewById(R.id.toolbar));

        View toolbar = personalRow.findViewById(R.id.toolbar);
        assertEquals(View.GONE, toolbar.getVisibility());
        list.performItemClick(personalRow, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        list.performItemClick(personalRow, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, toolbar.getVisibility());
    }
}
