package com.taltator.ibpct.model.remote.own;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.taltator.ibpct.model.MyResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads a MyResult whatever shape its data has: when a String is expected and the server sent an
 * object or array (get-register-code, sign-up-check-account, get-package-list), data is kept as
 * that JSON text. Data that cannot be read as the expected type (an error reply carrying "" or [])
 * is left null, so the caller still sees the code and msg.
 */
public class OwnResultJsonDeserializer implements JsonDeserializer<MyResult<?>> {
    @Override
    public MyResult<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        MyResult<Object> result = new MyResult<>();
        if (jsonObject.has("code") && !jsonObject.get("code").isJsonNull()) {
            result.setCode(jsonObject.get("code").getAsInt());
        }
        if (jsonObject.has("msg") && !jsonObject.get("msg").isJsonNull()) {
            JsonElement msg = jsonObject.get("msg");
            result.setMsg(msg.isJsonPrimitive() ? msg.getAsString() : msg.toString());
        }
        JsonElement data = jsonObject.get("data");
        if (data == null || data.isJsonNull()) {
            return result;
        }
        Type dataType = typeOfT instanceof ParameterizedType ? ((ParameterizedType) typeOfT).getActualTypeArguments()[0] : Object.class;
        if (dataType == String.class) {
            result.setData(data.isJsonPrimitive() ? data.getAsString() : data.toString());
            return result;
        }
        try {
            result.setData(context.deserialize(data, dataType));
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            result.setData(null);
        }
        return result;
    }
}
