/*
 * Debug calls routed here produce no output, whatever text or context is passed.
 */
package com.allanor.util;

import android.content.Context;

// 调试输出工具，当前均为空实现
public class P {

	public static void print(String string) {
	}
	
	public static void log(String string){
	}
    
    public static void show(Context context,String string){
    }
    
}
