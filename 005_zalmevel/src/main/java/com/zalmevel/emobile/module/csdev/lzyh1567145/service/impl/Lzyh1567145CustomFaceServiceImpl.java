/*
 * Implements the face service hooks: it accepts every enrolment and deletion request as is, and
 * sends each verification photo to an ESB face-comparison service together with the user's
 * identity number and name. verify resolves the user, fetches the identity number over HTTP from
 * the integrated system, builds the XML request in getRequestXml, sends it through sendRequestXml
 * and maps the reply in analysisResponeXml to success or an error message. Failures in the
 * identity lookup or the ESB call are thrown as EMException rather than returned. The static
 * helpers at the end supply the blank and length checks the other methods use.
 */
package com.zalmevel.emobile.module.csdev.lzyh1567145.service.impl;

import com.dcfs.client.ESBClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.TimeUtils;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.module.csdev.lzyh1567145.Constant.LzyhConstant;
import com.zalmevel.emobile.module.face.entity.FaceBaseuserPhotoEntity;
import com.zalmevel.emobile.module.face.service.CustomFaceService;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysFaceSettingEntity;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class Lzyh1567145CustomFaceServiceImpl implements CustomFaceService {
    private Logger logger = LoggerFactory.getLogger(Lzyh1567145CustomFaceServiceImpl.class);

    //获得人脸服务使用人的信息
    @Override
    public R statgroup() throws Exception {
        // Fixed figures are always returned: user_count -1, count 0 and an end date of "永久".
        Map<String,Object> map = new HashMap<>();

        map.put("user_count",-1);
        map.put("count",0);
        map.put("end_date","永久");
        return R.ok(map);
    }

    //增加人脸图片接口
    @Override
    public R setFaceUsers(String mediaid,File file,String baseUserId) throws Exception {
        //统一返回正确
        return R.ok();
    }

    //删除人脸库接口
    @Override
    public R deleteFaceSet(FaceBaseuserPhotoEntity faceBaseuserPhoto) throws Exception {
        //统一返回正确
        return R.ok();
    }

    //人脸识别
    @Override
    public R verify(SysFaceSettingEntity faceSettingEntity,String uuid,String delta,
                     MultipartFile image_best,MultipartFile image_env,
                     int doCount ,String baseUserId,
                    FaceBaseuserPhotoEntity facePhoto,HttpServletRequest request) throws Exception {
        // When the best image is missing, the environment image is used instead, so either one is
        // enough.
        if (image_best==null&&image_env!=null){
            image_best=image_env;
        }
        // With neither image present, the request stops here with error code 11008.
        if (image_best==null){
            logger.info("人脸验证服务：baseUserId:"+baseUserId+",请求没有图片");
            return ErrcodeUtil.getR(11008);
        }
        // The user is read through the cache; without a record, no identity lookup or ESB call is
        // made.
        SysBaseUserEntity user = BaseUserCacheUtil.getBaseUserCache(baseUserId,true);
        if (user==null){
            logger.info("人脸验证服务：baseUserId:"+baseUserId+",id对应用没记录");
            return R.error("用户数据丢失");
        }
        //根据ID 获取人的身份证件信息，拼写报文给ESB发送请求

        String RequestXml= getRequestXml(getIdCardByBaseUserId(baseUserId),FileUtils.getFileBase64(image_best),user.getUserName());


        // sendRequestXml throws on any transport failure or empty reply, so the analysis step
        // below only sees a non-blank response.
        String responeXml = sendRequestXml(RequestXml);
        //请求返回值返回给前台
        return analysisResponeXml(responeXml);
    }

    /**
    * 获取身份证号码
    * */
    private String getIdCardByBaseUserId(String baseUserId){
        // A failure to read the integration settings is turned into an EMException.
        IntegrateOutsysInfoEntity info = null;
        try {
            info = IntegrateCacheUtil.getIntegrateOutsysInfoCache(true);
        } catch (Exception e) {
            throw new EMException("未接入ecology");
        }

        // A base URL that already ends in "/" gets nothing added; otherwise one "/" is appended
        // before the jsp path and the user id query.
        String requestUrl = info.getSysUrl() + (defaultIfBlank(info.getSysUrl(), "").endsWith("/") ?  "" : "/");
        requestUrl += "zlyh/selectsfz.jsp?userid="+baseUserId;

        String responeJson = null;
        try {
            responeJson = HttpClientUtils.get(requestUrl);
        } catch (Exception e) {
            logger.error("示例客户-调用ecology接口，根据id获取身份信息，地址："+requestUrl+"返回："+responeJson);
            throw new EMException(e.getMessage());
        }

        // The body must be non-blank and contain the text "certificatenum" before it is parsed;
        // otherwise an EMException is thrown.
        if (isBlank(responeJson) || !responeJson.contains("certificatenum")){
            logger.error("示例客户-调用ecology接口，根据id获取身份信息，地址："+requestUrl+"返回："+responeJson);
            throw new EMException("OA接口身份数据接口返回异常");
        }
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = null;
        try {
            json = mapper.readValue(responeJson, JsonNode.class);
        }catch (JsonProcessingException e){
            logger.error("示例客户-调用ecology接口，根据id获取身份信息，地址："+requestUrl+"返回："+responeJson);
            throw new EMException("接口数据转换异常");
        }
        // The identity number is the value of the certificatenum field of the parsed JSON.
        return HttpClientUtils.getStr(json,"certificatenum");

    }

    private String sendRequestXml(String RequestXml){
        String  responseXml = "";
        // Set before the client is built on every call. This is a JVM-wide system property, so it
        // applies to all threads.
        System.setProperty("EAI_HOME", LzyhConstant.getFilePath());
        ESBClient sc = new ESBClient();
        try {
            // The request is encoded as UTF-8 and the reply decoded as UTF-8, matching the
            // encoding declared in the XML prolog.
            byte[] requestByte = RequestXml.getBytes("utf-8");
            byte[] respData = sc.request(requestByte);
            responseXml = new String(respData, "UTF-8");
        } catch (Exception e) {
            logger.error("调用ESB接口错误："+e.getMessage(),e);
            logger.error("调用ESB接口错误-请求参数为："+ RequestXml);
            throw new EMException("调用ESB接口错误："+e.getMessage());
        }
        // An empty reply counts as a failure, even though the call itself succeeded.
        if (isBlank(responseXml)) {
            logger.error("调用ESB接口错误-请求参数为："+ RequestXml);
            throw new EMException("调用ESB接口响应无数据");
        }

        // The full request and response are logged only when this setting equals "2". The request
        // includes the image data and the identity number.
        if(isNotBlank(BaseSettingUtils.getIsLogSyncOauserDate()) && BaseSettingUtils.getIsLogSyncOauserDate().equals("2")){

            logger.error("调用ESB接口-请求参数为："+ RequestXml);
            logger.error("调用ESB接口-响应为："+ responseXml);
        }

        return  responseXml;
    }

    /**
     * 组装请求参数
     * @param CertinumBase64 身份证号码
     * @param imgPii 人脸图片的base64
     * @param userNmae 用户姓名
     * @return 请求报文
     */
    private String getRequestXml(String CertinumBase64 ,String imgPii,String userNmae){
            // The 17-character yyyyMMddHHmmssSSS stamp is formatted once. Characters 0–8 give the
            // date and 8–14 the time, so all fields share one instant.
            Date curryTime = Calendar.getInstance().getTime();
            String  yyyyMMddHHmmssSSS = TimeUtils.getFormartString(curryTime,"yyyyMMddHHmmssSSS");
            String YYYYMMDD =yyyyMMddHHmmssSSS.substring(0,8); //yyyyMMdd
            String HHMMSS =yyyyMMddHHmmssSSS.substring(8,14);  //HHmmss
            //"502700" +yyyyMMddHHmmssSSS +19位ID的前5位

            String CnsmSysSeqNo= "502700"+yyyyMMddHHmmssSSS + IdUtils.getIdNumberOf19().substring(0,5); //消费系统流水号

            // Each serial number is the same 6-character prefix plus the 17-character stamp plus
            // the first 5 characters of a new 19-digit id, 28 characters in all. Only the id part
            // can set the four numbers apart.
            String SrcSysSeqNo = "502700"+yyyyMMddHHmmssSSS + IdUtils.getIdNumberOf19().substring(0,5);  //源系统流水号

            String BsnSeqNo= "502700"+yyyyMMddHHmmssSSS + IdUtils.getIdNumberOf19().substring(0,5); //业务流水号

            String TxnSeqNo= "502700"+yyyyMMddHHmmssSSS + IdUtils.getIdNumberOf19().substring(0,5); //交易流水号

            // The identity number is escaped once and placed in both UsrId and IdCrdNo. The Base64
            // image goes in unescaped, since the standard Base64 alphabet has no XML special
            // characters.
            String escapedIdentNo = escapeXml(CertinumBase64);
            // The message is built by string concatenation in a fixed element order, with the
            // empty elements still written.
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); // 开始拼接xml
            xml.append("<service>")

                    //system head分组开始
                    .append("<SYS_HEAD>")
                    .append("<SvcCd>600120004</SvcCd>")
                    .append("<SvcScn>11</SvcScn>")
                    .append("<CnsmSysId>502700</CnsmSysId>")
                    .append("<ChnlTp>OAIS</ChnlTp>")
                    .append("<SrcSysId>502700</SrcSysId>")
                    .append("<CnsmSysSeqNo>" +CnsmSysSeqNo+"</CnsmSysSeqNo>")
                    .append("<SrcSysSeqNo>" +SrcSysSeqNo+"</SrcSysSeqNo>")
                    .append("<TranMd>ONLINE</TranMd>")
                    .append("<TranDt>" +YYYYMMDD+"</TranDt>")
                    .append("<TranTm>" +HHMMSS+"</TranTm>")
                    .append("<TmnlNo></TmnlNo>")
                    .append("<SrcSysTmnlNo></SrcSysTmnlNo>")
                    .append("<CnsmSysSvrId></CnsmSysSvrId>")
                    .append("<SrcSysSvrId></SrcSysSvrId>")
                    .append("</SYS_HEAD>")
                    //system head分组结束

                    //application head分组开始
                    .append("<APP_HEAD>")
                    .append("<TlrNo>OAIS</TlrNo>")//操作员号
                    .append("<BranchId>10099</BranchId>")//机构号
                    .append("<TlrPswd></TlrPswd>")
                    .append("<TlrLvl></TlrLvl>")
                    .append("<TlrTp></TlrTp>")
                    .append("<BsnSeqNo>" +BsnSeqNo+"</BsnSeqNo>")
                    .append("</APP_HEAD>")
                    //application head分组结束

                    // body 分组开始
                    .append("<BODY>")
                    .append("<TranCd>rzhcforbase64</TranCd>")
                    .append("<FileBase64Cd>" +imgPii+"</FileBase64Cd>")
                    .append("<TxnSeqNo>" +TxnSeqNo+"</TxnSeqNo>")
                    .append("<EqmtNo></EqmtNo>")
                    .append("<UsrId>" +escapedIdentNo+"</UsrId>")
                    .append("<UsrNm>"+escapeXml(userNmae)+"</UsrNm>")
                    .append("<TxnCd>4000008</TxnCd>")
                    .append("<CnlSrc>4000</CnlSrc>")
                    .append("<InstId></InstId>")
                    .append("<IdCrdNo>" +escapedIdentNo+"</IdCrdNo>")
                    .append("<TxnCnl>OAIS</TxnCnl>")
                    .append("</BODY>")
                    //body 分组结束
                    .append("</service>");
            return  xml.toString();
    }

    //转义xml特殊字符，null原样返回
    private static String escapeXml(String value){
        if (value==null){
            return null;
        }
        // "&" is replaced first, so the "&" inside entities added by the later replacements is not
        // escaped twice.
        return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                .replace("\"","&quot;").replace("'","&apos;");
    }

    /*
    * 返回为空值时返回数据提示出错，其他数据处理到相应的提示信息
    * */
    private R analysisResponeXml(String responeXml){
        //返回标识，-1为返回解析失败，成功时返回000000
        String RetnCd="-1";
        // These defaults stay in place when a tag is absent, so a reply without RetnCd yields an
        // error carrying this parse-failure message.
        String RetnMsg="接口返回数据解析失败";
        String FaceScor="0";

        // The first opening tag up to the first closing tag is cut out and the opening tag
        // stripped. For example "<RetnCd>000000</RetnCd>" gives "<RetnCd>000000" and then
        // "000000".
        if (responeXml.contains("RetnCd")){
            int startIndex=responeXml.indexOf("<RetnCd>");
            int endIndex=responeXml.indexOf("</RetnCd>");
            if (startIndex<endIndex){
                RetnCd=responeXml.substring(startIndex,endIndex);
                RetnCd=RetnCd.replace("<RetnCd>","");
            }
        }
        if (responeXml.contains("RetnMsg")){
            int startIndex=responeXml.indexOf("<RetnMsg>");
            int endIndex=responeXml.indexOf("</RetnMsg>");
            if (startIndex<endIndex){
                RetnMsg=responeXml.substring(startIndex,endIndex);
                RetnMsg=RetnMsg.replace("<RetnMsg>","");
            }
        }
        // The score is only logged and plays no part in the outcome.
        if (responeXml.contains("FaceScor")){
            int startIndex=responeXml.indexOf("<FaceScor>");
            int endIndex=responeXml.indexOf("</FaceScor>");
            if (startIndex<endIndex){
                FaceScor=responeXml.substring(startIndex,endIndex);
                FaceScor=FaceScor.replace("<FaceScor>","");
            }
        }
        logger.info("认证对比返回数据解析结果：状态码retnCd="+RetnCd+",接口返回提示信息retnMsg="+RetnMsg+",对比分faceScor="+FaceScor);

        // Only the exact code "000000" counts as success; any other code, including the default
        // "-1", returns RetnMsg as the error.
        if ("000000".equals(RetnCd)){
            return R.ok();
        }
        return R.error(RetnMsg);
    }

    /**
     * Returns true for null, empty or whitespace-only text, using Character.isWhitespace on each
     * character.
     */
    public static boolean isBlank(final CharSequence cs) {
        int strLen = length(cs);
        if (strLen == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static int length(final CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * The default is chosen under the same blank rule, so whitespace-only text is replaced too.
     */
    public static <T extends CharSequence> T defaultIfBlank(final T str, final T defaultStr) {
        return isBlank(str) ? defaultStr : str;
    }

}
