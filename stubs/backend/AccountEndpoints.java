// Stands in for the backend's account calls: time, login, registration, SMS codes, password reset, avatar, location.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** loginAction!* and userAction!updateLocation. */
public final class AccountEndpoints {
    private AccountEndpoints() {
    }

    public static void register(Backend b) {
        // the server time, handed back by the app inside the login data as "t"
        b.on("loginAction!time.zk", c -> {
            JsonObject json = ok();
            json.addProperty("INFO", String.valueOf(System.currentTimeMillis()));
            return json;
        });

        b.on("loginAction!login3.zk", c -> {
            String data = c.param("data");
            String key = c.param("key");
            if (data == null || key == null) {
                return fail(Backend.ERROR_PARAMS, "no login data");
            }
            JsonObject login;
            try {
                login = decryptLogin(b, data, key);
            } catch (GeneralSecurityException | RuntimeException e) {
                return fail(Backend.ERROR_LOGIN_DATA, "login data cannot be read");
            }
            Account account = b.accountByPhone(text(login, "userId"));
            if (account == null) {
                return fail(Backend.ERROR_NO_USER, "phone not registered");
            }
            if (!account.password.equals(text(login, "userPwd"))) {
                return fail(Backend.ERROR_PASSWORD, "wrong password");
            }
            c.login(account);
            return ok("user", account);
        });

        // flag true = the phone is registered
        b.on("loginAction!exist.zk", c -> ok("flag", b.accountByPhone(c.param("userId", "")) != null));

        b.on("loginAction!smsCode.zk", c -> {
            String phone = c.param("phone", "");
            if (phone.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "no phone");
            }
            if (b.accountByPhone(phone) != null) {
                return fail(Backend.ERROR_PHONE_TAKEN, "phone already registered");
            }
            Backend.sendSms(phone, b.newSmsCode());
            return ok();
        });

        b.on("loginAction!smsCodeForPwd.zk", c -> {
            String phone = c.param("phone", "");
            if (b.accountByPhone(phone) == null) {
                return fail(Backend.ERROR_NO_USER, "phone not registered");
            }
            Backend.sendSms(phone, b.newSmsCode());
            return ok();
        });

        b.on("loginAction!resetPwd.zk", c -> {
            String phone = c.param("userId", "");
            String pwd = c.param("newPwd", "");
            Account account = b.accountByPhone(phone);
            if (account == null) {
                return fail(Backend.ERROR_NO_USER, "phone not registered");
            }
            if (pwd.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "no password");
            }
            if (!pwd.equals(c.param("newPwdConfirm"))) {
                return fail(Backend.ERROR_PWD_CONFIRM, "passwords differ");
            }
            if (!smsCodeMatches(phone, c.param("smsCode"))) {
                return fail(Backend.ERROR_SMS_CODE, "wrong SMS code");
            }
            Backend.consumeSms(phone);
            account.password = pwd;
            account.gmtModify = System.currentTimeMillis();
            return ok();
        });

        b.on("loginAction!register.zk", c -> {
            String phone = c.param("user_id", "");
            String pwd = c.param("user_pwd", "");
            if (phone.isEmpty() || pwd.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "phone and password needed");
            }
            if (b.accountByPhone(phone) != null) {
                return fail(Backend.ERROR_PHONE_TAKEN, "phone already registered");
            }
            if (!smsCodeMatches(phone, c.param("sms_code"))) {
                return fail(Backend.ERROR_SMS_CODE, "wrong SMS code");
            }
            Backend.consumeSms(phone);
            Account account = b.addAccount(phone, pwd, c.param("user_name", phone));
            account.headIcon = c.param("head_icon", "");
            account.sex = c.param("user_sex", "");
            account.age = c.intParam("user_age", 0);
            account.birthYear = Calendar.getInstance().get(Calendar.YEAR) - account.age;
            account.height = (float) c.doubleParam("user_height", 0);
            account.weight = (float) c.doubleParam("user_weight", 0);
            account.bmi = (float) c.doubleParam("user_bmi", 0);
            if (account.bmi == 0 && account.height > 0) {
                float metres = account.height / 100f;
                account.bmi = account.weight / (metres * metres);
            }
            account.gpsX = c.doubleParam("user_gps_x", 0);
            account.gpsY = c.doubleParam("user_gps_y", 0);
            account.address = c.param("user_address", "");
            return ok();
        });

        b.on("loginAction!avatar.zk", c -> {
            Account account = b.accountByPhone(c.param("userId", ""));
            JsonObject json = ok("exist", account != null);
            if (account != null) {
                json.addProperty("avatar", account.headIcon);
            }
            return json;
        });

        // GPSX = latitude, GPSY = longitude; no fields = nothing to change
        b.onLoggedIn("userAction!updateLocation.zk", c -> {
            if (c.param("GPSX") != null) {
                c.user.gpsX = c.doubleParam("GPSX", c.user.gpsX);
                c.user.gpsY = c.doubleParam("GPSY", c.user.gpsY);
                c.user.address = c.param("address", c.user.address);
                c.user.gmtModify = System.currentTimeMillis();
            }
            return ok();
        });
    }

    private static boolean smsCodeMatches(String phone, String code) {
        String sent = Backend.lastSmsCode(phone);
        return sent != null && sent.equals(code);
    }

    /** key: Base64 RSA(PKCS#1) of the Base64 AES key; data: Base64(IV + AES/CBC/PKCS5 of the JSON). */
    private static JsonObject decryptLogin(Backend b, String data, String key) throws GeneralSecurityException {
        Base64.Decoder base64 = Base64.getMimeDecoder();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, b.privateKey());
        byte[] aesKey = base64.decode(new String(rsa.doFinal(base64.decode(key)), StandardCharsets.UTF_8));
        byte[] blob = base64.decode(data);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(blob, 0, 16));
        String json = new String(aes.doFinal(blob, 16, blob.length - 16), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
