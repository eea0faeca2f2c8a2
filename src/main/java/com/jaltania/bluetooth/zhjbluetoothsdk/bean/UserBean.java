/*
 * Has setters only for age, gender, height, weight and step distance. Nothing here validates or
 * reads back the values, so units and codes are whatever the caller stores.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * The wearer's data as stored on the band.
 */
public class UserBean {
    private int age;
    private int gender;
    private int height;
    private int weight;
    private int stepDistance;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStepDistance(int stepDistance) {
        this.stepDistance = stepDistance;
    }
}
