/*
 * Admin-only endpoints that report system state; the class-level @AdminAuth covers both of them.
 * get combines the local SysInfoBean, taken from the servlet context, with the message side's info
 * fetched through MsgApiUtils.getMsgInfo. Selected JSON fields are flattened into keys with a
 * "msg_" prefix, and the database, Redis, memory and physical entries are built into display
 * strings whose labels come from ErrcodeUtil messages. msgSystemInfo is added only when the
 * message side returns a non-empty result, so clients must cope with the key being absent. cluster
 * returns the node list from EhcacheClusterNodeService, or a bare ok result when there are no
 * nodes.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.core.service.EhcacheClusterNodeService;
import com.zalmevel.emobile.module.msg.util.MsgApiUtils;
import com.zalmevel.emobile.module.sys.bean.SysInfoBean;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统信息
 *
 */
@AdminAuth
@RestController
@RequestMapping("/emp/admin/sysinfo")
@Api(tags = "/emp/admin/sysinfo", description = "系统信息api")
public class SysInfoController extends AbstractController {
    @Autowired
    private EhcacheClusterNodeService clusterNodeService;

    /**
     * 获取系统信息
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @GetMapping("/get")
    @ApiOperation(value = "获取系统信息api接口", notes = "获取系统信息api接口")
    public R get(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // refresh() is called on every request, and the object it returns is what is sent as
        // emSystemInfo.
        SysInfoBean emSystemInfo = SysInfoBean.getInstance(request.getServletContext()).refresh();
        R r = R.ok().put("emSystemInfo", emSystemInfo);
        /**
         * 获取消息端信息
         */
        JsonNode result = MsgApiUtils.getMsgInfo();
        // A null result, or an empty JSON object or array, skips the whole message-side block, and
        // the response then carries only emSystemInfo.
        if (result != null && !result.isEmpty()) {
            Map<String, Object> msgSystemInfo = new HashMap<>();
            // Values are put in as JsonNode. Jackson's get returns null for a missing field, so a
            // key can be present with a null value.
            msgSystemInfo.put("msg_server_version", result.get("serverVersion"));
            msgSystemInfo.put("msg_security_version", result.get("securityVersion"));
            msgSystemInfo.put("msg_system_version", result.get("systemVersion"));
            msgSystemInfo.put("msg_java_version", result.get("javaVersion"));
            msgSystemInfo.put("msg_application_server", result.get("applicationServer"));
            if (result.has("dbInfo")) {
                JsonNode dbInfo = result.get("dbInfo");
                if (dbInfo != null) {
                    // Format: version（dbUrl  label：minCon|maxCon）. For example, version "V", dbUrl
                    // "U", minCon 5 and maxCon 50 give "V（U  label：5|50）", where the label is the
                    // text of message 30.
                    msgSystemInfo.put("msg_db_version", HttpClientUtils.getStr(dbInfo, "version") +
                            "（" + HttpClientUtils.getStr(dbInfo, "dbUrl") + "  " + ErrcodeUtil.getErrcode(30).getErrmsg() + "：" + HttpClientUtils.getStr(dbInfo, "minCon") + "|" + HttpClientUtils.getStr(dbInfo, "maxCon") + "）");
                }
            }
            if (result.has("redisInfo")) {
                JsonNode redisInfo = result.get("redisInfo");
                if (redisInfo != null) {
                    String maxmemoryhuman = HttpClientUtils.getStr(redisInfo, "maxmemory_human");
                    // The exact string "-1" is replaced by the text of message 31 before it is
                    // shown; any other value appears as given.
                    if ("-1".equals(maxmemoryhuman)) {
                        maxmemoryhuman = ErrcodeUtil.getErrcode(31).getErrmsg();
                    }

                    // Format: version（host label：used_memory/maxmemory
                    // label：total_system_memory_human）, where the two labels are the texts of
                    // messages 32 and 33.
                    msgSystemInfo.put("msg_redis_version", HttpClientUtils.getStr(redisInfo, "version") + "（" + HttpClientUtils.getStr(redisInfo, "host") + " " + ErrcodeUtil.getErrcode(32).getErrmsg() +
                            "：" + HttpClientUtils.getStr(redisInfo, "used_memory") + "/" + maxmemoryhuman + " " +
                            ErrcodeUtil.getErrcode(33).getErrmsg() + "：" + HttpClientUtils.getStr(redisInfo, "total_system_memory_human") + "）");
                }
            }
            // clusterInfo and homeDirectory are passed through as raw JSON nodes, unlike the
            // formatted string entries.
            msgSystemInfo.put("msg_cluster_info", result.get("clusterInfo"));
            msgSystemInfo.put("msg_home_directory", result.get("homeDirectory"));
            // Builds "used/max" from the JVM figures exactly as the message side reports them, so
            // any units come from that side.
            msgSystemInfo.put("msg_memory_info", HttpClientUtils.getStr(result, "jvmUsedMemory") + "/" + HttpClientUtils.getStr(result, "jvmMaxMemory"));
            // Format: physicalTotal（：label physicalFree）, where the label is the text of message
            // 34 and is placed after the colon.
            msgSystemInfo.put("msg_physical_info", HttpClientUtils.getStr(result, "physicalTotal") + "（：" + ErrcodeUtil.getErrcode(34).getErrmsg() + HttpClientUtils.getStr(result, "physicalFree") + "）");
            r.put("msgSystemInfo", msgSystemInfo);
        }
        return r;
    }

    /**
     * 获取系统集群节点信息
     *
     * @return
     * @throws Exception
     */
    @GetMapping("/cluster")
    @ApiOperation(value = "获取系统集群节点信息api接口", notes = "获取系统集群节点信息api接口")
    public R cluster() throws Exception {
        List<Map<String, Object>> nodes = clusterNodeService.selectClusterNode();
        // A null or empty list returns ok without a "nodes" key, so clients must treat a missing
        // key as no nodes.
        if (nodes == null || nodes.isEmpty()) {
            return R.ok();
        }

        return R.ok().put("nodes", nodes);
    }
}
