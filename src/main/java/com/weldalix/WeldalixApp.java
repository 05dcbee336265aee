/*
 * Application subclass whose onCreate only runs the base initialization.
 */
package com.weldalix;

import android.app.Application;

/**
 * 进入APP的入口类，可以处理一些静态初始化工作
 */
public final class WeldalixApp extends Application
{

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

}
