/*
 * Stand-in for com.baidu.frontia.FrontiaApplication of the Baidu Frontia/push SDK (not served): a
 * plain Application for MainApplication to extend.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
