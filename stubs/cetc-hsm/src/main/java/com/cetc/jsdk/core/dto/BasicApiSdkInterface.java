/*
 * Stand-in for the HSM vendor SDK (com.cetc.jsdk) API: only the file-data-storage calls the web app
 * makes.
 */
package com.cetc.jsdk.core.dto;

import com.cetc.jsdk.core.params.ContextWithHeadLen;
import com.cetc.jsdk.core.params.DataWithHead;
import com.cetc.jsdk.core.params.HSMContext;
import com.cetc.jsdk.core.params.HSMService;

/**
 * Declares signatures only: the one-shot calls take the HSMService, while the Update and Final
 * steps take an HSMContext.
 */
public interface BasicApiSdkInterface {

    HSMService SMSBA_OpenService(String serviceName);

    byte[] SMSBA_FileDataStorage_Encrypt(HSMService service, byte[] data);

    byte[] SMSBA_FileDataStorage_Decrypt(HSMService service, byte[] data);

    ContextWithHeadLen SMSBA_FileDataStorage_EncryptInit(HSMService service);

    byte[] SMSBA_FileDataStorage_EncryptUpdate(HSMContext context, byte[] data);

    DataWithHead SMSBA_FileDataStorage_EncryptFinal(HSMContext context, byte[] data);

    HSMContext SMSBA_FileDataStorage_DecryptInit(HSMService service);

    byte[] SMSBA_FileDataStorage_DecryptUpdate(HSMContext context, byte[] data);

    byte[] SMSBA_FileDataStorage_DecryptFinal(HSMContext context, byte[] data);
}
