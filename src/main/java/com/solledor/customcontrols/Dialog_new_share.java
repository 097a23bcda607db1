/*
 * Declares an empty class with no fields or methods.
 */
package com.solledor.customcontrols;

public class Dialog_new_share  {




}
