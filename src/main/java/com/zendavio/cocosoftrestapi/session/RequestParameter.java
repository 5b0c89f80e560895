package com.zendavio.cocosoftrestapi.session;

/**
 * What every request needs at run time: the backend's base URL and the current login.
 */
public class RequestParameter {

    private static RequestParameter mInstance = null;

    private Login login;
    private String baseUrl;

    private RequestParameter() {/* intentionally empty */}

    public static RequestParameter getInstance() {
        if (mInstance == null) {
            mInstance = new RequestParameter();
        }
        return mInstance;
    }

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
