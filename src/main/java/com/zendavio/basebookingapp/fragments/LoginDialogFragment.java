/*
 * Shows a login form in an alert dialog and checks the typed credentials by requesting the user's
 * profile through the hosting activity's request queue. A tap on the form's button runs login,
 * which clears an earlier error, shows the activity's progress dialog and queues a GetProfile
 * request. On success the callback stores login and profile on the activity and then tells the
 * target fragment; on failure it puts the server's message into the form. The host must be an
 * AbstractWebserviceActivity and the target an AbstractWebserviceFragment, or the casts throw.
 */
package com.zendavio.basebookingapp.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.activities.AbstractWebserviceActivity;
import com.zendavio.cocosoftrestapi.entities.Profile;
import com.zendavio.cocosoftrestapi.entities.RequestError;
import com.zendavio.cocosoftrestapi.requests.GetProfile;
import com.zendavio.cocosoftrestapi.session.Login;

/**
 * Asks for user name and password and checks them by loading the profile. On success the
 * activity stores login and profile and the target fragment is told; the target fragment closes
 * the dialog (hideLoginDialog). The arguments are the bundle given to createInstance.
 */
public class LoginDialogFragment extends DialogFragment {

    /**
     * Set in onCreateDialog and read by login, so login only works once the dialog has been
     * created.
     */
    private EditText editTextUsername;
    private EditText editTextPassword;
    private TextView textViewError;

    /**
     * The bundle is passed as fragment arguments, so it is still there when the framework
     * recreates the fragment.
     */
    public static LoginDialogFragment createInstance(Bundle bundle) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog becomes the view's parent through
        // setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
        editTextUsername = (EditText) view.findViewById(R.id.login_dialog_username);
        editTextPassword = (EditText) view.findViewById(R.id.login_dialog_password);
        textViewError = (TextView) view.findViewById(R.id.login_dialog_error);
        // The layout's own button is used rather than a dialog button, so a tap does not dismiss
        // the dialog and a failed attempt can show its error in place.
        view.findViewById(R.id.login_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.login_dialog_title)
                .setView(view)
                .create();
    }

    private void login() {
        // Throws ClassCastException when the host activity is not an AbstractWebserviceActivity.
        final AbstractWebserviceActivity activity = (AbstractWebserviceActivity) requireActivity();
        // The credentials are read once, here; later edits to the fields do not change this login.
        final Login login = new Login(editTextUsername.getText().toString(), editTextPassword.getText().toString());
        // Hides the message of a previous failed attempt before the new request starts.
        textViewError.setVisibility(View.GONE);
        activity.showProgressDialog(R.string.login_dialog_progress);
        // Each of the two callbacks first hides the progress dialog shown just above.
        activity.addRequestToQueue(new GetProfile(activity, login) {
            @Override
            protected void deliverResponse(Profile profile) {
                activity.hideProgressDialog();
                // Stored before the target fragment is told, so that fragment already sees the
                // activity logged in.
                activity.setLogin(login, profile);
                ((AbstractWebserviceFragment) getTargetFragment()).onLoginSuccessful(login, LoginDialogFragment.this);
            }

            @Override
            public void deliverRequestError(RequestError requestError) {
                activity.hideProgressDialog();
                // The error text stays visible until the next attempt hides it.
                textViewError.setText(requestError.getMessage());
                textViewError.setVisibility(View.VISIBLE);
            }
        });
    }
}
