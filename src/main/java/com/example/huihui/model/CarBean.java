/*
 * Declares an empty model class with no fields or methods.
 */
package com.example.huihui.model;

public class CarBean {
}
