/*
 * Marker interface with no methods, implemented by JsObj.
 */
package com.ralsavik.TCLive;

public interface JavascriptCallback {}
