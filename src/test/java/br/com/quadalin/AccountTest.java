/*
 * Exercises the cloud account through the UI against a local AccountServer on its fixed port. It
 * covers sign-up, log-in with overwrite, a failed log-in and a reset, server and transport errors,
 * password checks and sign-out. Each test starts a fresh server, boots the host and opens the main
 * screen. Helpers store a CV through the DAOs, host SignupFragment in the main content frame, fill
 * it in and submit it, and read the newest alert dialog. Network replies arrive on the main
 * looper, so results are polled with Host.await instead of being asserted at once.
 */
package br.com.quadalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import accountserver.AccountServer;

import com.sun.net.httpserver.HttpServer;

import br.com.quadalin.entities.User;
import br.com.quadalin.fragments.CvDetailFragment;
import br.com.quadalin.fragments.SignupFragment;
import br.com.quadalin.modelsDAO.FormationDAO;
import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.services.AppStateServices;
import br.com.quadalin.services.MembershipService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 19: the cloud account, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private AccountServer server;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // A new server is started for each test on the same port, and stopping it in stop() frees
        // the port for the next test.
        server = new AccountServer(AccountServer.PORT);
        Host.boot();
        main = Host.openMain(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void storeCv(String name, String course) {
        InfPersonalDAO personal = new InfPersonalDAO();
        personal.name = name;
        personal.persist();
        FormationDAO formation = new FormationDAO();
        formation.formations = new ArrayList<>(List.of(course));
        formation.persist();
    }

    /** SignupFragment hosted in the main screen's content, in the mode its link leads to. */
    private void openSignup(int modeLinkTaps, String email, String password) {
        // commitNow attaches the fragment synchronously, so its views can be found on the next
        // lines.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SignupFragment()).commitNow();
        for (int i = 0; i < modeLinkTaps; i++) {
            main.findViewById(R.id.change_mode).performClick();
        }
        ((EditText) main.findViewById(R.id.email)).setText(email);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        ((EditText) main.findViewById(R.id.conf_password)).setText(password);
        main.findViewById(R.id.submit).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returning an empty string when no dialog exists lets await conditions be polled before
        // the first dialog appears.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    private void signUp() throws InterruptedException {
        // The CV is stored before sign-up so that its name reaches the cloud profile checked
        // afterwards.
        storeCv("Ana Souza", "Law");
        openSignup(0, "ana@example.com", "secret1");
        Host.await(() -> "Synced to cloud.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpStoresTheUserAndEndsInTheSummary() throws InterruptedException {
        signUp();
        User user = new MembershipService(main).getLoggedInUser();
        assertEquals("ana@example.com", user.email);
        assertFalse(user.token.isEmpty());
        // The stored user JSON must not contain the password typed at sign-up.
        assertFalse(main.getSharedPreferences("APP_STATE", 0).getString("LOGGED_IN_USER", "").contains("secret1"));
        assertEquals("Ana Souza", user.profile.get("name"));
        assertTrue(new AppStateServices(main).isMigratedToCloud());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CvDetailFragment);
    }

    @Test
    public void logInWithCloudDataReplacesTheLocalSections() throws InterruptedException {
        signUp();
        // Local data now differs from the cloud, so the log-in has something to overwrite.
        storeCv("Bia Lima", "Medicine");
        // Clears signUp's toast, which would otherwise satisfy the await below at once.
        ShadowToast.reset();
        openSignup(1, "ana@example.com", "secret1");
        Host.await(() -> dialogMessage().contains("overwrite it with your data from cloud"));
        // Confirming the dialog takes the cloud copy, and the checks below expect the earlier name
        // and course back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> "Synced to cloud.".equals(ShadowToast.getTextOfLatestToast()));

        InfPersonalDAO personal = new InfPersonalDAO();
        personal.loadData();
        assertEquals("Ana Souza", personal.name);
        FormationDAO formation = new FormationDAO();
        formation.loadFormacao();
        assertEquals(List.of("Law"), formation.formations);
        assertEquals("Ana Souza", ((TextView) main.findViewById(R.id.text_header)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndResetReturnsToLogIn() throws InterruptedException {
        signUp();
        openSignup(1, "ana@example.com", "wrong-password");
        // The dialog shows the server's own message text.
        Host.await(() -> "login failed".equals(dialogMessage()));

        // A further tap of the mode link and a submit must end with the button back on its log-in
        // label and a toast about the mail box.
        main.findViewById(R.id.change_mode).performClick();
        main.findViewById(R.id.submit).performClick();
        Host.await(() -> main.getString(R.string.btn_login).equals(((TextView) main.findViewById(R.id.submit)).getText().toString()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check your mail box"));
    }

    /** A gateway's error page, then no server at all: each error is reported, none is thrown. */
    @Test
    public void errorsWithoutTheServersMessageAreShown() throws Exception {
        signUp();
        server.stop();
        // With the account server stopped, a plain HTTP server on the same loopback port answers
        // every path with a 502 HTML page, a body without the server's JSON message.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AccountServer.PORT), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes();
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        String unknown = main.getString(R.string.error_msg_unknown);
        List<String> syncErrors = new ArrayList<>();
        MembershipService.Listener listener = new MembershipService.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(String error) {
                syncErrors.add(error);
            }
        };
        try {
            openSignup(1, "ana@example.com", "secret1");
            Host.await(() -> unknown.equals(dialogMessage()));
            // Dropping the log-in's dialog makes the next await wait for the sign-up's own dialog.
            ShadowAlertDialog.reset();
            openSignup(0, "bia@example.com", "secret1");
            Host.await(() -> unknown.equals(dialogMessage()));
            // signUp left a user logged in, so the profile sync reaches the gateway and must
            // report through onError.
            new MembershipService(main).syncUserProfile(listener);
            Host.await(() -> syncErrors.size() == 1);
        } finally {
            gateway.stop(0);
        }
        // With the gateway stopped nothing listens on the port, and the connection failure must
        // also arrive as the unknown-error text.
        new MembershipService(main).syncUserProfile(listener);
        Host.await(() -> syncErrors.size() == 2);
        assertEquals(List.of(unknown, unknown), syncErrors);
    }

    @Test
    public void signUpChecksThePasswordsBeforeAnyRequest() {
        openSignup(0, "ana@example.com", "abc");
        // Asserted without awaiting, because the length check answers synchronously, before any
        // request.
        assertEquals("Password must have 6-20 characters.", dialogMessage());
        ((EditText) main.findViewById(R.id.password)).setText("secret1");
        // The confirmation field still holds abc, so this submit trips the mismatch check.
        main.findViewById(R.id.submit).performClick();
        assertEquals(main.getString(R.string.alert_unmatch_passwords), dialogMessage());
        // Neither rejected submit stored a user.
        assertNull(new MembershipService(main).getLoggedInUser());
    }

    @Test
    public void signOutClearsTheStoredUser() throws InterruptedException {
        signUp();
        boolean[] loggedOut = {false};
        new MembershipService(main).signout(new MembershipService.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                loggedOut[0] = true;
            }

            @Override
            public void onError(String error) {
            }
        });
        // Checked before awaiting: the stored user is already gone when signout returns, while
        // onSuccess comes later.
        assertNull(new MembershipService(main).getLoggedInUser());
        Host.await(() -> loggedOut[0]);
    }
}
