/*
 * Holds one WeChat SDK api object for the process, created and registered with an app id through
 * register and then reached through getApi or getWxApi.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApi {

    private static WeChatApi instance;

    /**
     * Null until register has run, so getApi and getWxApi return null before that.
     */
    private IWXAPI api;

    public static WeChatApi getInstance() {
        if (instance == null) {
            instance = new WeChatApi();
        }
        return instance;
    }

    /**
     * Static shortcut that goes through the lazily created single instance.
     */
    public static IWXAPI getApi() {
        return getInstance().getWxApi();
    }

    public void register(Context context, String appId) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    public IWXAPI getWxApi() {
        return api;
    }
}
