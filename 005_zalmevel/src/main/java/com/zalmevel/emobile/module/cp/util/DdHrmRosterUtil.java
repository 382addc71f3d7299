/*
 * Converts OA roster values into the codes used by DingTalk's smart-HR roster and builds the
 * update_hr_info request body from them. Callers normalize raw values with mapEmployeeStatus,
 * mapEmployeeType, mapProbationPeriodType and formatDate. Each of these returns null when a value
 * has no counterpart. Callers can then ask fieldChanged whether a mapped value differs from the
 * stored one, and pass the results to buildSmartworkUpdateRequest, which drops blank fields and
 * empty groups. throttleSmartworkApi counts calls through one process-wide counter shared by every
 * thread, and the two isRateLimitError overloads classify error codes or exception chains as
 * throttling.
 */
package com.zalmevel.emobile.module.cp.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 钉钉智能人事花名册字段映射与字段名常量。
 * <p>
 * field_code 格式：sys01-xxx（sys01 分组），sys00-xxx（sys00 分组）。
 * </p>
 */
public final class DdHrmRosterUtil {

    private DdHrmRosterUtil() {
    }

    // ========== 分组编码 ==========
    public static final String GROUP_SYS00 = "sys00";
    public static final String GROUP_SYS01 = "sys01";

    // ========== 字段编码 ==========
    public static final String FIELD_EMPLOYEE_STATUS = "sys01-employeeStatus";
    public static final String FIELD_EMPLOYEE_TYPE = "sys01-employeeType";
    public static final String FIELD_CONFIRM_JOIN_TIME = "sys00-confirmJoinTime";
    public static final String FIELD_REGULAR_TIME = "sys01-planRegularTime";
    public static final String FIELD_PROBATION_PERIOD_TYPE = "sys01-probationPeriodType";

    // ========== 钉钉 employeeStatus 编码 ==========
    public static final String DD_STATUS_PROBATION = "2";
    public static final String DD_STATUS_FORMAL = "3";

    // ================================================================
    // employeeStatus 值映射
    // ================================================================
    /**
     * 将 OA hrdStatus / status 编码映射为钉钉 employeeStatus 编码。
     * <p>
     * 映射规则：0 / 3 / 试用 / 试用期 / 试用延期→2(试用期)，
     * 1 / 正式→3(正式)，其他值→null(不同步)。
     * </p>
     *
     * @param oaStatus OA 原始 hrdStatus 或 status 值（可以是数字字符串或代码文本）
     * @return 钉钉 employeeStatus 编码，不映射时返回 null
     */
    public static String mapEmployeeStatus(String oaStatus) {
        if (StringUtils.isBlank(oaStatus)) {
            return null;
        }
        // Only surrounding whitespace is tolerated; the rest must match exactly. OA codes and
        // DingTalk codes are separate spaces, so an OA "3" yields DD_STATUS_PROBATION ("2"), not
        // "3".
        String v = oaStatus.trim();
        // 试用 / 试用期 / 试用延期 → 试用期
        if ("0".equals(v) || "3".equals(v) || "试用".equals(v) || "试用延期".equals(v) || "试用期".equals(v)) {
            return DD_STATUS_PROBATION;
        }
        // 正式 → 正式
        if ("1".equals(v) || "正式".equals(v)) {
            return DD_STATUS_FORMAL;
        }
        // 其他类型，钉钉无对应值
        return null;
    }

