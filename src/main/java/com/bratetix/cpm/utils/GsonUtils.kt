package com.bratetix.cpm.utils

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

object GsonUtils {
    /**
     * One shared builder; every call creates a fresh Gson from it, so settings added to the
     * builder apply to later calls.
     */
    val builder by lazy { GsonBuilder() }

    /*
     ***********************************************************
     *                       对象转换                          *
     ***********************************************************
      */
    fun <T> objToJson(obj: T): String {
        return builder.create().toJson(obj)
    }

    /**
     * Null input gives null; T::class.java drops generic arguments, so parse lists with
     * listObjFromJson.
     */
    inline fun <reified T> objFromJson(jsonStr: String?): T? {
        jsonStr?.let{
            return builder.create().fromJson<T>(jsonStr, T::class.java)
        }
        return null
    }

    fun <T> objFromJson(jsonStr: String?, cls: Class<T>): T? {
        jsonStr?.let{
            return builder.create().fromJson(jsonStr,cls)
        }
        return null
    }

    /*
     ***********************************************************
     *                       数组转换                          *
     ***********************************************************
      */
    fun <T> listObjToJson(list: MutableList<out T>): String {
        return builder.create().toJson(list)
    }

    /**
     * Parses a JSON array with the given parameterized type.
     *
     * How to reference a parameterized type without compile error:
     * val type = builder.create().fromJson<List<MainLiveTitleDto>>(json, object : TypeToken<List<MainLiveTitleDto>>() {}.type)
     *
     * val type = builder.create().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
     *
     * @param type Must be a list type
     */
    fun <T> listObjFromJson(jsonStr: String?, type: Type): List<T> {
        // Null input gives an empty list; type must describe a List or the returned value is not
        // one.
        jsonStr?.run {
            return builder.create().fromJson(this, type)
        }

        return emptyList()
    }

    inline fun <reified T> listObjFromJson(jsonStr: String): List<T> {
        // Requires non-null input; the element type comes from the reified T.
        return builder.create().fromJson<List<T>>(jsonStr, object : TypeToken<List<T>>() {}.type)
    }

}
