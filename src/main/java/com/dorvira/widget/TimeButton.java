/*
 * Declares a public TimeButton class that has no fields or methods.
 */
package com.dorvira.widget;

public class TimeButton  {

}
