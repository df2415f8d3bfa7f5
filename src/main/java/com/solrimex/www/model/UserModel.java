/*
 * Keeps the signed-in user's profile as a data-binding observable that is also Serializable. login
 * checks the name and password, sends the hashed password to the login URL and reports through
 * Volley listeners. parseLogin then fills the fields from the server reply and saves the user
 * through APP, and logout clears the ids and the password and saves again. Setters notify bindings
 * by property id, while parseLogin assigns most fields directly and notifies only the company and
 * the button text.
 */
package com.solrimex.www.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrimex.www.R;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.util.HttpUtil;
import com.ralvino.util.HashUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserModel extends BaseObservable implements Serializable {
    String buttonText = "登录";
    boolean loggedIn = false;
    /**
     * homeUrl starts at the demo camera page, and logout restores that value.
     */
    String userId, userName, avatar, company, expireTime, tel, password, pass, endTime, openId, homeUrl = "http://www.demo-pano.example/u/camera.htm";

    @Bindable
    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Bindable
    public String getHomeUrl() {
        return homeUrl;
    }

    @Bindable
    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
        notifyPropertyChanged(4);
    }

    @Bindable
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        notifyPropertyChanged(12);
    }

    @Bindable
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        notifyPropertyChanged(13);
    }

    @Bindable
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        notifyPropertyChanged(3);
    }

    @Bindable
    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
        notifyPropertyChanged(5);
    }

    @Bindable
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        notifyPropertyChanged(8);
    }

    @Bindable
    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
        notifyPropertyChanged(6);
    }

    @Bindable
    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
        notifyPropertyChanged(10);
    }

    @Bindable
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        notifyPropertyChanged(1);
    }

    @Bindable
    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
        notifyPropertyChanged(9);
    }

    public String getDisplayName() {
        // Returns the company when it is non-empty, otherwise the user name, which may itself be
        // null.
        return company != null && company.length() > 0 ? company : userName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Returns a message instead of throwing. A status other than "1" fails with the server's info
     * text, and any missing key fails too. Fields assigned before the failure keep their new
     * values, while loggedIn stays unchanged.
     */
    public String parseLogin(JSONObject data) {
        try {
            if(!data.getString("status").equals("1")) {
                throw new Exception(data.getString("info"));
            }

            JSONObject json = data.getJSONObject("results");
            userId = json.getString("userid");
            userName = json.getString("username");
            company = json.getString("company");
            endTime = json.getString("endtime");
            // Both the end time and the expire time come from the same endtime key.
            expireTime = json.getString("endtime");
            tel = json.getString("tel");
            password = json.getString("swppss");
            avatar = json.getString("avatar");
            homeUrl = json.getString("home");
            openId = json.getString("openid");

            // Replaces the company with the display name, so an empty company becomes the user
            // name.
            setCompany(getDisplayName());
            setButtonText("退出");
            setLoggedIn(true);
            APP.getInstance().saveUser();
        } catch (Exception e) {
            setButtonText("登录");
            return "失败:" + e.getMessage();
        }

        // After a successful parse, userId holds a string, so this yields the log-out text.
        setButtonText(hasSession() ? "退出" : "登录");
        return "登录成功";
    }

    /**
     * True when either the user id or the open id is set; logout clears both.
     */
    public boolean hasSession() {
        return userId != null || openId != null;
    }

    public void login(Response.Listener<JSONObject> listener, Response.ErrorListener errorLister) {
        // A missing name or password is reported synchronously through the error listener, and no
        // request is sent.
        if (userName == null) {
            errorLister.onErrorResponse(new VolleyError("请输入用户名."));
            return;
        } else if (pass == null) {
            errorLister.onErrorResponse(new VolleyError("请输入密码."));
            return;
        }

        // The server receives this MD5 hex of pass, never the plain text; a 30-character digest
        // becomes 32 with two leading zeros.
        String realPass = HashUtil.md5(pass);

        // left-pad the digest to 32 characters
        while (realPass.length() < 32) {
            realPass = "0" + realPass;

        }
        setButtonText("登录中.");
        String url = APP.get(R.string.user_login);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", userName);
        params.put("pass", realPass);
        params.put("device", "android");

        HttpUtil.getJson(url, params, listener, errorLister);
    }

    /**
     * userName, company, avatar and the other profile fields stay as they were; only the ids,
     * pass, home URL, login flag and button text reset before saving.
     */
    public void logout() {
        setUserId(null);

        setOpenId(null);
        setPass(null);
        homeUrl = "http://www.demo-pano.example/u/camera.htm";

        setLoggedIn(false);
        setButtonText("登录");

        APP.getInstance().saveUser();
    }

}
