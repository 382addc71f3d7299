/*
 * Supplies database credentials read from application-custom.properties, passing the username and
 * then the password through HSM_EncryptDecryptData of the shared HSMUtil instance. It provides no
 * Redis settings.
 */
package com.zalmevel.emobile.module.csdev.hebyh3628564.config;

import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.module.core.entity.CustomDataSourcePropertiesEntity;
import com.zalmevel.emobile.module.core.entity.CustomRedisPropertiesEntity;
import com.zalmevel.emobile.module.core.service.CustomDataSourceInterface;

import org.apache.commons.configuration2.PropertiesConfiguration;

public class HebyhDataSourceProperties implements CustomDataSourceInterface {

	@Override
	public CustomDataSourcePropertiesEntity getDataSourceProperties() {
		PropertiesConfiguration properties = PropertiesUtils.getProperties("application-custom.properties");

		CustomDataSourcePropertiesEntity custom = new CustomDataSourcePropertiesEntity();
		
		String username = properties.getString("spring.datasource.username");
		String password = properties.getString("spring.datasource.password");
		// The same instance handles both values, and whatever it returns is stored with no null
		// check.
		HSMUtil util = HSMUtil.getInstance();
		
		username = util.HSM_EncryptDecryptData(username);
		custom.setUsername(username);
		
		password = util.HSM_EncryptDecryptData(password);
		custom.setPassword(password);
        
        return custom;
	}

	@Override
	public CustomRedisPropertiesEntity getRedisProperties() {
		// Always null, so callers get no Redis settings from this class.
		return null;
	}

}
