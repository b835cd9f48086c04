/*
 * Empty class with no fields or methods.
 */
package com.torvero.oneshow.bean;

public class MessageNotify {
}
