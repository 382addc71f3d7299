/*
 * Holds a fixed set of request paths under /emp/api, grouped as msg, message, agent, media, token,
 * user and integrate endpoints. The static initializer fills the list once, when the class is
 * first initialized, and exposes it through the public static field. Each path is a whole string,
 * so a lookup has to match one exactly, including case and the absence of a trailing slash.
 */
package com.zalmevel.emobile.module.sys.util;

import java.util.ArrayList;
import java.util.List;

public class ThirdApiUrls {

    /**
     * A plain ArrayList behind a public non-final field. Any code can add, remove or replace
     * entries for the whole process, and the list keeps insertion order and accepts duplicates.
     */
    public static List<String> thirdUrls = new ArrayList<String>();

    static{
        // Similar paths are separate entries. "/emp/api/msg/search" is not
        // "/emp/api/msg/searchgroups", and "/emp/api/msg/doserver" is not
        // "/emp/api/msg/manage/doserver", so each endpoint needs its own line here.
        thirdUrls.add("/emp/api/msg/searchgroups");
        thirdUrls.add("/emp/api/msg/search/uniteMsg");
        thirdUrls.add("/emp/api/msg/delete");
        thirdUrls.add("/emp/api/msg/groups/export");
        thirdUrls.add("/emp/api/msg/disgroups");
        thirdUrls.add("/emp/api/msg/manage/doserver");
        thirdUrls.add("/emp/api/msg/deleteDesignateMsg");
        thirdUrls.add("/emp/api/msg/search");
        thirdUrls.add("/emp/api/msg/online/get");
        thirdUrls.add("/emp/api/msg/group/list");
        thirdUrls.add("/emp/api/msg/conversation/list");
        thirdUrls.add("/emp/api/msg/conversation/open");
        thirdUrls.add("/emp/api/msg/conversation/takeback");
        thirdUrls.add("/emp/api/msg/group/get");
        thirdUrls.add("/emp/api/msg/group/create");
        thirdUrls.add("/emp/api/msg/group/member/add");
        thirdUrls.add("/emp/api/msg/group/member/delete");
        thirdUrls.add("/emp/api/msg/conversation/send");
        thirdUrls.add("/emp/api/msg/conversation/clear");
        thirdUrls.add("/emp/api/msg/action/exec");
        thirdUrls.add("/emp/api/msg/action/openlink");
        thirdUrls.add("/emp/api/msg/ding/voice");
        thirdUrls.add("/emp/api/msg/get");
        thirdUrls.add("/emp/api/msg/doserver");
        thirdUrls.add("/emp/api/msg/dontDisturb/set");
        thirdUrls.add("/emp/api/msg/dontDisturb/get");
        thirdUrls.add("/emp/api/msg/getDocRprCount");
        thirdUrls.add("/emp/api/message/send");
        thirdUrls.add("/emp/api/message/change");
        thirdUrls.add("/emp/api/message/list");
        thirdUrls.add("/emp/api/agent/create");
        thirdUrls.add("/emp/api/agent/update");
        thirdUrls.add("/emp/api/agent/get");
        thirdUrls.add("/emp/api/agent/set");
        thirdUrls.add("/emp/api/agent/delete");
        thirdUrls.add("/emp/api/agent/list");
        thirdUrls.add("/emp/api/agent/listforextendmenu");
        thirdUrls.add("/emp/api/agent/setview");
        thirdUrls.add("/emp/api/agent/seturl");
        thirdUrls.add("/emp/api/agent/setapp");
        thirdUrls.add("/emp/api/agent/setstatus");
        thirdUrls.add("/emp/api/media/upload");
        thirdUrls.add("/emp/api/media/get");
        thirdUrls.add("/emp/api/media/getopen");
        thirdUrls.add("/emp/api/media/gettemp");
        thirdUrls.add("/emp/api/gettoken");
        thirdUrls.add("/emp/api/user/getuserinfo");
        thirdUrls.add("/emp/api/integrate/func/offline");
        thirdUrls.add("/emp/api/integrate/func/workbench/update");
        thirdUrls.add("/emp/api/integrate/func/user/push");
        thirdUrls.add("/emp/api/integrate/func/user/delete");
        thirdUrls.add("/emp/api/integrate/func/local/edit");
    }

}
