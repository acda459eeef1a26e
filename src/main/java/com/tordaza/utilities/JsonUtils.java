package com.tordaza.utilities;

import com.google.gson.Gson;

public final class JsonUtils {
    /** One-line JSON of the object, null for null. */
    public static String toJson(Object object) {
        return object == null ? null : new Gson().toJson(object);
    }
}
