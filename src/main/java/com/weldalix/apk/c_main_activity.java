/*
 * Activity that adds nothing to c_activity and inherits all its behaviour.
 */
package com.weldalix.apk;

import com.weldalix.andro.c_activity;

public class c_main_activity extends c_activity
{
}
