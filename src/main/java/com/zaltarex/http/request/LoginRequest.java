/*
 * Logs a user in by packing phone, password, app version and a server time into JSON. The JSON is
 * encrypted with a random AES key, that key is encrypted with the server's RSA public key, and the
 * returned "user" object is parsed. The time comes from the constructor or, if that is absent,
 * from the "time" entry of the map passed to buildParams, such as the map LoginTimeRequest
 * produces.
 */
package com.zaltarex.http.request;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.encrypt.AES;
import com.zaltarex.encrypt.RSA;
import com.zaltarex.http.Request;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

/**
 * 用户登录
 */
public class LoginRequest extends Request<User> {
    private User user;
    /**
     * Null when the two-argument constructor is used, in which case buildParams looks in its
     * argument.
     */
    private String time;

    public LoginRequest(Context context, String time, User user) {
        super(context, Urls.LOGIN_URL);
        this.user = user;
        this.time = time;
    }

    public LoginRequest(Context context, User user) {
        super(context, Urls.LOGIN_URL);
        this.user = user;
    }

    @Override
    public HashMap<String, String> buildParams(Map<String, String> params) {
        // Only the encrypted "data" and "key" fields are sent.
        HashMap<String, String> param = new HashMap<>();
        try {
            // A null user, or any exception while encrypting, makes the method return null instead
            // of a parameter map.
            if (null != user) {
                Map<String, String> map = new HashMap<>();
                map.put("userId", user.phone);
                map.put("userPwd", user.userPassword);
                // The version gets an "a" prefix, so version name 2.1 is sent as "a2.1".
                map.put("appversion", "a" + ZKApplication.getVersionName());

                // The constructor time takes precedence over the params entry. With neither a time
                // nor a params map, no "t" entry is added.
                if (null != time) {
                    map.put("t", time);
                } else if (null != params) {
                    map.put("t", params.get("time"));
                }
                // The system property "zk.server.publickey" overrides the built-in key when it is
                // set.
                RSAPublicKey publicKey = (RSAPublicKey) RSA.getPublicKey(System.getProperty("zk.server.publickey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAOFaw6yOU+s9E1nHeizFSkQAAdfNwd01D3UbP3CRm7DHFd6bDLRVLv/b2kdWVF/CJnSAaiPSdzPD9g9YRQurst9u6dnUR7Xm/G9RbnOd3nDaeFb3pNFkOVQdMkwq4iHvV/ABE22UDXGBR/NV2IeoMlBgpWk5YgyBaYNwShk3igQIDAQAB"));
                byte[] mPubKeyBytes = publicKey.getEncoded();
                // The key is turned back into Base64 text because RSA.encrypt takes it in that
                // form here.
                String mPublicKey = new String(Base64.encode(mPubKeyBytes, Base64.DEFAULT), "UTF-8");
                //随机密钥，再加密
                String randomKey = AES.genarateRandomKeyWithBase64();
                // Only the random AES key goes through RSA. The JSON payload itself is encrypted
                // with AES.
                String data = new Gson().toJson(map);
                String encryptData = AES.encryptWithKeyBase64(data, randomKey);
                String encryptKey = RSA.encrypt(randomKey, mPublicKey);
                param.put("data", encryptData);
                param.put("key", encryptKey);
                return param;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public User convert(JsonObject data) {
        Gson gson = new Gson();
        User user = gson.fromJson(data.getAsJsonObject("user"), User.class);
        // The phone and password sent with the request are copied onto the parsed user, replacing
        // whatever the reply held for them.
        user.phone = this.user.phone;
        user.userPassword = this.user.userPassword;

        return user;
    }
}
