/*
 * Drives the section editors through the main screen's insert item. A spinner picks which editor
 * fragment fills content_selector, toolbar items titled Salvar and Mais save and add rows, and
 * results are read back through the DAOs and toasts. Each test opens the app as a later launch,
 * but hasCompleteBefore stays false unless it is set, so a successful save moves on to the next
 * section. Once the references are saved that flag turns true and saves stay on their section. The
 * list sections share one scenario, run with each section's remove control and its expected next
 * editor.
 */
package br.com.quadalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.quadalin.fragments.AcademicFormationFragment;
import br.com.quadalin.fragments.AdditionalInformationFragment;
import br.com.quadalin.fragments.ExperienceFragment;
import br.com.quadalin.fragments.PersonalInformationFragment;
import br.com.quadalin.fragments.ProfessionalGoalFragment;
import br.com.quadalin.fragments.QualificationFragment;
import br.com.quadalin.fragments.ReferenceFragment;
import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.modelsDAO.ProfessionalGoalDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-12: the section spinner and the seven editors. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    private MainActivity main;

    @Before
    public void openEditors() {
        Host.boot();
        main = Host.openMain(RuntimeEnvironment.getApplication());
        // The insert item puts the spinner and its first editor, personal information, on screen.
        Host.drawer(main, R.id.insert);
    }

    private Fragment editor() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_selector);
    }

    private Fragment select(int position) {
        ((Spinner) main.findViewById(R.id.spinner1)).setSelection(position);
        // The PhoneSpinner shadow tells the listener only on the next layout, so the looper must
        // run before the new editor is read.
        shadowOf(Looper.getMainLooper()).idle();
        return editor();
    }

    private void type(int id, String text) {
        ((EditText) editor().getView().findViewById(id)).setText(text);
    }

    private void check(int id) {
        ((RadioButton) editor().getView().findViewById(id)).setChecked(true);
    }

    /**
     * A personal row holding just a name is enough to pass the fill_personal check of the other
     * sections.
     */
    private static void storePersonal() {
        InfPersonalDAO personal = new InfPersonalDAO();
        personal.name = "Ana Souza";
        personal.persist();
    }

    @Test
    public void spinnerSwapsInEachEditor() {
        Class<?>[] editors = {PersonalInformationFragment.class, ProfessionalGoalFragment.class,
                AcademicFormationFragment.class, QualificationFragment.class, ExperienceFragment.class,
                AdditionalInformationFragment.class, ReferenceFragment.class};
        // Starting at 6 makes each call move away from the current position, beginning with the 0
        // the spinner opens on.
        for (int i = editors.length - 1; i >= 0; i--) {
            assertEquals(editors[i], select(i).getClass());
        }
    }

    @Test
    public void personalInformationIsCheckedStoredAndThenTheObjectiveFollows() {
        type(R.id.et_name, "A");
        Host.tap(main, R.id.mToolbar, "Salvar");
        // A one-letter name is reported even though the other fields are still empty.
        assertEquals("Invalid field: name", ShadowToast.getTextOfLatestToast());

        type(R.id.et_name, "Ana Souza");
        type(R.id.et_nationality, "Brazilian");
        type(R.id.et_age, "30");
        Host.tap(main, R.id.mToolbar, "Salvar");
        // With the text fields filled, the missing sex choice is reported next.
        assertEquals(main.getString(R.string.select_sex), ShadowToast.getTextOfLatestToast());

        check(R.id.rd_female);
        // Checking female changes the widowed option's label to the female form.
        assertEquals(main.getString(R.string.f_widow),
                ((TextView) editor().getView().findViewById(R.id.rd_widowed)).getText().toString());
        Host.tap(main, R.id.mToolbar, "Salvar");
        assertEquals(main.getString(R.string.select_civil), ShadowToast.getTextOfLatestToast());

        check(R.id.rd_widowed);
        type(R.id.et_country, "SP");
        type(R.id.et_city, "Campinas");
        type(R.id.et_phone_number, "19 99999 0000");
        type(R.id.et_email, "ana@example.com");
        Host.tap(main, R.id.mToolbar, "Salvar");
        // The full set of fields inserts a new row.
        assertEquals(main.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());

        InfPersonalDAO stored = new InfPersonalDAO();
        assertEquals(1, stored.loadData());
        assertEquals("Ana Souza", stored.name);
        // The radio choices are stored as their English words, Female and Widow.
        assertEquals("Female", stored.gender);
        assertEquals("Widow", stored.status);
        assertEquals("Ana Souza", ((TextView) main.findViewById(R.id.text_header)).getText().toString());
        // On a first run a successful save advances the spinner to the next section.
        assertTrue(editor() instanceof ProfessionalGoalFragment);

        // Reopened, the stored row is loaded and a save updates it.
        select(0);
        // The widowed radio being checked shows that the stored status reached the form.
        assertTrue(((RadioButton) editor().getView().findViewById(R.id.rd_widowed)).isChecked());
        type(R.id.et_name, "Ana Maria Souza");
        Host.tap(main, R.id.mToolbar, "Salvar");
        assertEquals(main.getString(R.string.update_successfully), ShadowToast.getTextOfLatestToast());
        stored.loadData();
        assertEquals("Ana Maria Souza", stored.name);
    }

    @Test
    public void objectiveNeedsTextAndPersonalDataAndIsSavedThenUpdated() {
        select(1);
        Host.tap(main, R.id.mToolbar, "Salvar");
        // An empty objective is refused before the personal data is checked.
        assertEquals(main.getString(R.string.invalid_fields), ShadowToast.getTextOfLatestToast());

        type(R.id.editObjProf, "Lead a team");
        Host.tap(main, R.id.mToolbar, "Salvar");
        assertEquals(main.getString(R.string.fill_personal), ShadowToast.getTextOfLatestToast());

        // Stored straight through the DAO, the personal row lets the same screen's next save
        // through.
        storePersonal();
        Host.tap(main, R.id.mToolbar, "Salvar");
        assertTrue(editor() instanceof AcademicFormationFragment);
        select(1);
        // The reopened editor shows the text saved before, and its save below must replace it
        // instead of adding another.
        assertEquals("Lead a team", ((EditText) editor().getView().findViewById(R.id.editObjProf)).getText().toString());
        type(R.id.editObjProf, "Lead two teams");
        Host.tap(main, R.id.mToolbar, "Salvar");
        ProfessionalGoalDAO goal = new ProfessionalGoalDAO();
        goal.loadObjective();
        assertEquals("Lead two teams", goal.objective);
    }

    @Test
    public void objectiveSavedTwiceOnOneScreenIsUpdated() {
        // Marking the first run complete keeps the editor on its section after a save, so both
        // saves hit the same fragment.
        main.getSharedPreferences("hasRunBefore", 0).edit().putBoolean("hasCompleteBefore", true).commit();
        storePersonal();
        select(1);
        type(R.id.editObjProf, "Lead a team");
        Host.tap(main, R.id.mToolbar, "Salvar");
        type(R.id.editObjProf, "Lead two teams");
        Host.tap(main, R.id.mToolbar, "Salvar");
        // The second save on the same fragment must be reported as an update.
        assertEquals(main.getString(R.string.update_successfully), ShadowToast.getTextOfLatestToast());
        select(1);
        assertEquals("Lead two teams", ((EditText) editor().getView().findViewById(R.id.editObjProf)).getText().toString());
    }

    @Test
    public void aListSectionIsRefusedWithoutPersonalData() {
        select(2);
        type(R.id.editText1, "Law");
        Host.tap(main, R.id.mToolbar, "Salvar");
        assertEquals(main.getString(R.string.fill_personal), ShadowToast.getTextOfLatestToast());
        // A refused save leaves the editor in place.
        assertTrue(editor() instanceof AcademicFormationFragment);
    }

    /**
     * Three rows typed, the first added one removed and one more added: three are saved and come
     * back on reopening. The row added last has an id of its own to be laid out below.
     */
    private void listEditorKeepsItsRows(int position, int removeView, Class<?> next) {
        storePersonal();
        select(position);
        // Two Mais taps give three rows, all children of the first row's RelativeLayout parent.
        Host.tap(main, R.id.mToolbar, "Mais");
        Host.tap(main, R.id.mToolbar, "Mais");
        RelativeLayout section = (RelativeLayout) editor().getView().findViewById(R.id.editText1).getParent();
        type(R.id.editText1, "First");
        ((EditText) section.getChildAt(1).findViewById(R.id.editText1)).setText("Removed");
        ((EditText) section.getChildAt(2).findViewById(R.id.editText1)).setText("Third");
        // Removing child 1 drops Removed and moves Third up to index 1.
        section.getChildAt(1).findViewById(removeView).performClick();
        Host.tap(main, R.id.mToolbar, "Mais");
        // Mais then appends a fourth row at index 2, whose id must differ from its neighbour's.
        assertNotEquals(section.getChildAt(1).getId(), section.getChildAt(2).getId());
        ((EditText) section.getChildAt(2).findViewById(R.id.editText1)).setText("Fourth");
        Host.tap(main, R.id.mToolbar, "Salvar");
        assertEquals(main.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
        // The save advances to the section passed as next.
        assertEquals(next, editor().getClass());

        // select swaps in a new editor, so the rows shown come from storage.
        section = (RelativeLayout) select(position).getView().findViewById(R.id.editText1).getParent();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            shown.add(((EditText) section.getChildAt(i).findViewById(R.id.editText1)).getText().toString());
        }
        // Only the kept rows come back, in the order they were typed.
        assertEquals(List.of("First", "Third", "Fourth"), shown);
    }

    @Test
    public void academicFormation() {
        listEditorKeepsItsRows(2, R.id.remove_field, QualificationFragment.class);
    }

    @Test
    public void qualifications() {
        listEditorKeepsItsRows(3, R.id.remove_field, ExperienceFragment.class);
    }

    @Test
    public void experiences() {
        // Experience rows use imageView1 as their remove control.
        listEditorKeepsItsRows(4, R.id.imageView1, AdditionalInformationFragment.class);
    }

    @Test
    public void additionalInformation() {
        listEditorKeepsItsRows(5, R.id.remove_field, ReferenceFragment.class);
    }

    @Test
    public void referencesCompleteTheFirstRun() {
        SharedPreferences firstRun = main.getSharedPreferences("hasRunBefore", 0);
        assertFalse(firstRun.getBoolean("hasCompleteBefore", false));
        // References are the last section, so the save stays on them and marks the first run
        // complete.
        listEditorKeepsItsRows(6, R.id.remove_field, ReferenceFragment.class);
        assertTrue(firstRun.getBoolean("hasCompleteBefore", false));

        // After the first run a save stays on its section.
        select(2);
        type(R.id.editText1, "Law");
        Host.tap(main, R.id.mToolbar, "Salvar");
        // The save of Law leaves AcademicFormationFragment on screen instead of moving to the
        // qualifications.
        assertTrue(editor() instanceof AcademicFormationFragment);
    }
}
