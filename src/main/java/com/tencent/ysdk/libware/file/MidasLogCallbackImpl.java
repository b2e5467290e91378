package com.tencent.ysdk.libware.file;

/**
 * The class the SDK hands to Midas (APMidasPayAPI.setLogCallback) so that Midas's log lines go
 * with the SDK's own. Midas creates it itself; the SDK only names the class.
 */
public class MidasLogCallbackImpl {
}
