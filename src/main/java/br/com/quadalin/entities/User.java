package br.com.quadalin.entities;

import java.util.Map;

/**
 * The logged-in cloud account, stored as JSON by MembershipService. The password is transient, so
 * it is never written to the device.
 */
public class User {
    public String id;
    public String name;
    public String username;
    public String email;
    public transient String password;
    public String token;
    public Map<String, Object> profile;

    public User(String id, String name, String username, String email, String password, String token) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.email = email;
        this.password = password;
        this.token = token;
    }

    public void setProfile(Map<String, Object> profile) {
        this.profile = profile;
    }
}
