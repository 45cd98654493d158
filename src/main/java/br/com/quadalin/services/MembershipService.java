/*
 * Keeps the signed-in user as a Gson JSON string in the APP_STATE preferences, and moves the
 * user's CV profile between the local DAOs and the server API. Saving a login response stores the
 * user and, when asked, writes the nested _profile object into each DAO. Reading the user rebuilds
 * the profile map from the DAOs. Profile sync PUTs that map to the user's profile endpoint, and
 * signout clears the stored user before POSTing a logout, both reporting through a Listener. The
 * DAO fields are scratch state that each load or save call replaces.
 */
package br.com.quadalin.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.quadalin.R;
import br.com.quadalin.entities.User;
import br.com.quadalin.modelsDAO.AdditionalDAO;
import br.com.quadalin.modelsDAO.ExperienceDAO;
import br.com.quadalin.modelsDAO.FormationDAO;
import br.com.quadalin.modelsDAO.InfPersonalDAO;
import br.com.quadalin.modelsDAO.ProfessionalGoalDAO;
import br.com.quadalin.modelsDAO.QualificationDAO;
import br.com.quadalin.modelsDAO.ReferenceDAO;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipService {
    /**
     * This is the same preferences file name that AppStateServices uses, so both classes share one
     * file under different keys.
     */
    private static String APP_STATE = "APP_STATE";
    private static String LOGGED_IN_USER = "LOGGED_IN_USER";
    private Context mContext;
    /**
     * Used only by the one-argument syncUserProfile(User); it stays null until setListener is
     * called, and then results are dropped.
     */
    private Listener mListener;

    /**
     * Each DAO field holds the instance from the last load or save; every load and save creates
     * fresh ones, so nothing carries over between calls.
     */
    private InfPersonalDAO mCvInfoDao;
    private ProfessionalGoalDAO mGoalsDao;
    private FormationDAO mAcademicFormationDao;
    private QualificationDAO mQualificationDao;
    private ReferenceDAO mReferenceDao;
    private AdditionalDAO mAdditionalInfoDao;
    private ExperienceDAO mExperienceDao;

    public MembershipService(Context context) {
        mContext = context;
    }

    /**
     * Returns null when no user is stored. Otherwise the profile is not taken from the stored JSON
     * but rebuilt from the local DAOs on every call.
     */
    public User getLoggedInUser() {
        SharedPreferences settings = mContext.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE);
        String serializedUser = settings.getString(LOGGED_IN_USER, null);
        if (serializedUser == null) {
            return null;
        }

        Gson gson = new GsonBuilder().create();
        User user = gson.fromJson(serializedUser, User.class);
        user.setProfile(getLocalUserProfile());
        return user;
    }


    /**
     * Builds the user from six string keys of a login response; any missing key throws
     * JSONException and the method returns null. With save_profile, the nested _profile object is
     * written to the DAOs after the user is stored, so a bad profile returns null even though the
     * user is already saved.
     */
    public User saveLoggedInUser(JSONObject jsonUser, boolean save_profile) {
        try {
            User user = new User(
                jsonUser.getString("id"), jsonUser.getString("name"),
                jsonUser.getString("username"), jsonUser.getString("email"),
                jsonUser.getString("password"), jsonUser.getString("token")
            );

            SharedPreferences settings = mContext.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            Gson gson = new GsonBuilder().create();
            String serializedUser = gson.toJson(user);
            editor.putString(LOGGED_IN_USER, serializedUser);

            editor.apply();

            if (save_profile) {
                JSONObject jsonProfile = jsonUser.getJSONObject("_profile");
                saveUserProfileField(jsonProfile);
            }

            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Creates fresh DAOs, loads each one, and flattens them into one map: fourteen personal
     * fields, the goals text and five list fields. The keys match those read by
     * saveUserProfileField, except age, which is never read back. The map becomes the body that
     * syncUserProfile sends.
     */
    public Map<String, Object> getLocalUserProfile() {
        Map<String, Object> result = new HashMap<>();

        mCvInfoDao = new InfPersonalDAO();
        mGoalsDao = new ProfessionalGoalDAO();
        mAcademicFormationDao = new FormationDAO();
        mQualificationDao = new QualificationDAO();
        mReferenceDao = new ReferenceDAO();
        mAdditionalInfoDao = new AdditionalDAO();
        mExperienceDao = new ExperienceDAO();

        mCvInfoDao.loadData();
        mGoalsDao.loadObjective();
        mAcademicFormationDao.loadFormacao();
        mQualificationDao.loadQualificacao();
        mReferenceDao.loadReference();
        mAdditionalInfoDao.loadAdicionais();
        mExperienceDao.loadExperiencia();

        result.put("name", mCvInfoDao.name);
        result.put("age", mCvInfoDao.age);
        result.put("nationality", mCvInfoDao.nationality);
        result.put("gender", mCvInfoDao.gender);
        result.put("status",     mCvInfoDao.status);
        result.put("state",      mCvInfoDao.state);
        result.put("city", mCvInfoDao.city);
        result.put("neighborhood", mCvInfoDao.neighborhood);
        result.put("addressLine1", mCvInfoDao.addressLine1);
        result.put("houseBuildingNo", mCvInfoDao.houseBuildingNo);
        result.put("addressLine2", mCvInfoDao.addressLine2);
        result.put("phone", mCvInfoDao.phoneNo);
        result.put("phone2", mCvInfoDao.phoneNo2);
        result.put("email", mCvInfoDao.email);

        result.put("goals", mGoalsDao.objective);
        result.put("academicFormation", mAcademicFormationDao.formations);
        result.put("qualifications", mQualificationDao.qualification);
        result.put("experiences", mExperienceDao.experience);
        result.put("additionalInfo", mAdditionalInfoDao.additional);
        result.put("references", mReferenceDao.reference);

        return result;
    }

    /**
     * Falls back to the listener set through setListener, which may be null.
     */
    public void syncUserProfile(final User loggedInUser) {
        syncUserProfile(loggedInUser, mListener);
    }

    /**
     * PUTs the profile to api_url + /users/<id>/profile, with the token as the access_token query
     * parameter. Only the listener passed here is notified. A null user is logged and nothing is
     * sent.
     */
    public void syncUserProfile(final User loggedInUser, final Listener listener) {
        String API_URL = mContext.getResources().getString(R.string.api_url);

        if (loggedInUser == null) {
            Log.e("syncUserProfile", "No logged user data.");
            return;
        }

        // Each call creates a new Volley queue; Volley delivers the callbacks on the main thread.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        String url = API_URL + "/users/" + loggedInUser.id + "/profile?access_token=" + loggedInUser.token;
        // The profile map built by getLocalUserProfile, lists included, becomes the JSON body.
        JSONObject jsonBody = new JSONObject(loggedInUser.profile);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.PUT, url, jsonBody,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (listener != null) {
                        JsonParser parser = new JsonParser();
                        String error = mContext.getResources().getString(R.string.error_msg_unknown);
                        // A timeout or no connection brings no response, and a gateway's page is
                        // not the server's {"error": {"message": ...}}: both keep the unknown error.
                        if (volleyError.networkResponse != null) {
                            try {
                                // The body is decoded with the platform default charset. For a
                                // body {"error":{"message":"Invalid token"}}, the listener
                                // receives Invalid token.
                                JsonObject jobj = parser.parse(new String(volleyError.networkResponse.data)).getAsJsonObject();
                                error = jobj.getAsJsonObject("error").get("message").getAsString();
                            } catch (RuntimeException e) {
                            }
                        }
                        listener.onError(error);
                    }
                }
            });

        queue.add(jsonRequest);
    }

    /**
     * When no user is stored this does nothing, and the listener is not notified.
     */
    public void syncUserProfile(Listener listener) {
        User user = this.getLoggedInUser();
        if (user != null) {
            this.syncUserProfile(user, listener);
        }
    }

    /**
     * Clears the stored user before the server call, so the local session ends whatever the logout
     * response is. The user is read first because its token is still needed to build the logout
     * URL.
     */
    public void signout(final Listener listener) {
        User user = this.getLoggedInUser();
        SharedPreferences settings = mContext.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Putting null removes the key, so getLoggedInUser returns null afterwards.
        editor.putString(LOGGED_IN_USER, null);
        editor.apply();

        String API_URL = mContext.getResources().getString(R.string.api_url);
        RequestQueue queue = Volley.newRequestQueue(mContext);
        String url = API_URL + "/users/logout?access_token=" + user.token;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
            Request.Method.POST, url, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject serverResponse) {
                    if (listener != null) {
                        // The server's body is discarded; on success the listener always gets an
                        // empty object.
                        listener.onSuccess(new JSONObject());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (listener != null) {
                        // This message is fixed English text, whereas syncUserProfile passes on
                        // the server's message or a string resource.
                        listener.onError("Failed to logout.");
                    }
                }
            });

        queue.add(jsonRequest);
    }

    /**
     * Overwrites each local DAO from a server profile in a fixed order, persisting each before
     * moving to the next. A missing key or wrong type throws JSONException partway through, and
     * the DAOs written before it stay persisted. age is not read here.
     */
    public void saveUserProfileField(JSONObject jsonProfile) throws JSONException {
        mCvInfoDao = new InfPersonalDAO();
        mCvInfoDao.name = jsonProfile.getString("name");
        mCvInfoDao.nationality = jsonProfile.getString("nationality");
        mCvInfoDao.gender = jsonProfile.getString("gender");
        mCvInfoDao.status = jsonProfile.getString("status");
        mCvInfoDao.state = jsonProfile.getString("state");
        mCvInfoDao.city = jsonProfile.getString("city");
        mCvInfoDao.neighborhood = jsonProfile.getString("neighborhood");
        mCvInfoDao.addressLine1 = jsonProfile.getString("addressLine1");
        mCvInfoDao.houseBuildingNo = jsonProfile.getString("houseBuildingNo");
        mCvInfoDao.addressLine2 = jsonProfile.getString("addressLine2");
        mCvInfoDao.phoneNo = jsonProfile.getString("phone");
        mCvInfoDao.phoneNo2 = jsonProfile.getString("phone2");
        mCvInfoDao.email = jsonProfile.getString("email");
        mCvInfoDao.persist();

        mGoalsDao = new ProfessionalGoalDAO();
        mGoalsDao.objective = jsonProfile.getString("goals");
        mGoalsDao.persist();

        mAcademicFormationDao = new FormationDAO();
        // Each list key must hold a JSON array, and its items are stored as strings.
        mAcademicFormationDao.formations = toStringArr(jsonProfile.getJSONArray("academicFormation"));
        mAcademicFormationDao.persist();

        mQualificationDao = new QualificationDAO();
        mQualificationDao.qualification = toStringArr(jsonProfile.getJSONArray("qualifications"));
        mQualificationDao.persist();

        mExperienceDao = new ExperienceDAO();
        mExperienceDao.experience = toStringArr(jsonProfile.getJSONArray("experiences"));
        mExperienceDao.persist();

        mAdditionalInfoDao = new AdditionalDAO();
        mAdditionalInfoDao.additional = toStringArr(jsonProfile.getJSONArray("additionalInfo"));
        mAdditionalInfoDao.persist();

        mReferenceDao = new ReferenceDAO();
        mReferenceDao.reference = toStringArr(jsonProfile.getJSONArray("references"));
        mReferenceDao.persist();
    }

    /**
     * Copies the array into a list, converting each item with getString, so a number 3 becomes
     * "3". An empty array gives an empty list.
     */
    private ArrayList<String> toStringArr(JSONArray obj) throws JSONException {
        ArrayList<String> result = new ArrayList<>();
        for (int i=0; i<obj.length(); i++) {
            result.add(obj.getString(i));
        }
        return result;
    }

    /**
     * Callbacks for the asynchronous calls. onSuccess receives the server's JSON after a sync and
     * an empty object after a signout. onError receives a readable message.
     */
    public interface Listener {
        void onSuccess(JSONObject response);
        void onError(String error);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
