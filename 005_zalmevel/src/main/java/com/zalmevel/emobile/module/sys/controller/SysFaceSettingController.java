/*
 * Admin endpoints for the face-recognition settings and for each user's face data. save and get
 * follow a signing pattern. After a save, if audit signing is enabled, the stored settings are
 * re-read and signed under "faceSetting". Each get checks the settings against that signature
 * under the same key. save does no validation and writes no manage log; it returns whatever the
 * service returns, and it is synchronized, so saves on this instance run one at a time. The user
 * endpoints pass their arguments straight to SysFaceSettingService: a list query, setting face
 * data from a base user id and an avatar media id, and clearing it by base user id.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.module.sys.service.SysFaceSettingService;
import com.zalmevel.emobile.module.sys.vo.SysFaceSettingVo;
import com.zalmevel.emobile.module.sys.vo.SysFaceUserQueryVo;
import com.zalmevel.emobile.module.sys.vo.SysFaceUserSetVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 人脸识别设置
 *
 */
@RestController
@RequestMapping("/emp/admin/facesetting")
@Api(tags = "/emp/admin/facesetting", description = "人脸设置api")
public class SysFaceSettingController extends AbstractController {
    @Autowired
    private SysFaceSettingService faceSettingService;

    /**
     * 人脸识别配置信息保存接口
     *
     * @param faceSettingVo
     * @return
     * @throws Exception
     */
    @PostMapping("/save")
    @ApiOperation(value = "人脸识别设置", notes = "人脸识别设置")
    @SysLog("人脸设置")
    public synchronized R save(@RequestBody SysFaceSettingVo faceSettingVo) throws Exception {
        R r = faceSettingService.save(faceSettingVo);
        // Signing is tried whether or not the save succeeded, and it covers what the service reads
        // back rather than the request body.
        if(AuditLogUtil.enableSgin()){
            // Any exception while re-reading or signing is swallowed, so the caller always gets
            // the save result r.
            try {
                R cr = faceSettingService.get();
                AuditLogUtil.addSginForSetting(cr,"faceSetting");
            }catch (Exception e){
                //ignore
            }
        }
        return r;
    }

    /**
     * 人脸识别配置信息查询接口
     *
     * @return
     * @throws Exception
     */
    @GetMapping("/get")
    @ApiOperation(value = "人脸识别设置查询接口", notes = "人脸识别设置查询接口")
    public R get() throws Exception {
        R r = faceSettingService.get();
        // The key must match the one save signs under, or the check compares against a different
        // record.
        AuditLogUtil.isSginDiffForSetting(r,"faceSetting");
        return r;
    }

    /**
     * 人脸人员数据列表查询
     *
     * @param faceUserQueryVo
     * @return
     * @throws Exception
     */
    @PostMapping("/user/list")
    @ApiOperation(value = "人脸人员数据列表查询", notes = "人脸人员数据列表查询")
    public R queryFaceUsers(@RequestBody SysFaceUserQueryVo faceUserQueryVo) throws Exception {
        return faceSettingService.queryFaceUsers(faceUserQueryVo);
    }

    /**
     * 人脸数据添加
     *
     * @param faceUserSetVo
     * @return
     * @throws Exception
     */
    @PostMapping("/user/set")
    @ApiOperation(value = "人脸数据添加", notes = "人脸数据添加")
    public R setFaceUsers(@RequestBody SysFaceUserSetVo faceUserSetVo) throws Exception {
        // Only the base user id and the avatar media id are taken from the body; any other fields
        // of the VO are ignored.
        return faceSettingService.setFaceUsers(faceUserSetVo.getBase_user_id(), faceUserSetVo.getAvatar_mediaid());
    }

    /**
     * 人脸数据清除
     *
     * @param base_user_id
     * @return
     * @throws Exception
     */
    @GetMapping("/user/delete")
    @ApiOperation(value = "人脸数据清除", notes = "人脸数据清除")
    public R deleteFaceSet(@RequestParam(required = true) String base_user_id) throws Exception {
        // base_user_id is required, so Spring rejects a call without it before the service runs.
        // Clearing is exposed as a GET.
        return faceSettingService.deleteFaceSet(base_user_id);
    }
}
