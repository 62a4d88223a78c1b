/*
 * Declares a class with no fields, methods or annotations.
 */
package com.taltator.ibpct.model.room.entity;

public class AppVersionInfo {
}
