/*
 * Parses JSON into an instance of a given class with Gson, passing the class as a
 * ParameterizedType whose raw type and single type argument are both that class.
 */
package com.ixdelor.weather.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonHelper {

    /**
     * A null json gives null. A JsonSyntaxException from Gson.fromJson is printed and null is returned.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new ParameterizedClassType<>(clazz));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class ParameterizedClassType<T> implements ParameterizedType {

        private Class<T> rawClass;

        public ParameterizedClassType(Class<T> rawClass) {
            this.rawClass = rawClass;
        }

        @Override
        public Type[] getActualTypeArguments() {
            // Always one argument, the same class as the raw type.
            return new Type[]{rawClass};
        }

        @Override
        public Type getRawType() {
            return rawClass;
        }

        @Override
        public Type getOwnerType() {
            // No enclosing type is reported, as for a top-level class.
            return null;
        }
    }
}
