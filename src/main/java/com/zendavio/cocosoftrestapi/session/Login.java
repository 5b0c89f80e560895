/*
 * A username and password pair that AbstractRequest sends as Basic auth. RequestParameter holds it
 * as the current login, or it is passed to a single request. Equality and hash cover both fields
 * and accept nulls through Objects, so two logins with the same credentials are equal.
 */
package com.zendavio.cocosoftrestapi.session;

import java.io.Serializable;
import java.util.Objects;

public class Login implements Serializable {

    private String username;
    private String password;

    public Login(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Login)) {
            return false;
        }
        Login other = (Login) o;
        return Objects.equals(username, other.username) && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, password);
    }
}
