/*
 * Compares two face images through the Alibaba Cloud face body service and reduces the result to
 * pass or fail. compareFace builds a client from the credentials held in the face setting and
 * sends both images with a quality threshold. It returns R.ok() only when the response has data, a
 * confidence at or above the configured threshold, and no message tips. Every other answer returns
 * the 11009 result after logging the raw response, and client or service errors are logged and
 * rethrown as EMException.
 */
package com.zalmevel.emobile.module.sys.server.face;

import com.aliyun.facebody20191230.Client;
import com.aliyun.facebody20191230.models.CompareFaceRequest;
import com.aliyun.facebody20191230.models.CompareFaceResponse;
import com.aliyun.facebody20191230.models.CompareFaceResponseBody;
import com.aliyun.tea.TeaException;
import com.aliyun.tea.TeaModel;
import com.aliyun.teaopenapi.models.Config;
import com.aliyun.teautil.Common;
import com.aliyun.teautil.models.RuntimeOptions;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.sys.entity.SysFaceSettingEntity;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>功能描述： 阿里的云人脸操作</p>
 */
public class AliyunCloudApiServer {

    protected static Logger logger = LoggerFactory.getLogger(AliyunCloudApiServer.class);

    /**
     * 使用AK&SK初始化账号Client
     */
    private static Client createClient(SysFaceSettingEntity faceSetting) throws Exception {
        // The auth key field holds the access key id and the secret in one string, joined by "|".
        // A blank value, or one without the separator, raises the 11010 error before any network
        // call.
        String keyAndSecret = faceSetting.getAuthKeyId();
        if (StringUtils.isBlank(keyAndSecret) || !keyAndSecret.contains("|")) {
            throw new EMException(ErrcodeUtil.getR(11010));
        }
        // Only the first two pieces are used, so "a|b|c" yields id a and secret b.
        String accessKeyId = keyAndSecret.split("\\|")[0];
        String accessKeySecret = keyAndSecret.split("\\|")[1];
        Config config = new Config()
                .setAccessKeyId(accessKeyId)
                .setAccessKeySecret(accessKeySecret);
        // 访问的域名
        config.endpoint = BaseSettingUtils.getAliyunCloud_endpoint();
        config.protocol = BaseSettingUtils.getAliyunCloud_protocol();
        return new Client(config);
    }

    /**
     * 人脸比对
     *
     * @param faceSetting 人脸设置
     * @param imageDataA  比对图片A的url或Base64编码数据
     * @param imageDatab  比对图片B的url或Base64编码数据和URL存在二选一
     */
    public static R compareFace(SysFaceSettingEntity faceSetting, String imageDataA, String imageDatab) throws Exception {

        Client client = createClient(faceSetting);
        CompareFaceRequest compareFaceRequest = new CompareFaceRequest()
                // 图片质量阈值，参数可选，取值范围[0~100]，低于阈值分数的图片不会进行比对
                .setQualityScoreThreshold(80.0f)
                .setImageDataA(imageDataA)
                .setImageDataB(imageDatab);
        RuntimeOptions runtime = new RuntimeOptions();
        try {
            // A null response, body or data all collapse to null data, so the single check below
            // covers each case.
            CompareFaceResponse respone = client.compareFaceWithOptions(compareFaceRequest, runtime);
            CompareFaceResponseBody body = respone != null ? respone.getBody() : null;
            CompareFaceResponseBody.CompareFaceResponseBodyData data = body != null ? body.getData() : null;
            //未返回比对数据则视为比对失败
            if (data == null) {
                if (respone != null) {
                    logger.info(Common.toJSONString(TeaModel.buildMap(respone)));
                }
                return ErrcodeUtil.getR(11009);
            }
            //置信度为空或低于阈值则视为比对失败
            Float confidence = data.getConfidence();
            // The threshold is read from the base settings on every call. With a threshold of 80,
            // for example, a confidence of 79.5 fails and 80.0 passes, and a null confidence
            // always fails.
            if (confidence == null || confidence < BaseSettingUtils.getAliyunCloud_confidence()) {
                logger.info(Common.toJSONString(TeaModel.buildMap(respone)));
                return ErrcodeUtil.getR(11009);
            }
            //存在提示信息则视为比对失败
            String tips = data.getMessageTips();
            // Even a confident match fails when the service returns tips.
            if (StringUtils.isNotBlank(tips)) {
                logger.info(Common.toJSONString(TeaModel.buildMap(respone)));
                return ErrcodeUtil.getR(11009);
            }

        } catch (TeaException error) {
            logger.error(error.getMessage(), error);
            logger.error("调用阿里云人脸服务异常：异常数据-" + error.getData());
            throw new EMException(error.getMessage());
        } catch (Exception _error) {
            logger.error("调用阿里云人脸服务异常：" + _error.getMessage(), _error);
            throw new EMException(_error.getMessage());
        }
        // Reached only when all three checks pass.
        return R.ok();
    }

}
