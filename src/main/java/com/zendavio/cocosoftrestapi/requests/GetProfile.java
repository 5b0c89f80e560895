package com.zendavio.cocosoftrestapi.requests;

import android.content.Context;

import com.zendavio.cocosoftrestapi.entities.Profile;
import com.zendavio.cocosoftrestapi.session.Login;

/**
 * The profile of the current login, or of the given one (this is also the login check).
 */
public abstract class GetProfile extends AbstractRequest<Profile> {

    public GetProfile(Context context) {
        super(context, Method.GET, buildUrl("/profile"), Profile.class, null);
    }

    public GetProfile(Context context, Login login) {
        super(context, Method.GET, buildUrl("/profile"), Profile.class, null, login);
    }
}
