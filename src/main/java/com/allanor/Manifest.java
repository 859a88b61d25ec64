/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.allanor;

public final class Manifest { 
    public static final class permission { 
        public final static String JPUSH_MESSAGE = "com.allanor.permission.JPUSH_MESSAGE";
    } 
}
