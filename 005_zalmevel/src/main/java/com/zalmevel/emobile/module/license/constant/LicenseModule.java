/*
 * Maps each licensed module to a fixed integer id and offers two lookups, by trimmed
 * case-insensitive name or by id, that scan values() and return null when nothing matches.
 */
package com.zalmevel.emobile.module.license.constant;

/**
 * 授权模块：id与客户端类型（cpType）一致
 */
public enum LicenseModule {

	/**
	 * Ids are not contiguous and include negatives; for example JDYZJ is 8 and FXXK is 11.
	 */
	EM(-2), EMPC(-1), MP(0), CP(1), DD(2), JL(3), LX(4), GZB(5), JDYZJ(8), FXXK(11), HFX(21), WL(22), FS(23), DG(24);

	private final int id;

	LicenseModule(int id) {
		this.id = id;
	}

	public int id() {
		return id;
	}

	/**
	 * 按模块标识（不区分大小写）解析，未知模块返回null
	 */
	public static LicenseModule parse(String module) {
		if (module == null) {
			return null;
		}
		for (LicenseModule m : values()) {
			if (m.name().equalsIgnoreCase(module.trim())) {
				return m;
			}
		}
		return null;
	}

	/**
	 * 按id查找，未知id返回null
	 */
	public static LicenseModule valueOf(Integer id) {
		// This overload takes an Integer and returns null for an unknown or null id, while the
		// built-in valueOf(String) throws for an unknown name.
		if (id == null) {
			return null;
		}
		for (LicenseModule m : values()) {
			if (m.id == id.intValue()) {
				return m;
			}
		}
		return null;
	}
}
