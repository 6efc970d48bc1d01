/*
 * Profile screen that prefills the first and last name fields from the values App keeps in
 * preferences. On save it passes both trimmed values to the hosting activity, which must implement
 * Listener; the fragment itself stores nothing.
 */
package com.zenritec.rave.ife.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenritec.pal.ife.R;
import com.zenritec.rave.ife.application.App;
import com.zenritec.rave.ife.control.base.BaseFragment;

public class AccountFragment extends BaseFragment {

    public interface Listener {
        void onProfileUpdated(String firstName, String lastName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ra_fragment_account, container, false);
        final EditText firstName = (EditText) view.findViewById(R.id.ra_account_first_name);
        final EditText lastName = (EditText) view.findViewById(R.id.ra_account_last_name);
        firstName.setText(App.getInstance().getFirstName());
        lastName.setText(App.getInstance().getLastName());
        // The cast fails with a ClassCastException if the hosting activity does not implement
        // Listener.
        view.findViewById(R.id.ra_account_save).setOnClickListener(v -> ((Listener) getActivity())
                .onProfileUpdated(firstName.getText().toString().trim(), lastName.getText().toString().trim()));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The inherited listener is asked to restore the bottom bar space before the view is torn
        // down.
        listener.restoreBottomBarSpace();
        super.onDestroyView();
    }
}
