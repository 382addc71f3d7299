/*
 * Checks GetLocation.getAddressStr with the map URL and key rows of em_sys_config_data pointed at
 * the local OutsideServers. Each test writes both rows through mapSetting and clears the
 * ConfigDataCacheUtil cache. After each test, the rows are deleted and the cache is cleared again.
 * GeocodeHandler.requests() gives a request count, which the blank-key test reads before and after
 * its call.
 */
package com.zalmevel.emobile.module.sys.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import outside.GeocodeHandler;
import outside.OutsideServers;

/**
 * 经纬度取地址：设置指向本地替身
 */
class GetLocationTest extends AppTestBase {

	static OutsideServers servers;

	@BeforeAll
	static void startOutsideServers() throws Exception {
		servers = OutsideServers.start(0);
	}

	@AfterAll
	static void stopOutsideServers() {
		servers.stop();
	}

	@AfterEach
	void removeSettings() {
		jdbc.update("delete from em_sys_config_data where data_tag in ('emobile.gAODEMapUrl', 'emobile.gAODEMapKey')");
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}

	/**
	 * Writes URL and key together, then clears the static cache so getAddressStr reads the new
	 * pair rather than cached values.
	 */
	private void mapSetting(String key) {
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.gAODEMapUrl', ?)", servers.url());
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.gAODEMapKey', ?)", key);
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}

	@Test
	void addressOfNearestKnownPoint() {
		mapSetting("k-map-key");
		assertEquals("上海市黄浦区人民大道200号", GetLocation.getAddressStr("121.4738", "31.2305"));
	}

	@Test
	void blankKeyMakesNoCall() {
		mapSetting("");
		// The unchanged request count shows that an empty key returns null without any request
		// reaching the geocode handler.
		int before = GeocodeHandler.requests();
		assertNull(GetLocation.getAddressStr("121.4738", "31.2305"));
		assertEquals(before, GeocodeHandler.requests());
	}
}
