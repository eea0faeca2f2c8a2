package com.bratetix.cpm;

import android.content.Context;

import com.bratetix.cpm.host.Host;
import com.bratetix.cpm.utils.SharePreferenceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Test helper: accounts made on the backend stand-in the way the app makes them, and the app's
 * stored session for one of them.
 */
public final class Accounts {

    private static int next;

    /** A phone number no other test uses. */
    public static synchronized String newPhone() {
        return String.format("1390%07d", ++next + (int) (System.nanoTime() % 100000) * 10);
    }

    /** Registers with the SMS code and returns the login token. */
    public static String register(String phone, String password) {
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        call("sendSms", sms, null);
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("no", Host.backend().smsCode(phone));
        body.addProperty("password", password);
        return call("registe", body, null).getAsJsonObject().get("Authorization").getAsString();
    }

    /** Registers, completes the profile, and stores the session as a logged-in app would. */
    public static String signedIn(Context context) {
        String phone = newPhone();
        String token = register(phone, "abc123");
        JsonObject profile = new JsonObject();
        profile.addProperty("name", "张三");
        profile.addProperty("sex", "0");
        profile.addProperty("age", "45");
        profile.addProperty("address", "北京市 北京市");
        profile.addProperty("malady", "膝关节术后");
        call("setUserInfo", profile, token);
        SharePreferenceUtil.setValue(context, "showGuide", false);
        SharePreferenceUtil.setValue(context, "phone", phone);
        SharePreferenceUtil.setValue(context, "authorization", token);
        SharePreferenceUtil.setValue(context, "perfectInfo", true);
        return token;
    }

    public static com.google.gson.JsonElement call(String api, JsonObject body) {
        return call(api, body, null);
    }

    /** Posts to the backend stand-in as the app does and returns "result"; fails on a refusal. */
    public static com.google.gson.JsonElement call(String api, JsonObject body, String token) {
        Request.Builder request = new Request.Builder()
                .url(Host.backend().baseUrl() + "api/" + api)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (token != null) {
            request.header("Authorization", token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!reply.get("success").getAsBoolean()) {
                throw new AssertionError(api + " refused: " + reply.get("error"));
            }
            return reply.get("result");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
