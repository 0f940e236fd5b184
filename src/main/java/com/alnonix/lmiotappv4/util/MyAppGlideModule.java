package com.alnonix.lmiotappv4.util;

/**
 * @description: Glide配置
 */
public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
