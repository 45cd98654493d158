/*
 * Hosts the app's main screen: a navigation drawer whose header shows the stored personal data, a
 * content frame that switches between CV, selector and about fragments, and drawer actions that
 * build and open a PDF, email it, or share a store link through Facebook. onCreate sets things up
 * in a fixed order: ads and the Facebook login callback first, then the layout, drawer and
 * toolbar, an install-referrer query, and last the header data and ads. Static fields hold the
 * header views, resources and the loaded personal data, so static helpers such as loadPrinData can
 * refresh the header. A shared preference flag, editedNotPreviewed, written through
 * setEditedButNotPreviewed and cleared after a PDF is generated, blocks emailing while it is set.
 */
package br.com.quadalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.quadalin.fragments.AboutFragment;
import br.com.quadalin.fragments.CvDetailFragment;
import br.com.quadalin.fragments.SelectorFragment;
import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.services.MembershipService;
import br.com.quadalin.singleton.Singleton;
import br.com.quadalin.util.BitmapUtil;
import br.com.quadalin.util.GeneraterPDF;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements MembershipService.Listener{
    private RelativeLayout layout;
    /**
     * Fetched when the activity is constructed and passed to SelectorFragment for the insert item.
     * The navigation listener gets its own local manager for its transactions.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private List<String> FACEBOOK_PERMISSIONS = new ArrayList<String>();
    /**
     * Created with the activity, so the login callback registered in onCreate and the results
     * forwarded in onActivityResult reach the same manager.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private AdView adView;
    /**
     * Built in onCreate and reused as the spinner by every GeneratePdf run.
     */
    public ProgressDialog mDialog;
    /**
     * Shared static data: loadPrinData creates it, loadPdf reloads it and GeneratePdf hands it to
     * the generator, so loadPdf needs loadPrinData to have run first.
     */
    private static InfPersonalDAO information;
    /**
     * The header views are static so the static loadPrinData can reach them.
     * configureNavigationDrawer assigns them, and that must happen before loadPrinData runs.
     */
    private static ImageView imgMenu;
    private DrawerLayout mDrawer;
    private static TextView nameHeader;
    private static TextView emailHeader;
    /**
     * Assigned in onCreate before the drawer is built. loadPrinData reads it for the default
     * avatar.
     */
    public static Resources resources;
    /**
     * Built in showAd only when the build is not pro, and stays null otherwise.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * The banner is hidden while the soft keyboard is shown and restored when it hides. Only
     * keyboardLayoutListener calls these, and it exists only on the branch of showAd that sets
     * adView.
     */
    protected void onShowKeyboard(int keyboardHeight) {adView.setVisibility(View.GONE);}
    protected void onHideKeyboard() {adView.setVisibility(View.VISIBLE);}

    private boolean keyboardListenersAttached = false;
    /**
     * Adds keyboardLayoutListener to the drawer's ViewTreeObserver and records the flag, so a
     * second call does nothing. onDestroy uses the flag to decide whether to remove the listener.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        mDrawer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }
    private ActionBarDrawerToggle mToogle;

    /**
     * The listener is removed only if attachKeyboardListeners added it, which happens only in
     * non-pro builds. The null check covers a drawer that was never assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboardListenersAttached) {
            if(mDrawer != null)
                mDrawer.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

        /**
         * On API 21 and above the window draws its own system-bar backgrounds, the status bar
         * becomes transparent and the window background becomes the gradient, so the gradient
         * shows behind the status bar. Older versions keep the default look.
         */
        public static void setStatusBarGradiant(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //TODO: change from depreciation
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_horizontal);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }
    private DrawerLayout drawerLayout;
    /**
     * Ads and the Facebook login callback are set up before super.onCreate. The callback acts only
     * on success, where it continues straight into inviteFriends. Cancel and error are ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Initialize the SDK before executing any other operations
        MobileAds.initialize(this,
                getString(R.string.admob_app_id));

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        inviteFriends();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
        super.onCreate(savedInstanceState);
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_main);
        // Must be set before loadPrinData, which uses it for the fallback avatar.
        resources = getResources();
        // Builds the drawer and stores the header views that loadPrinData needs at the end of
        // onCreate. It also shows CvDetailFragment as the first content.
        configureNavigationDrawer();
        configureToolbar();
        InstallReferrerClient mReferrerClient;
        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        // The referrer result arrives asynchronously in this listener. Only the OK case reads
        // details; every other response code is just logged.
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            Log.v("OK","InstallReferrer connected");
                            ReferrerDetails response = mReferrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            // The referrer connection is closed after the read, or after it
                            // fails. The values are read into locals only.
                            mReferrerClient.endConnection();
                        }
                        catch (RemoteException d){
                            d.printStackTrace();
                            mReferrerClient.endConnection();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        Log.w("FEATURE_NOT_SUPPORTED","InstallReferrer not supported");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        Log.w("SERVICE_UNAVAILABLE","Unable to connect to the service");
                        break;
                    default:
                        // responseCode not found.
                        Log.w("responseCode","responseCode not found.");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

        // setEditedButNotPreviewed reads its preferences through Singleton.c, so this must be set
        // before that static method is called.
        Singleton.c = this;
        mDialog = new ProgressDialog(this);
        // Runs after configureNavigationDrawer, because it writes into the header views.
        loadPrinData();
        showAd();
    }
    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Creates a new InfPersonalDAO on each call, replacing the shared one, and fills the drawer
     * header from it. A stored photo is decoded and made round through BitmapUtil; with no photo
     * the default user icon is shown. Name and email are written only when non-empty, so an empty
     * email leaves the header's previous text in place.
     */
    public static void loadPrinData(){
        information = new InfPersonalDAO();
        information.loadData();
        byte[] imagem = information.photo;
        if (imagem != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(imagem, 0, imagem.length);
            bmp = BitmapUtil.getRoundImage(bmp);
            imgMenu.setImageBitmap(bmp);
        } else
            imgMenu.setImageDrawable(resources.getDrawable(R.drawable.ic_user));

        if (information.name.length() > 0)
            nameHeader.setText(information.name);
        if (information.email.length() > 0)
            emailHeader.setText(information.email);
    }

    /**
     * Reloads the data before the check, so edits made since onCreate are used. With an empty
     * name, only the no_information toast appears and no PDF is generated.
     */
    public void loadPdf() {
        this.setTitle(getString(R.string.vizualize));
        Log.d("infomation",information+"");
        information.loadData();
        if (information.name.length() == 0)
            Toast.makeText(this, getString(R.string.no_information), Toast.LENGTH_LONG).show();
        else {
            // The flag is cleared in onPostExecute once a PDF has been made. A failed generation
            // does not count as previewed.
            (new GeneratePdf()).execute("");
        }
    }
    /**
     * Three checks stand before sending. The editedNotPreviewed flag must be clear, storage must
     * be mounted, and the PDF must exist. For example, with the flag set to true only the
     * attention dialog appears, and no intent is built.
     */
    public void loadEmail(){
        this.setTitle(getString(R.string.send));
        final String key = getString(R.string.pref_key);
        SharedPreferences preferences = getSharedPreferences(key, Context.MODE_PRIVATE);
        boolean editedNotPreviewed = preferences.getBoolean("editedNotPreviewed", false);
        if (editedNotPreviewed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.attention));
            builder.setMessage(getString(R.string.edited_not_previewed));
            builder.setNeutralButton("OK", null);
            builder.show();
            return;
        }
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            String state = Environment.getExternalStorageState();
            // The PDF is looked up under getExternalFilesDir, so unmounted external storage ends
            // the attempt with the no_sdcard toast.
            if (!Environment.MEDIA_MOUNTED.equals(state)){
                Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
                return;
            }
            File root = getExternalFilesDir(null);
            // Only this exact file name is attached. If no file of that name exists, the user gets
            // the att_msg dialog instead.
            File file = new File(root.getAbsolutePath(), "currriculum.pdf");
            if (file.exists()) {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Curriculo");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // The file is shared through the FileProvider authority with a read grant, so the
                // receiving mail app can read it.
                Uri uri = FileProvider.getUriForFile(this,
                        "br.com.quadalin.fileprovider",
                        file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Request code 1 is not 100. If the mail app returns RESULT_OK, onActivityResult
                // passes the result on to callbackManager.
                startActivityForResult(emailIntent, 1);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.attention));
                builder.setMessage(getString(R.string.att_msg));
                builder.setNeutralButton("OK", null);
                builder.show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_applications_send), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * With an existing Facebook access token the share dialog opens at once. Otherwise a login
     * asking for public_profile starts, and the callback registered in onCreate calls
     * inviteFriends once it succeeds.
     */
    public void loadInvite(){
        this.setTitle(getString(R.string.invite_friends));
        if (AccessToken.getCurrentAccessToken() != null)
            inviteFriends();
        else
            LoginManager.getInstance().logInWithReadPermissions(MainActivity.this,
                    Arrays.asList("public_profile"));
    }
    /**
     * The isPro boolean resource picks the store link: true gives br.com.procurriculum and false
     * gives br.com.quadalin. The dialog opens only if ShareDialog can show link content; otherwise
     * nothing visible happens.
     */
    private void inviteFriends(){
        Bundle parameters = new Bundle();
        parameters.putString("message",
                getString(R.string.msg_invite));
        boolean isPro = getResources().getBoolean(R.bool.isPro);
        String packageName = isPro?"br.com.procurriculum":"br.com.quadalin";
        ShareDialog dialog = new ShareDialog(MainActivity.this);
        if(dialog.canShow(ShareLinkContent.class))
            dialog.show(new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+packageName))
                    .build());}
    /**
     * Only RESULT_OK is handled. Request code 100 reloads the drawer header. Every other code,
     * including the email request's 1 and the Facebook login, goes to callbackManager. Results
     * other than RESULT_OK are not forwarded at all.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if (requestCode == 100)
                loadPrinData();
            else
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Called by SignupFragment when a login ends: this activity hears how the profile sync went,
     * and the CV summary comes back with the drawer header reloaded.
     */
    public void finishLogin() {
        MembershipService membershipService = new MembershipService(this);
        membershipService.setListener(this);
        membershipService.syncUserProfile(membershipService.getLoggedInUser());
        loadPrinData();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new CvDetailFragment()).commit();
    }
    /**
     * These run for the MembershipService created in finishLogin. Each shows a fixed toast, and
     * the error text itself is not displayed.
     */
    @Override
    public void onSuccess(JSONObject data) {
        toast("Synced to cloud.");
    }
    @Override
    public void onError(String error) {
        toast("Error happened.");
    }
    /**
     * A null file is reported with the no_sdcard toast. Otherwise the PDF is opened with
     * ACTION_VIEW through a chooser, using a FileProvider URI with a read grant. A device with no
     * PDF viewer gets the no_pdf_viewer toast instead of a crash.
     */
    public void startShower(File file) {
        if (file != null) {
            Intent showPdf = new Intent(Intent.ACTION_VIEW);
            showPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri pdfUri = FileProvider.getUriForFile(
                    this,
                    "br.com.quadalin.fileprovider",file);
            showPdf.setDataAndType(pdfUri, "application/pdf");
            Intent chooser = Intent.createChooser(showPdf, getString(R.string.open));
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.no_pdf_viewer), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Every call builds a new InterstitialAd, so isLoading and isLoaded are false on it, and in
     * practice isPro alone decides whether one is requested. The second half of the method handles
     * the banner: pro builds hide the footer, and other builds load the banner and start watching
     * the keyboard.
     */
    public void showAd(){
        boolean isPro = getResources().getBoolean(R.bool.isPro);
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Pro builds are ad-free, so no interstitial is requested there.
        if (!isPro && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded() {
                    // The call to show is posted to the main looper so the interstitial is shown
                    // on the UI thread.
                    new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mInterstitialAd.show();
                                            }
                                        });
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.e("Ads",String.format("Error%d",i));
                }

                @Override
                public void onAdOpened() {
                    Log.i("Ads","Success");
                }

                @Override
                public void onAdClosed() {
                    Log.i("Ads","Closed");
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("Ads","Closed App");
                }

            });
        }
        LinearLayout footer = (LinearLayout)findViewById(R.id.footerLayout);
        if(isPro)
            footer.setVisibility(View.GONE);
        else{
            adView = (AdView)footer.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The keyboard is judged from layout heights on each global layout pass. For example,
            // with a root of 1920, a drawer of 800 and a content height of 800, the difference is
            // 1120. That exceeds 800, so the keyboard counts as visible and its height is 1120 -
            // 800 = 320.
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDifference = mDrawer.getRootView().getHeight() - mDrawer.getHeight();
                int contentHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight();

                boolean visible = heightDifference > contentHeight;
                // Local broadcasts named KeyboardWillShow and KeyboardWillHide let other parts of
                // the app that register for them react. The show broadcast carries the computed
                // height in KeyboardHeight.
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(MainActivity.this);
                if (!visible) {
                    Log.i("CV","hide");
                    onHideKeyboard();
                    lbm.sendBroadcast(new Intent("KeyboardWillHide"));
                } else {
                    Log.i("CV","show");
                    int keyboardHeight = heightDifference - contentHeight;
                    onShowKeyboard(keyboardHeight);
                    Intent intent = new Intent("KeyboardWillShow");
                    intent.putExtra("KeyboardHeight", keyboardHeight);
                    lbm.sendBroadcast(intent);
                }
            }
        };
        // Must come after the listener is built, because attachKeyboardListeners registers
        // whatever keyboardLayoutListener holds at that moment.
        attachKeyboardListeners();}
    }
    /**
     * Acts only when some view has focus, because that view's window token is needed to hide the
     * keyboard.
     */
    public void hideKeyboard(){if(getCurrentFocus()!=null)((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);}
    /**
     * Static and dependent on Singleton.c, so it works only after onCreate. It writes the same
     * preference file (pref_key) and key that loadEmail reads. commit writes synchronously, so a
     * loadEmail straight afterwards sees the new value.
     */
    public static void setEditedButNotPreviewed(boolean value) {
        Context context = Singleton.c;
        String key = context.getString(R.string.pref_key);
        SharedPreferences.Editor editor = context.getSharedPreferences(key,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("editedNotPreviewed", value);
        editor.commit();
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {super.onPostCreate(savedInstanceState);}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {super.onConfigurationChanged(newConfig);}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * The home icon opens the drawer from the start edge and hides the keyboard. Any other item
     * returns false and is left to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            hideKeyboard();
            return true;
        }
        return false;
    }
    /**
     * setSupportActionBar must run first, so that the action bar configured below is this toolbar.
     */
    private void configureToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionbar.setDisplayHomeAsUpEnabled(true);
    }
    /**
     * mDrawer and drawerLayout hold the same view. The header is inflated here and its views are
     * stored in the static fields used by loadPrinData.
     */
    private void configureNavigationDrawer() {
        mDrawer = drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        final NavigationView navView = (NavigationView)findViewById(R.id.navigation);
        View header = navView.inflateHeaderView(R.layout.drawer_header);
        imgMenu = (ImageView)header.findViewById(R.id.image_header);
        nameHeader = (TextView)header.findViewById(R.id.text_header);
        emailHeader = (TextView)header.findViewById(R.id.text_header_email);
        // Set the fragment initially
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        CvDetailFragment fragment = new CvDetailFragment();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
        // The info item is checked to match the CvDetailFragment shown first.
        navView.setCheckedItem(R.id.info);
        navView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The fragment defaults to CvDetailFragment. So the preview, send and
                        // invite items run their action, re-check info, and also reset the content
                        // to the CV summary, while insert and about swap in their own fragments.
                        Fragment fragment = new CvDetailFragment();
                        // Handle navigation view item clicks here.
                        int id = menuItem.getItemId();

                        if (id == R.id.insert) {
                            fragment = new SelectorFragment(fragmentManager);
                        } else if (id == R.id.preview_pdf) {
                            navView.setCheckedItem(R.id.info);
                            loadPdf();
                        } else if (id == R.id.send_resume) {
                            navView.setCheckedItem(R.id.info);
                            loadEmail();
                        } else if (id == R.id.indicate_to_friends) {
                            navView.setCheckedItem(R.id.info);
                            loadInvite();
                        }else if (id == R.id.about){
                            fragment = new AboutFragment();
                        }

                        // Every branch leaves the fragment non-null, so the drawer always closes
                        // and the item is always reported as handled.
                        if (fragment != null) {
                            Log.d("Info", "Fragment not null");
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction =
                                    fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragment);
                            fragmentTransaction.commit();
                            // close drawer when item is tapped
                            drawerLayout.closeDrawers();
                            return true;
                        }else
                            return false;
                    }
                });

    }
    /**
     * Generates the PDF off the main thread. onPreExecute shows the shared spinner. doInBackground
     * gives GeneraterPDF this activity and the shared information, then returns its File, which
     * may be null. onPostExecute gets that result back on the main thread.
     */
    public class  GeneratePdf extends AsyncTask<String, Integer, File> {
        @Override
        protected void onPreExecute() {
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(getString(R.string.generating));
            mDialog.show();
        }
        @Override
        protected File doInBackground(String... args) {
            GeneraterPDF generaterPDF  = new GeneraterPDF();
            generaterPDF.c = MainActivity.this;
            generaterPDF.informations = information;
            return generaterPDF.generate();
        }
        @Override
        protected void onPostExecute(File file) {
            // Only a non-null file clears the flag. startShower then opens the file or shows the
            // no_sdcard toast, and the spinner is dismissed in both cases.
            if (file != null)
                setEditedButNotPreviewed(false);
            startShower(file);
            mDialog.dismiss();
        }
    }
}
