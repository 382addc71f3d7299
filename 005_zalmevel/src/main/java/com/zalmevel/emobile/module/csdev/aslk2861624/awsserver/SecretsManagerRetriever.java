/*
 * Supplies database credentials by reading a secret from AWS Secrets Manager.
 * getDataSourceProperties builds a client for the configured region with the default credential
 * chain, fetches the secret string, parses it as a JSON object, and copies the values under the
 * configured username and password keys into a new entity. The region, secret name and both key
 * names each come from one properties file, falling back to a fixed value when the property is
 * blank. No Redis settings are provided.
 */
package com.zalmevel.emobile.module.csdev.aslk2861624.awsserver;

import com.google.gson.Gson;
import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.module.core.entity.CustomDataSourcePropertiesEntity;
import com.zalmevel.emobile.module.core.entity.CustomRedisPropertiesEntity;
import com.zalmevel.emobile.module.core.service.CustomDataSourceInterface;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.secretsmanager.SecretsManagerClient;
import software.amazon.awssdk.services.secretsmanager.model.GetSecretValueRequest;

public class SecretsManagerRetriever implements CustomDataSourceInterface {

    @Override
    public CustomDataSourcePropertiesEntity getDataSourceProperties() {

        SecretsManagerClient secretsManager = SecretsManagerClient.builder()
                .region(Region.of(getRegion()))
                .credentialsProvider(DefaultCredentialsProvider.create())
                .build();

        // The finally block closes the client even when the fetch or JSON parsing throws. Those
        // exceptions propagate to the caller unchanged.
        try {
            String secretName = getSecreName();

            GetSecretValueRequest getSecretValueRequest = GetSecretValueRequest.builder()
                    .secretId(secretName)
                    .build();

            // 获取密钥的值
            String secret = secretsManager.getSecretValue(getSecretValueRequest).secretString();

            Gson gson = new Gson();
            // The secret string must be a JSON object. A key absent from it makes get return null,
            // and that null is stored in the entity as it is.
            Map<String, String> secretAccount = gson.fromJson(secret, Map.class);

            String username = secretAccount.get(getUserNameKey());
            String password = secretAccount.get(getPasswordKey());
            CustomDataSourcePropertiesEntity customDataSourcePropertiesEntity = new CustomDataSourcePropertiesEntity();
            customDataSourcePropertiesEntity.setUsername(username);
            customDataSourcePropertiesEntity.setPassword(password);
            return customDataSourcePropertiesEntity;
        } finally {
            secretsManager.close();
        }

    }

    /**
     * Declared as Object, which Map.get accepts; it returns the configured key name or the fixed
     * one.
     */
    private Object getPasswordKey() {

        String property = PropertiesUtils.getProperty("csdev/aslk2861624/aslk2861624.properties", "emobile.aslk2861624.accountPassword.key");
        if (StringUtils.isNotBlank(property)) {
            return property;
        }

        return "AccountPassword2";
    }

    private Object getUserNameKey() {

        String property = PropertiesUtils.getProperty("csdev/aslk2861624/aslk2861624.properties", "emobile.aslk2861624.accountName.key");
        if (StringUtils.isNotBlank(property)) {
            return property;
        }

        return "AccountName2";
    }

    private String getRegion() {

        String property = PropertiesUtils.getProperty("csdev/aslk2861624/aslk2861624.properties", "emobile.aslk2861624.region");
        if (StringUtils.isNotBlank(property)) {
            return property;
        }

        return "cn-north-1";
    }

    private String getSecreName() {

        String property = PropertiesUtils.getProperty("csdev/aslk2861624/aslk2861624.properties", "emobile.aslk2861624.secreName");
        if (StringUtils.isNotBlank(property)) {
            return property;
        }

        return "YOUR_SECRET_NAME";
    }

    @Override
    public CustomRedisPropertiesEntity getRedisProperties() {
        // This implementation offers no Redis configuration.
        return null;
    }

}
