/*
 * Runs one form in three modes: signup, login and password reset. The mode is kept in mViewMode,
 * and setUiMode changes it together with the title, the field visibility and the labels; the
 * submit button and the mode link both branch on it. Signup posts the credentials and the locally
 * stored profile to /users, and on success logs in with the same credentials. Login posts to
 * /users/login, adds the password and the returned token to the user object, then saves it, asking
 * first about cloud or local data unless it follows a signup; both paths end in
 * MainActivity.finishLogin. Reset posts the email to /users/reset. All network calls need
 * onCreateView to have run first, because that is where the context and the services are set.
 */
package br.com.quadalin.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.quadalin.MainActivity;
import br.com.quadalin.R;
import br.com.quadalin.services.AppStateServices;
import br.com.quadalin.services.MembershipService;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupFragment extends Fragment {
    /**
     * The listeners compare these strings in switch statements, so each mode needs a distinct
     * value.
     */
    final private static String MODE_SIGNUP = "MODE_SIGNUP";
    final private static String MODE_LOGIN = "MODE_LOGIN";
    final private static String MODE_FORGET_PASSWORD = "MODE_FORGET_PASSWORD";
    private Context mContext;
    /**
     * Starts as MODE_SIGNUP and is set again by onCreateView, so every newly created view opens in
     * signup mode.
     */
    private String mViewMode;
    private MembershipService mMembershipService;
    private AppStateServices mAppStateServices;

    Button mSignupBtn;
    TextView mChangeModeLink;

    EditText mEmailInput;
    EditText mPasswordInput;
    EditText mConfirmPasswordInput;

    /**
     * Only the field is set here, because the views setUiMode touches do not exist until
     * onCreateView.
     */
    public SignupFragment() {
        this.mViewMode = MODE_SIGNUP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.signup_fragment, container, false);
        // Without this, onCreateOptionsMenu is not called and the menu clearing there would never
        // happen.
        setHasOptionsMenu(true);

        mSignupBtn=(Button) root.findViewById(R.id.submit);
        mEmailInput=(EditText) root.findViewById(R.id.email);
        mPasswordInput=(EditText) root.findViewById(R.id.password);
        mConfirmPasswordInput=(EditText) root.findViewById(R.id.conf_password);
        mChangeModeLink=(TextView) root.findViewById(R.id.change_mode);

        // This has to come after the findViewById calls above, since setUiMode writes to all four
        // views.
        setUiMode(MODE_SIGNUP);

        // signup, loginByEmail, resetPassword and the dialogs all use mContext and these services,
        // so they only work once this has run.
        mContext = getActivity();
        mMembershipService = new MembershipService(mContext);
        mAppStateServices = new AppStateServices(mContext);

        // The profile map holds Object values, hence the cast; the email field is prefilled only
        // when the stored profile has an email.
        String email = (String)mMembershipService.getLocalUserProfile().get("email");
        if(email != null) {
            mEmailInput.setText(email);
        }

        mSignupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(mViewMode) {
                    case MODE_SIGNUP:
                        SignupFragment.this.signup();
                        break;
                    case MODE_LOGIN:
                        // The inputs are trimmed, so leading or trailing spaces are never sent
                        // with the email or the password.
                        final String email = mEmailInput.getText().toString().trim();
                        final String password = mPasswordInput.getText().toString().trim();
                        SignupFragment.this.loginByEmail(email, password, false);
                        break;
                    case MODE_FORGET_PASSWORD:
                        // All cases of a switch share one scope, and email is already declared in
                        // the MODE_LOGIN case, so this one needs a different name.
                        final String email2 = mEmailInput.getText().toString().trim();
                        SignupFragment.this.resetPassword(email2);
                        break;
                }
            }
        });

        mChangeModeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link moves from signup to login, then toggles between login and reset; no
                // path leads back to signup.
                switch(mViewMode) {
                    case MODE_SIGNUP:
                        SignupFragment.this.setUiMode(MODE_LOGIN);
                        break;
                    case MODE_LOGIN:
                        SignupFragment.this.setUiMode(MODE_FORGET_PASSWORD);
                        break;
                    case MODE_FORGET_PASSWORD:
                        SignupFragment.this.setUiMode(MODE_LOGIN);
                        break;
                }
            }
        });

        return root;
    }

    private void setUiMode(String mode) {
        // The mode is stored before the switch, so an unknown value would still be kept, the UI
        // would be left unchanged and both click handlers would do nothing.
        mViewMode = mode;
        switch(mViewMode) {
            case MODE_SIGNUP:
                getActivity().setTitle(getResources().getText(R.string.header_signup));
                mPasswordInput.setVisibility(View.VISIBLE);
                mConfirmPasswordInput.setVisibility(View.VISIBLE);
                mSignupBtn.setText(getResources().getText(R.string.btn_signup));

                mChangeModeLink.setText(getResources().getText(R.string.hint_to_login));
                break;

            case MODE_LOGIN:
                getActivity().setTitle(getResources().getText(R.string.header_login));
                mPasswordInput.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden field's space in the layout, so the
                // button does not move between modes.
                mConfirmPasswordInput.setVisibility(View.INVISIBLE);
                mSignupBtn.setText(getResources().getText(R.string.btn_login));

                mChangeModeLink.setText(getResources().getText(R.string.hint_to_reset_password));
                break;

            case MODE_FORGET_PASSWORD:
                getActivity().setTitle(getResources().getText(R.string.header_forget_password));
                mPasswordInput.setVisibility(View.INVISIBLE);
                mConfirmPasswordInput.setVisibility(View.INVISIBLE);
                mSignupBtn.setText(getResources().getText(R.string.btn_reset_password));

                mChangeModeLink.setText(getResources().getText(R.string.hint_to_login));

        }
    }

    private void showErrorAlert(CharSequence msg) {
        // The neutral button has a null listener, so tapping it only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(getResources().getText(R.string.alert_error));
        alert.setMessage(msg);
        alert.setNeutralButton("OK", null);
        alert.show();
    }

    /**
     * The dialog cannot be cancelled, so the user has to pick one option. "Use cloud data" passes
     * true to saveLoggedInUser and finishes at once. "Use local data" passes false and then waits
     * for syncUserProfile. If that sync fails, an error is shown and finishLogin is not called,
     * although the user has already been saved.
     */
    private void askForSyncOption(final JSONObject userJson) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle("Important!");
        alert.setMessage("Do you want to keep CV data on your device or overwrite it with your data from cloud?");
        alert.setPositiveButton("Use cloud data", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mMembershipService.saveLoggedInUser(userJson, true);
                Toast.makeText(mContext, "Synced!", Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).finishLogin();
            }
        });

        alert.setNegativeButton("Use local data", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mMembershipService.saveLoggedInUser(userJson, false);
                mMembershipService.syncUserProfile(new MembershipService.Listener() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                        Toast.makeText(mContext, "Synced!", Toast.LENGTH_LONG).show();
                        ((MainActivity)getActivity()).finishLogin();
                    }

                    @Override
                    public void onError(String msg) {
                        SignupFragment.this.showErrorAlert(SignupFragment.this.getResources().getText(
                            R.string.network_error));
                    }
                });
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes any items the activity added while this fragment is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private String getApiUrl() {
        return getResources().getString(R.string.api_url);
    }

    private void signup() {
        RequestQueue queue = Volley.newRequestQueue(mContext);
        String url = getApiUrl() + "/users";

        final String email = mEmailInput.getText().toString().trim();
        final String password = mPasswordInput.getText().toString().trim();
        final String confPassword = mConfirmPasswordInput.getText().toString().trim();
        // The server error path below expects a body shaped like {"error": {"message": ...}}.
        Map<String, Object> params = new HashMap<String, Object>();

        // The profile is read before validation, so it is fetched even when the input is rejected.
        final Map<String, Object> profile = mMembershipService.getLocalUserProfile();

        // The checks run in order and only the first failure is shown. For example, email "ab" (2
        // characters after trimming) stops at the email check even if the password is also too
        // short, and a 5-character password fails even when the confirmation matches. The limits
        // are inclusive, so lengths 3 and 250 for the email, and 6 and 20 for the password, pass.
        if(email.length() < 3 || email.length() > 250) {
            showErrorAlert("Email must have 3-250 characters.");
        } else if(password.length() < 6 || password.length() > 20) {
            showErrorAlert("Password must have 6-20 characters.");
        } else if(!confPassword.equals(password)) {
            showErrorAlert(getResources().getText(R.string.alert_unmatch_passwords));
        } else {
            params.put( "email", email );
            // The email also serves as the username, so the two are always the same at signup.
            params.put( "username", email );
            params.put( "password", password );
            params.put( "name", profile.get("name") );
            // The whole local profile map is nested in the JSON body under _profile, next to its
            // name at the top level.
            params.put( "_profile", profile );

            // Volley's JsonObjectRequest uses POST when given a non-null body and no explicit
            // method, as here.
            JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mAppStateServices.finishCloudMigration();
                        // Passing true makes loginByEmail save the user with true directly and
                        // skip the cloud-or-local dialog.
                        SignupFragment.this.loginByEmail(email, password, true);
                    }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    JsonParser parser = new JsonParser();
                    CharSequence msg;

                    // getAsJsonObject throws when the body is not an object, and get("message")
                    // returns null when the key is missing, which makes getAsString throw; both
                    // are RuntimeExceptions and fall back to the generic message.
                    if( error != null && error.networkResponse != null && error.networkResponse.data != null ) {
                        try {
                            msg = parser.parse(new String(error.networkResponse.data))
                                .getAsJsonObject().getAsJsonObject("error").get("message").getAsString();
                        } catch (RuntimeException e) {
                            // Not the server's {"error": {"message": ...}}, such as a gateway's page.
                            msg = getResources().getString(R.string.error_msg_unknown);
                        }
                    } else {
                        msg = getResources().getString(R.string.error_msg_unknown);
                    }
                    SignupFragment.this.showErrorAlert(msg);
                }
            });

            queue.add(req);
        }
    }

    /**
     * Uses the same email length check as signup, and no password check, since only the email is
     * sent.
     */
    private void resetPassword(final String email) {
        RequestQueue queue = Volley.newRequestQueue(mContext);
        String url = getApiUrl() + "/users/reset";

        if(email.length() < 3 || email.length() > 250) {
            showErrorAlert("Email must have 3-250 characters.");
        } else {
            // StringRequest treats any successful response as done, whatever its body, then shows
            // the notice and switches to login mode.
            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    SignupFragment.this.toast("Please check your mail box and follow instruction to reset your password.");
                    SignupFragment.this.setUiMode(MODE_LOGIN);
                }
            } , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SignupFragment.this.toast("There is an error. Please try again later.");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put( "email", email );
                    return params;
                }
            };
            queue.add(req);
        }
    }

    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    private void loginByEmail(final String email, final String password, final boolean isLoginAfterRegister) {
        HashMap<String,String> params = new HashMap<>();
        params.put( "email", email );
        params.put( "password", password );

        RequestQueue queue = Volley.newRequestQueue(mContext);
        // include=user asks the server to embed the user object in the login response; the
        // response's "id" is used as the token below.
        String url = getApiUrl() + "/users/login?include=user";
        JsonObjectRequest req = new JsonObjectRequest(url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            final JSONObject userJson = response.getJSONObject("user");
                            // The password and the token are added to the user JSON before it is
                            // handed to saveLoggedInUser, so whatever is saved carries both.
                            userJson.put("password", password);
                            userJson.put("token", response.getString("id"));

                            // A login straight after signup saves with true at once; any other
                            // login goes through askForSyncOption first.
                            if(isLoginAfterRegister) {
                                mMembershipService.saveLoggedInUser(userJson, true);
                                Toast.makeText(mContext, "Synced!", Toast.LENGTH_LONG).show();
                                ((MainActivity)getActivity()).finishLogin();
                            } else {
                                SignupFragment.this.askForSyncOption(userJson);
                            }

                        } catch(JSONException e) {
                            // Reached when the response has no "user" object or no "id", and shown
                            // to the user as a network error.
                            SignupFragment.this.showErrorAlert(
                                    SignupFragment.this.getResources().getText(R.string.network_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                JsonParser parser = new JsonParser();
                CharSequence msg;

                // Same parsing and fallback as in signup: the server's error.message when the body
                // has that shape, otherwise error_msg_unknown.
                if( error != null && error.networkResponse != null && error.networkResponse.data != null ) {
                    try {
                        msg = parser.parse(new String(error.networkResponse.data))
                                .getAsJsonObject().getAsJsonObject("error").get("message").getAsString();
                    } catch (RuntimeException e) {
                        // Not the server's {"error": {"message": ...}}, such as a gateway's page.
                        msg = SignupFragment.this.getResources().getString(R.string.error_msg_unknown);
                    }
                } else {
                    msg = SignupFragment.this.getResources().getString(R.string.error_msg_unknown);
                }

                SignupFragment.this.showErrorAlert(msg);
            }
        });

        queue.add(req);
    }
}
