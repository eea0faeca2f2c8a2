/*
 * Formats a seconds value as a zero-padded "HH:MM" or "00:MM" string, rounding any partial minute
 * up; the Java-facing name toTimeOf forwards to the Float extension.
 */
package com.bratetix.cpm.utils

private const val timeFormat = "%1\$d"
/**
 * The zero-prefixed variants are used for values 0..9, so single digits print as two characters.
 */
private const val timeFormat_2 = "0%1\$d"

private const val timeMinuteFormat = "00:%1\$d"
private const val timeMinuteFormat_2 = "00:0%1\$d"


/**
 * 将秒数格式化为时间字符串（分钟向上取整）
 */
@JvmName("toTimeOf")
fun toTime(seconds: Float) = seconds.toTime()

fun Float.toTime(): String {
    val time = toInt()

    // Only values above an hour, or negative ones, get an hour field; exactly 3600 stays in the
    // minutes-only branch.
    if (time < 0 || time > 3600) {
        // Adding 59 before dividing rounds up to whole minutes: 3700 s gives 3759/60 = 62 minutes,
        // which is hour 1 and minute 2, so the result is "01:02".
        val hour = (time + 59) / 60 / 60
        val minute = (time + 59) / 60 % 60

        return with(StringBuilder()) {
            if (hour > 9) {
                append(String.format(timeFormat, hour))
            } else {
                append(String.format(timeFormat_2, hour))
            }

            append(":")
            if (minute > 9) {
                append(String.format(timeFormat, minute))
            } else {
                append(String.format(timeFormat_2, minute))
            }
            return@with toString()
        }
    } else {
        // For example, 61 s gives 120/60 = 2, which prints as "00:02".
        val minute = (time + 59) / 60

        return if (minute > 9) {
            String.format(timeMinuteFormat, minute)
        } else {
            String.format(timeMinuteFormat_2, minute)
        }

    }
}
