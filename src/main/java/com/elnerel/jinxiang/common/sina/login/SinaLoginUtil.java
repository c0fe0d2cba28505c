/*
 * Declares a public class with no fields or methods.
 */
package com.elnerel.jinxiang.common.sina.login;

public class SinaLoginUtil {
}
