/*
 * Serializable settings for a CPM controller, with angles defaulting to 90, run time to 60 and
 * speed to 6; the setters accept null.
 */
package com.bratetix.cpm.ui.home.recovery.entity

import java.io.Serializable

/**
 * @Description: CPM控制器实时数据
 */
data class CPMParamEntity (
        var title: String,//名称
        var type: Int,//类型
        var extendedAnge: Int? = 90,//伸直角度
        var flexionAnge: Int? = 90,//屈曲角度
        var runTime: Int? = 60,//时长
        var runSpeed: Int? = 6,//转速
        var controllingMoment: Int,//控制力矩
        var controllingMode: Int//控制模式
): Serializable {
    /**
     * Type 0 and type 1 return true, and every other type returns false.
     */
    fun isCpmU(): Boolean = type == 0 || type == 1

    fun setRunTimeValue(data : Int?){
        runTime = data
    }

    fun setRunSpeedValue(data: Int?){
        runSpeed = data
    }

    fun setExtenedAngeValue(data: Int?){
        extendedAnge = data
    }

    fun setFlexionAngeValue(data: Int?){
        flexionAnge = data
    }
}
