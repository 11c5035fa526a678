/*
 * Integer codes for dialog styles. The one-button and two-button kinds use base digits 2 and 3,
 * and their error, question and warning variants append 1, 2 or 3 to that digit; for example,
 * TWO_BTN 3 gives 31, 32 and 33.
 */
package cn.cynefen.qlmb.data.constants;

public class MyDialogType {
    public static final int LOAD = 1;
    public static final int ONE_BTN = 2;
    public static final int ONE_BTN_ERROR = 21;
    public static final int ONE_BTN_QUESTION = 22;
    public static final int ONE_BTN_WARNING = 23;
    public static final int TWO_BTN = 3;
    public static final int TWO_BTN_ERROR = 31;
    public static final int TWO_BTN_QUESTION = 32;
    public static final int TWO_BTN_WARNING = 33;
}
