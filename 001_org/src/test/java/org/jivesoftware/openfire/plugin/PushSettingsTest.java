/*
 * Checks the push-related settings of the server plug-in: the HTTP proxy properties file, the
 * upload of a VoIP certificate, the unified push text, clearing of push devices, and the choice of
 * a display name by language. Each test calls a job through the signed HTTP interface or a utility
 * class directly. It then inspects the conf directory under the Jive home, JiveGlobals properties,
 * the ofpushdevice table or Redis.
 */
package org.jivesoftware.openfire.plugin;

import static org.jivesoftware.openfire.plugin.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.server.util.UsernameUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.jivesoftware.openfire.plugin.util.HttpProxyForPush;
import org.jivesoftware.openfire.plugin.util.PushSettingUtil;
import org.jivesoftware.util.JiveGlobals;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PushSettingsTest {

    @BeforeAll
    static void host() throws Exception {
        start();
    }

    @Test
    void httpProxySettingsAreReadAndWrittenKeyByKey() throws Exception {
        // Writing the proxy file before the call lets getHttpProxy return values the test
        // controls.
        File file = new File(JiveGlobals.getHomeDirectory(), "conf/httpProxy.properties");
        try (FileWriter w = new FileWriter(file)) {
            w.write("userProxy=true\nproxyHost=127.0.0.1\nproxyPort=3128\n");
        }
        // Clearing the singleton makes the next read load the file again instead of reusing
        // settings held from an earlier call.
        HttpProxyForPush.setInstance(null);
        JSONObject proxy = api("server", "getHttpProxy").getJSONObject("data");
        assertTrue(proxy.getBooleanValue("userProxy"));
        assertEquals("127.0.0.1", proxy.getString("proxyHost"));
        assertEquals(3128, proxy.getIntValue("proxyPort"));

        // Only proxyPort is sent. The file must still hold proxyHost afterwards, so the job
        // updates the given key rather than rewriting every key.
        api("server", "setHttpProxy", "proxyPort", "8080");
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            saved.load(in);
        }
        assertEquals("8080", saved.getProperty("proxyPort"));
        assertEquals("127.0.0.1", saved.getProperty("proxyHost"));
    }

    @Test
    void pushKitUploadAcceptsOnlyVoipP12() throws Exception {
        File target = new File(JiveGlobals.getHomeDirectory(), "conf/voip.p12");
        // The data code is 1 when voip.p12 is stored, and the file lands at conf/voip.p12 despite
        // the upload/ prefix. It is 3 for any other file name, and 0 when no filename is given.
        assertEquals(1, call("server", true, RUN.getBytes(), "method", "uploadPushKit", "filename", "upload" + File.separator + "voip.p12").getIntValue("data"));
        assertEquals(RUN, new String(Files.readAllBytes(target.toPath())));
        assertEquals(3, call("server", true, new byte[1], "method", "uploadPushKit", "filename", "other.p12").getIntValue("data"));
        assertEquals(0, call("server", true, new byte[1], "method", "uploadPushKit").getIntValue("data"));
    }

    @Test
    void unifiedPushTextComesFromPropertyElseFromBundle() throws Exception {
        JiveGlobals.setProperty("isUserUnifiedPush", "true");
        // With an empty value, init is expected to take the default text from the resource bundle;
        // a non-empty value replaces it, as the second step shows.
        JiveGlobals.setProperty("isUserUnifiedPushValue", "");
        api("server", "pushSettingUtilDataInit");
        assertTrue(PushSettingUtil.isUserUnifiedPush);
        assertEquals("\u60a8\u6709\u4e00\u6761\u65b0\u6d88\u606f", PushSettingUtil.isUserUnifiedPushValue);

        JiveGlobals.setProperty("isUserUnifiedPushValue", "New " + RUN);
        api("server", "pushSettingUtilDataInit");
        assertEquals("New " + RUN, PushSettingUtil.isUserUnifiedPushValue);
    }

    @Test
    void clearPushDataDropsMobileDevicesAndTheirCache() throws Exception {
        exec("insert into ofpushdevice (userid, devicetype) values (?, 100)", "cp" + RUN);
        exec("insert into ofpushdevice (userid, devicetype) values (?, 300)", "cp" + RUN);
        redis().set("push_device:cp" + RUN, "{}", 60);
        api("server", "clearPushData");
        // group_concat joins all remaining device types with commas, so "300" alone proves the row
        // with type 100 was deleted.
        assertEquals("300", query("select group_concat(devicetype) from ofpushdevice where userid = ?", "cp" + RUN));
        // The cached device entry for the user is dropped along with the rows.
        assertNull(redis().get("push_device:cp" + RUN));
    }

    @Test
    void userNameFollowsCachedThenStoredLanguage() throws Exception {
        String name = "{\"zh\":\"\u5f20\",\"en\":\"Zhang\",\"ja\":\"\"}";
        // The language cached in push_device:<id> wins, giving en. un2 has only a stored ja row,
        // whose empty value falls back to en. un3 has neither and gets the zh value. A name that
        // is not JSON is returned unchanged.
        redis().set("push_device:un1" + RUN, "{\"language\":\"en\"}", 60);
        assertEquals("Zhang", UsernameUtil.getUserName("un1" + RUN, name));
        exec("insert into ofpushdevice (userid, devicetype, language) values (?, 300, 'ja')", "un2" + RUN);
        assertEquals("Zhang", UsernameUtil.getUserName("un2" + RUN, name), "empty ja falls back to en");
        assertEquals("\u5f20", UsernameUtil.getUserName("un3" + RUN, name));
        assertEquals("Li Lei", UsernameUtil.getUserName("un3" + RUN, "Li Lei"));
    }
}
