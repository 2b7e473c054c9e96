/*
 * Declares the public type ChildData with no fields or methods.
 */
package cn.meltazo.e5_wifi.entity;

public class ChildData {
}