    // ================================================================
    // employeeType 值映射
    // ================================================================
    /**
     * 将 OA 类型编码映射为钉钉 employeeType 编码。
     * <p>
     * OA 类型 → 钉钉类型：<br/>
     * 1(全日制)→1, 2(兼职)→2, 3(实习)→3, 4(劳务派遣)→4,
     * 5(退休返聘)→5, 6(劳务外包)→6, 0(无类型)→0, 其他→null
     * </p>
     *
     * @param oaEmployeeType OA 原始 type 值
     * @return 钉钉 employeeType 编码，不映射时返回 null
     */
    public static String mapEmployeeType(String oaEmployeeType) {
        if (StringUtils.isBlank(oaEmployeeType)) {
            return null;
        }
        String v = oaEmployeeType.trim();
        // Exact matches for every type are tried before any substring test, so a code like "2"
        // never reaches the fuzzy branch. The substring tests then run in fixed order and the
        // first keyword found wins, e.g. "全职实习" contains both 全职 and 实习 and returns "1".
        if ("0".equals(v) || "无类型".equals(v) || "无".equals(v) || "空".equals(v)) {
            return "0";
        }
        if ("1".equals(v) || "全职".equals(v) || "全日制".equals(v)) {
            return "1";
        }
        if ("2".equals(v) || "兼职".equals(v)) {
            return "2";
        }
        if ("3".equals(v) || "实习".equals(v) || "实习生".equals(v)) {
            return "3";
        }
        if ("4".equals(v) || "劳务派遣".equals(v) || "派遣".equals(v)) {
            return "4";
        }
        if ("5".equals(v) || "退休返聘".equals(v) || "返聘".equals(v)) {
            return "5";
        }
        if ("6".equals(v) || "劳务外包".equals(v) || "外包".equals(v)) {
            return "6";
        }
        // 精确匹配失败时按关键字模糊匹配
        if (v.contains("全职") || v.contains("全日制")) {
            return "1";
        }
        if (v.contains("兼职")) {
            return "2";
        }
        if (v.contains("实习")) {
            return "3";
        }
        if (v.contains("派遣")) {
            return "4";
        }
        if (v.contains("返聘")) {
            return "5";
        }
        if (v.contains("外包")) {
            return "6";
        }
        if (v.contains("无类型")) {
            return "0";
        }
        // Text containing none of the keywords, such as an unrelated label, ends here.
        return null;
    }

    // ================================================================
    // probationPeriodType 值映射
    // ================================================================
    /**
     * 将 OA 试用期描述映射为钉钉 probationPeriodType 编码。
     * <p>
     * 钉钉编码：1=无试用期, 2=1个月, 3=2个月, 4=3个月, 5=4个月, 6=5个月, 7=6个月, 8=其他
     * </p>
     * <p>
     * OA 值类型为 base 文本，可能表现为：<br/>
     * - "无" / "无试用期" / "0" → 1(无试用期)<br/>
     * - "1个月" / "1" → 2<br/>
     * - "6个月" / "6" → 7<br/>
     * - "6个月以上" → 8(其他)<br/>
     * - "其他" 或其它非数字值 → 8(其他)
     * </p>
     *
     * @param oaProbation OA 原始 probation 值
     * @return 钉钉 probationPeriodType 编码，值为空时返回 null
     */
    public static String mapProbationPeriodType(String oaProbation) {
        if (StringUtils.isBlank(oaProbation)) {
            return null;
        }
        String v = oaProbation.trim();

        // 无试用期
        if ("无试用期".equals(v) || "无".equals(v) || "0".equals(v) || "没有".equals(v)) {
            return "1";
        }

        // 其他
        if ("其他".equals(v) || "其它".equals(v)) {
            return "8";
        }

        // 尝试解析月份"N个月"
        Matcher mm = MONTH_PATTERN.matcher(v);
        // find() searches anywhere in the text and 个 is optional, so "3月" and "试用3个月" both match.
        // The month test runs before the day test, so text holding both units uses the months.
        // Example: "3个月" gives 3, and monthToDdOption(3) returns "4".
        if (mm.find()) {
            int months = Integer.parseInt(mm.group(1));
            if (months >= 6 && v.substring(mm.end()).trim().startsWith("以上")) {
                return "8";
            }
            return monthToDdOption(months);
        }

        // 尝试解析天数"N天"
        Matcher dm = DAY_PATTERN.matcher(v);
        // Days are folded into months by daysToDdOption, e.g. "45天" gives 45/30.0 = 1.5, which
        // rounds to 2 and returns "3".
        if (dm.find()) {
            int days = Integer.parseInt(dm.group(1));
            return daysToDdOption(days);
        }

        // 纯数字：1~6 视为月份
        if (StringUtils.isNumeric(v)) {
            // Reached only for text made entirely of digits. Strings such as "-1" or "1.5" fail
            // isNumeric and fall through to "8".
            int num = Integer.parseInt(v);
            if (num == 0) {
                return "1";
            }
            if (num >= 1 && num <= 6) {
                return monthToDdOption(num);
            }
            // 7 以上且为 30 的倍数时按天数换算为月份
            if (num >= 7) {
                // Digit-only values of 7 or more are treated as days when divisible by 30,
                // otherwise as "other". For example, "60" gives 2 months and returns "3", "180"
                // gives 6 months and returns "7", and "10" returns "8".
                if (num % 30 == 0) {
                    return daysToDdOption(num);
                }
                if (num > 6) {
                    return "8";
                }
            }
        }

        // 其他无法识别的值
        return "8";
    }

