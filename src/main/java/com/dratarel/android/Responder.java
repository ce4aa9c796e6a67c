/*
 * Builds Cordova plugin replies. The static factories fix a PluginResult status (OK or ERROR) and
 * a keep-callback flag, which defaults to false. The returned Response sends JSON objects, arrays
 * or strings through its CallbackContext. The helper methods wrap values in small JSON envelopes
 * and all go through one of the three send overloads. The envelope's "status" text is separate
 * from the PluginResult status, so Responder.ok(cb).sendError("x") sends an OK result whose body
 * reads {"status":"error","errors":["x"]}.
 */
package com.dratarel.android;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of standard responses that need to be sent from different places
 */
public class Responder {
  public final static String TAG = "Responder";

  public static Response ok(CallbackContext cb, boolean keep) {
    return new Response(cb, PluginResult.Status.OK, keep);
  }

  public static Response ok(CallbackContext cb) {
    return new Response(cb, PluginResult.Status.OK, false);
  }

  public static Response error(CallbackContext cb, boolean keep) {
    return new Response(cb, PluginResult.Status.ERROR, keep);
  }

  public static Response error(CallbackContext cb) {
    return new Response(cb, PluginResult.Status.ERROR, false);
  }

  public static class Response {
    public CallbackContext cb;
    public PluginResult.Status status;
    public JSONObject responseObject;
    public JSONArray responseArray;
    public String responseString;
    /**
     * When true, each PluginResult is sent with keepCallback set, so the JavaScript callback stays
     * open and the same Response can send again, as the progress methods need; when false, the
     * first send ends the callback.
     */
    public boolean keep;
    public Response(CallbackContext cb, PluginResult.Status status, boolean keep) {
      this.cb = cb;
      this.status = status;
      this.keep = keep;
      this.responseObject = null;
      this.responseArray = null;
      this.responseString = null;
    }


    /**
     * Each send clears the other payload fields, so log() shows the last payload sent.
     */
    public Response send(JSONObject o) {
      this.responseObject = o;
      this.responseArray = null;
      this.responseString = null;
      PluginResult res = new PluginResult(status, o);
      res.setKeepCallback(keep);
      cb.sendPluginResult(res);
      return this;
    }

    public Response send(JSONArray a) {
      this.responseObject = null;
      this.responseArray = a;
      this.responseString = null;
      PluginResult res = new PluginResult(status, a);
      res.setKeepCallback(keep);
      cb.sendPluginResult(res);
      return this;
    }

    public Response send(String s) {
      this.responseObject = null;
      this.responseArray = null;
      this.responseString = s;
      PluginResult res = new PluginResult(status, s);
      res.setKeepCallback(keep);
      cb.sendPluginResult(res);
      return this;
    }

    /**
     * Sends {"status":"error","errors":[]}, keeping the errors array present even when it is
     * empty.
     */
    public Response sendError() {
      JSONObject result = new JSONObject();
      JSONArray errors = new JSONArray();
      try {
        result.put("status", "error");
        result.put("errors", errors);
      } catch (JSONException e) {
      }
      return send(result);
    }

    /**
     * Wraps the single message in a one-element array, so callers always read "errors" as an
     * array.
     */
    public Response sendError(String error) {
      JSONObject result = new JSONObject();
      JSONArray errors = new JSONArray();
      try {
        errors.put(error);
        result.put("status", "error");
        result.put("errors", errors);
      } catch (JSONException e) {
      }
      return send(result);
    }

    public Response sendError(String[] errorList) {
      JSONObject result = new JSONObject();
      JSONArray errors = new JSONArray();
      try {
        for (String error : errorList) {
          errors.put(error);
        }
        result.put("status", "error");
        result.put("errors", errors);
      } catch (JSONException e) {
      }
      return send(result);
    }

    public Response sendOK() {
      JSONObject result = new JSONObject();
      try {
        result.put("status", "ok");
      } catch (JSONException e) {
      }
      return send(result);
    }

    /**
     * For example, sendOK("done") sends {"status":"ok","result":"done"}; the JSONObject and
     * JSONArray overloads nest the value under "result" the same way.
     */
    public Response sendOK(String value) {
      JSONObject result = new JSONObject();
      try {
        result.put("status", "ok");
        result.put("result", value);
      } catch (JSONException e) {
      }
      return send(result);
    }

    public Response sendOK(JSONObject value) {
      JSONObject result = new JSONObject();
      try {
        result.put("status", "ok");
        result.put("result", value);
      } catch (JSONException e) {
      }
      return send(result);
    }

    public Response sendOK(JSONArray value) {
      JSONObject result = new JSONObject();
      try {
        result.put("status", "ok");
        result.put("result", value);
      } catch (JSONException e) {
      }
      return send(result);
    }

    /**
     * Progress bodies carry no "status" key, only the two fractions and the message.
     */
    public Response sendProgress(float pullProgress, float pushProgress, String message) {
      JSONObject result = new JSONObject();
      try {
        result.put("pullProgress", pullProgress);
        result.put("pushProgress", pushProgress);
        result.put("message", message);
      } catch (JSONException e) {
      }
      return send(result);
    }

    /**
     * Sends a bare string rather than JSON; for example, 0.5f goes out as "0.5".
     */
    public Response sendProgress(float progress) {
      return send(String.valueOf(progress));
    }

    public Response sendFastProgress(float progress, String message) {
      JSONObject result = new JSONObject();
      try {
        result.put("progress", progress);
        result.put("message", message);
      } catch (JSONException e) {
      }
      return send(result);
    }
    public Response sendFirmwareOutOfDate() {
      Log.d(TAG, "[sendOutOfDate]");
      JSONObject result = new JSONObject();
      try {
        result.put("status", "firmware-out-of-date");
      } catch (Exception e) {
      }
      return send(result);
    }
    public Response sendTooManyModels() {
      Log.d(TAG, "[sendTooManyModels]");
      JSONObject result = new JSONObject();
      try {
        // The body's status value is "too-many-freestyles", which callers must match exactly.
        result.put("status", "too-many-freestyles");
      } catch (Exception e) {
      }
      return send(result);
    }
    /**
     * Android's JSONObject.put removes the key when given null, so a null battery yields just
     * {"status":"ok"}.
     */
    public Response sendBatteryPower(Integer battery) {
      JSONObject result = new JSONObject();
      try {
        result.put("status", "ok");
        result.put("batteryPower", battery);
      } catch (JSONException e) {
      }
      return send(result);
    }

    /**
     * Shows the payload of the most recent send, since every send clears the other two payload
     * fields, or "nothing" if none has been sent yet.
     */
    public void log(String tag, String message) {
      String m = "nothing";
      if (responseObject != null) {
        m = responseObject.toString();
      } else if (responseArray != null) {
        m = responseArray.toString();
      } else if (responseString != null) {
        m = responseString;
      }
      Log.d(tag, message + " => " + m);
    }

    public void log(String tag) {
      String m = "nothing";
      if (responseObject != null) {
        m = responseObject.toString();
      } else if (responseArray != null) {
        m = responseArray.toString();
      } else if (responseString != null) {
        m = responseString;
      }
      Log.d(tag, " => " + m);
    }
  }
}
