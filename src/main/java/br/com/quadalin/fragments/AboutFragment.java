/*
 * Shows the static About layout in the drawer's content area and, each time its view is created,
 * sets the host activity's title to the about string.
 */
package br.com.quadalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.quadalin.R;

/**
 * The About screen of the drawer.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.about));
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