    /**
     * 月份 → 钉钉 probationPeriodType 选项值
     * 1→2, 2→3, 3→4, 4→5, 5→6, 6→7, >6→8
     */
    private static String monthToDdOption(int months) {
        // Zero or negative months mean no probation, e.g. "0个月" matched by the month pattern
        // returns "1".
        if (months <= 0) {
            return "1";
        }
        if (months >= 1 && months <= 6) {
            return String.valueOf(months + 1);
        }
        return "8";
    }

    /**
     * 天数 → 钉钉 probationPeriodType 选项值
     * 按 30 天一个月四舍五入折算后映射
     */
    private static String daysToDdOption(int days) {
        if (days <= 0) {
            return "1";
        }
        // Math.round rounds halves up after float division: 15 days is 0.5, which becomes 1 month
        // and returns "2", while 14 days is about 0.47, which becomes 0 and returns "1".
        int months = Math.round(days / 30.0f);
        return monthToDdOption(months);
    }

    // ================================================================
    // 日期格式化
    // ================================================================
    /**
     * 将 OA 日期字符串格式化为 yyyy-MM-dd。
     * <p>
     * 支持常见格式：yyyy-MM-dd、yyyy-MM-dd HH:mm:ss、yyyy/MM/dd、
     * yyyy/MM/dd HH:mm:ss、yyyy.MM.dd、yyyyMMdd、yyyy-MM-dd'T'HH:mm:ss、
     * 时间戳（10 位秒或 13 位毫秒）
     * </p>
     *
     * @param oaDate OA 原始日期值（可以是文本、时间戳字符串等）
     * @return 格式化后的 yyyy-MM-dd 字符串，无法解析时返回 null
     */
    public static String formatDate(String oaDate) {
        if (StringUtils.isBlank(oaDate)) {
            return null;
        }
        String v = oaDate.trim();
        // 已经是 yyyy-MM-dd 格式
        if (v.length() >= 10 && v.charAt(4) == '-' && v.charAt(7) == '-') {
            // Any text whose fifth and eighth characters are '-' is cut to its first ten
            // characters without parsing. A time part or a 'T' suffix is therefore dropped here.
            return v.substring(0, 10);
        }
        // 10 位视为秒级时间戳，13 位视为毫秒级时间戳
        if (StringUtils.isNumeric(v) && (v.length() == 10 || v.length() == 13)) {
            // Ten digits are seconds and are scaled by 1000, thirteen digits are milliseconds. An
            // eight-digit yyyyMMdd value fails the length test and goes to the pattern parser
            // below. Formatting uses the JVM's default time zone.
            long ts = Long.parseLong(v);
            if (v.length() == 10) {
                ts *= 1000;
            }
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ts));
        }
        // 尝试常见格式解析
        try {
            // DateUtils.parseDate tries the patterns in order and throws ParseException when none
            // matches, which the catch turns into null. A new SimpleDateFormat is built per call
            // because that class is not thread-safe.
            Date date = DateUtils.parseDate(v,
                    "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd",
                    "yyyy/MM/dd HH:mm:ss", "yyyy.MM.dd", "yyyyMMdd",
                    "yyyy-MM-dd'T'HH:mm:ss");
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception e) {
            return null;
        }
    }

    // ================================================================
    // 增量对比
    // ================================================================
    /**
     * OA 映射值与本地值是否不同（用于增量同步判断）。
     *
     * @param localValue     本地表当前值
     * @param oaMappedValue  OA 映射后的值
     * @return true 表示不同，应同步
     */
    public static boolean fieldChanged(String localValue, String oaMappedValue) {
        // A blank mapped value never counts as a change, so an unmappable OA value cannot clear
        // local data. For example, local null against "2" is true, and "2" against "2" is false.
        return StringUtils.isNotBlank(oaMappedValue)
                && !StringUtils.equals(localValue, oaMappedValue);
    }

    // ================================================================
    // 钉钉 API 限流控制（智能人事接口）
    // ================================================================

    private static final int SMARTWORK_QPS_BATCH = 18;
    private static final int SMARTWORK_QPM_BATCH = 1400;
    /**
     * Never reset, so counts accumulate for the life of the class across all callers and threads.
     */
    private static final AtomicInteger SMARTWORK_API_CALLS = new AtomicInteger();

    /**
     * 智能人事接口限流控制：每 18 次调用暂停 1 秒，每 1400 次调用暂停 1 分钟。
     */
    public static void throttleSmartworkApi() {
        // incrementAndGet gives each caller a distinct count, so only the caller that lands on a
        // multiple sleeps; other threads continue. At 12600, a multiple of both 18 and 1400, the
        // caller sleeps 1 s and then 60 s.
        int count = SMARTWORK_API_CALLS.incrementAndGet();
        try {
            if (count % SMARTWORK_QPS_BATCH == 0) {
                Thread.sleep(1000L);
            }
            if (count % SMARTWORK_QPM_BATCH == 0) {
                Thread.sleep(60000L);
            }
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt flag when it throws, so it is restored before
            // wrapping the exception, letting callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断钉钉返回是否为限流错误码（90002/90018）。
     *
     * @param errcode 钉钉返回 errcode
     * @return true 表示限流
     */
    public static boolean isRateLimitError(int errcode) {
        return errcode == 90002
                || errcode == 90018;
    }

    /**
     * 判断异常消息/Cause 是否为钉钉限流。
     *
     * @param t 异常
     * @return true 表示限流
     */
    public static boolean isRateLimitError(Throwable t) {
        if (t == null) {
            return false;
        }
        // A null message becomes an empty string so the contains checks cannot throw.
        String msg = StringUtils.defaultString(t.getMessage());
        if (msg.contains("90002") || msg.contains("90018")
                || msg.contains("QpsLimit")
                || msg.contains("超出重试次数")
                || msg.contains("调用次数超过限制")) {
            return true;
        }
        // Walks the cause chain until a message matches or a cause is null. The identity check
        // stops an exception that names itself as its cause.
        if (t.getCause() != null && t.getCause() != t) {
            return isRateLimitError(t.getCause());
        }
        return false;
    }

    // ================================================================
    // 钉钉 update_hr_info 请求构建
    // ================================================================

    /**
     * 组织 update_hr_info 请求体。
     * <p>
     * 结构：param → groups（[sys00, sys01...]）→ sections → section。
     * 每个非空字段填入对应 group 的 section。
     * </p>
     *
     * @param ddUserId            钉钉用户 ID (param.userid)
     * @param agentId             应用 ID (agentid)
     * @param employeeStatus      钉钉 employeeStatus 编码（sys01-employeeStatus）
     * @param employeeType        钉钉 employeeType 编码（sys01-employeeType）
     * @param confirmJoinTime     入职日期 yyyy-MM-dd（sys00-confirmJoinTime）
     * @param regularTime         计划转正日期 yyyy-MM-dd（sys01-planRegularTime）
     * @param probationPeriodType 钉钉 probationPeriodType 编码（sys01-probationPeriodType）
     * @return 请求体 JsonObject，无字段映射时返回 null
     */
    public static JsonObject buildSmartworkUpdateRequest(String ddUserId, String agentId,
            String employeeStatus, String employeeType,
            String confirmJoinTime, String regularTime,
            String probationPeriodType) {

        // Returns before building anything, so callers must treat null as nothing to send.
        if (StringUtils.isBlank(ddUserId)) {
            return null;
        }

        // 为每个分组构建 section 字段数组
        JsonArray sys00Fields = new JsonArray();
        JsonArray sys01Fields = new JsonArray();

        // sys00-confirmJoinTime
        addFieldIfNotBlank(sys00Fields, FIELD_CONFIRM_JOIN_TIME, confirmJoinTime);

        // sys01-employeeStatus
        addFieldIfNotBlank(sys01Fields, FIELD_EMPLOYEE_STATUS, employeeStatus);
        // sys01-employeeType
        addFieldIfNotBlank(sys01Fields, FIELD_EMPLOYEE_TYPE, employeeType);
        // sys01-planRegularTime（计划转正日期）
        addFieldIfNotBlank(sys01Fields, FIELD_REGULAR_TIME, regularTime);
        // sys01-probationPeriodType
        addFieldIfNotBlank(sys01Fields, FIELD_PROBATION_PERIOD_TYPE, probationPeriodType);

        // 全部为空则返回 null
        if (sys00Fields.size() == 0 && sys01Fields.size() == 0) {
            // Null is also returned when the user id is valid but every field value is blank.
            return null;
        }

        // 构建 groups 数组
        JsonArray groups = new JsonArray();
        // sys00 is always added before sys01, so groups appear in that order. A group whose
        // section is empty is left out entirely.
        addGroupIfNotEmpty(groups, GROUP_SYS00, sys00Fields);
        addGroupIfNotEmpty(groups, GROUP_SYS01, sys01Fields);

        // 构建 param
        JsonObject param = new JsonObject();
        // Example: with only employeeStatus "3", param holds groups =
        // [{sections:[{section:[{field_code:"sys01-employeeStatus", value:"3"}]}],
        // group_id:"sys01"}] plus userid.
        param.add("groups", groups);
        param.addProperty("userid", ddUserId);

        // 外层请求体
        JsonObject request = new JsonObject();
        // A null agentId is sent as an empty string rather than omitted.
        request.addProperty("agentid", StringUtils.defaultString(agentId));
        request.add("param", param);

        return request;
    }

    /**
     * 构建一个分组（sys00 / sys01），仅当 section 字段数组非空时追加。
     */
    private static void addGroupIfNotEmpty(JsonArray groups, String groupId, JsonArray sectionJA) {
        if (sectionJA == null || sectionJA.size() == 0) {
            return;
        }
        // section
        JsonObject sectionObj = new JsonObject();
        sectionObj.add("section", sectionJA);
        // sections 数组（一个 group 下只有一个 section）
        JsonArray sectionsJA = new JsonArray();
        sectionsJA.add(sectionObj);
        // group
        JsonObject groupObj = new JsonObject();
        groupObj.add("sections", sectionsJA);
        groupObj.addProperty("group_id", groupId);
        groups.add(groupObj);
    }

    /**
     * 如果字段值非空，向 section 数组追加一个字段。
     */
    private static void addFieldIfNotBlank(JsonArray section, String fieldCode, String value) {
        // Whitespace-only values count as blank. A non-blank value is stored as given, without
        // trimming.
        if (StringUtils.isNotBlank(value)) {
            JsonObject field = new JsonObject();
            field.addProperty("field_code", fieldCode);
            field.addProperty("value", value);
            section.add(field);
        }
    }

    /** "N个月" 正则 */
    private static final Pattern MONTH_PATTERN =
            Pattern.compile("(\\d+)\\s*个?月");
    /** "N天" 正则 */
    private static final Pattern DAY_PATTERN =
            Pattern.compile("(\\d+)\\s*天");
}
