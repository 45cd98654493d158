/*
 * Lets the user pick one of seven résumé sections from a spinner and shows the matching fragment
 * in the content_selector container. The spinner and fragment manager are static, so other
 * fragments can jump to a section through the static load methods, as QualificationFragment does
 * after a save. Because of that, an instance must have been built with the FragmentManager
 * constructor and had its view created before any load method runs; otherwise those static fields
 * are still null.
 */
package br.com.quadalin.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.quadalin.R;
import br.com.quadalin.adapter.SpinnerItemAdapter;

@SuppressLint("ValidFragment")
public class SelectorFragment extends Fragment
{
    /**
     * Spinner labels, in the same order as the switch cases below; the two entries marked with an
     * asterisk are personal information and professional objective.
     */
    private String[] FIELDS;
    @SuppressLint("StaticFieldLeak")
    static Spinner spinnerFields;
    @SuppressLint("StaticFieldLeak")
    static FragmentManager fragmentManager;

    /**
     * The no-argument constructor leaves the static fragmentManager as it was, so the one set by
     * an earlier instance stays in use.
     */
    public SelectorFragment()
    {
    }

    public SelectorFragment( FragmentManager fragmentManager )
    {
        // Stored statically and shared by every instance and by the static load methods.
        SelectorFragment.fragmentManager = fragmentManager;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState )
    {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.select_field, container, false );

        FIELDS = new String[]{
                getString( R.string.personal_inf ) + " *",
                getString( R.string.professional_objective ) + " *",
                getString( R.string.academic_formation ),
                getString( R.string.qualifications ),
                getString( R.string.experiences ),
                getString( R.string.inf_add ),
                getString( R.string.references )
        };

        SpinnerItemAdapter adapter = new SpinnerItemAdapter( getActivity( ), FIELDS );
        spinnerFields = (Spinner) view.findViewById( R.id.spinner1 );
        spinnerFields.setAdapter( adapter );

        spinnerFields.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener( )
        {
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                // Positions 0 to 6 follow the order of FIELDS; reordering one without the other
                // shows the wrong section.
                switch ( position )
                {
                    case 0:
                        loadPessoais( );
                        break;
                    case 1:
                        loadObjetivo( );
                        break;
                    case 2:
                        loadFormacao( );
                        break;
                    case 3:
                        loadQualificacao( );
                        break;
                    case 4:
                        loadExperiencia( );
                        break;
                    case 5:
                        loadAdicionais( );
                        break;
                    case 6:
                        loadReference( );
                        break;
                }
            }

            public void onNothingSelected( AdapterView<?> arg0 )
            {
            }
        } );

        return view;
    }

    public static void loadPessoais( )
    {
        // Each load method first moves the spinner to its own position, so the spinner matches the
        // section shown. It then replaces the container's current fragment with a new instance, so
        // the section is built again each time.
        spinnerFields.setSelection( 0 );
        PersonalInformationFragment personalInformationFragment = new PersonalInformationFragment( );
        fragmentManager.beginTransaction( ).replace( R.id.content_selector, personalInformationFragment ).commit( );
    }

    public static void loadObjetivo( )
    {
        spinnerFields.setSelection( 1 );
        ProfessionalGoalFragment professionalGoalFragment = new ProfessionalGoalFragment( );
        fragmentManager.beginTransaction( ).replace( R.id.content_selector, professionalGoalFragment ).commit( );
    }

    public static void loadFormacao( )
    {
        spinnerFields.setSelection( 2 );
        AcademicFormationFragment academicFormationFragment = new AcademicFormationFragment( );
        fragmentManager.beginTransaction( ).replace( R.id.content_selector, academicFormationFragment ).commit( );
    }

    public static void loadQualificacao( )
    {
        spinnerFields.setSelection( 3 );
        QualificationFragment fragment = new QualificationFragment( );
        fragmentManager.beginTransaction( ).replace( R.id.content_selector, fragment ).commit( );
    }

    public static void loadExperiencia( )
    {
        // QualificationFragment calls this after a save while hasCompleteBefore is still false, to
        // move on to experiences.
        spinnerFields.setSelection( 4 );
        ExperienceFragment fragment = new ExperienceFragment( );
        fragmentManager.beginTransaction( ).replace( R.id.content_selector, fragment ).commit( );
    }

    public static void loadAdicionais( )
    {
        spinnerFields.setSelection( 5 );
        AdditionalInformationFragment fragment = new AdditionalInformationFragment( );
        fragmentManager.beginTransaction( ).replace( R.id.content_selector, fragment ).commit( );
    }

    public static void loadReference( )
    {
        spinnerFields.setSelection( 6 );
        ReferenceFragment fragment = new ReferenceFragment( );
        fragmentManager.beginTransaction( ).replace( R.id.content_selector, fragment ).commit( );
    }
}
