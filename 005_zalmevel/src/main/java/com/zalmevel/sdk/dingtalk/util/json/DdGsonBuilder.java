/*
 * Hands out Gson instances from one shared builder. The builder maps camelCase fields to
 * lower-case underscore names, so taskId is read and written as task_id, and it leaves characters
 * such as < and & unescaped.
 */
package com.zalmevel.sdk.dingtalk.util.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 钉钉接口 json 转换：java 驼峰字段对应接口的下划线字段
 */
public class DdGsonBuilder {

    private static final GsonBuilder INSTANCE = new GsonBuilder()
            .disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

    public static Gson create() {
        return INSTANCE.create();
    }
}
