package com.dorrorel.lib.rx.data

import com.google.gson.annotations.SerializedName

/**
 * Base class for generic singular response. Normally, the body of your response has a unique head.
 *
 * @param T The type of the main data object.
 */
class Result<T> {
    /**
     * the status is success or not
     */
    @SerializedName("success")
    var status: Boolean? = false

    /**
     * the message returned if failure occurs
     */
    @SerializedName("error")
    var message: String? = null

    /* the object type is corresponding to the json key called `result` */
    @SerializedName("result")
    var result: T? = null

    /**
     * A null status reads as unsuccessful, so a response whose "success" field is null or absent
     * is treated as a failure.
     */
    val isSuccessful: Boolean
        get() = status ?: false
}
