/*
 * Screen size classes, declared from the smallest up.
 */
package com.allanor.base;

/**
 * 设备屏幕类型：手机、大屏、平板
 */
public enum DeviceTypes {
	NORMAL,
	LARGE,
	XLARGE
}
