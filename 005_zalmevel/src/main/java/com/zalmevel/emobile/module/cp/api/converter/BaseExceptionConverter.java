/*
 * Logs the exception and always throws. A cpType with no mapped platform name, such as 3, gets
 * IllegalArgumentException; every other call gets a CpErrorException that names the platform. A
 * RuntimeException wrapping an IOException gets code -100 and a network message, and any other
 * exception gets -101 with its own message appended.
 */
package com.zalmevel.emobile.module.cp.api.converter;

import com.zalmevel.emobile.module.cp.api.error.CpError;
import com.zalmevel.emobile.module.cp.api.error.CpErrorException;

import java.io.IOException;

import org.slf4j.Logger;

/**
 * 异常转换处理类
 */
public class BaseExceptionConverter {
	public static CpErrorException convertToCpErrorException(Logger logger,Exception e,int cpType) throws CpErrorException{
		logger.error(e.getMessage(),e);
		CpError.CpErrorBuilder builder = CpError.builder();
		String cp = "";
		switch (cpType){
			case 0:
				cp="微信公众号";
				break;
			case 1:
				cp="企业微信";
				break;
			case 2:
				cp="钉钉";
				break;
			case 4:
				cp="蓝信";
				break;
			case 8:
				cp="金蝶云之家";
				break;
			case 21:
				cp="和飞信";
				break;
			case 22:
				cp="WeLink";
				break;		
			case 23:
				cp="飞书";
				break;	
			case 24:
				cp="政务钉钉";
				break;
			default:
				throw new IllegalArgumentException("invalid cpType");			
		}
		int errorCode = -101;
		String errorMsg = "访问" + cp +"接口时出现内部错误";
		// 包装了IO异常的运行时异常视为网络访问问题
		if(e instanceof RuntimeException && e.getCause() instanceof IOException) {
			errorCode = -100;
			errorMsg = "访问" + cp +"接口地址异常，请检查网络配置是否正常";
			// A wrapped IO failure whose message contains Internal Server Error is reported as a
			// fault inside the platform's service instead.
			if(e.getMessage().contains("Internal Server Error")) {
				errorMsg = cp + "服务内部异常";
			}
		}else{
			errorMsg += ": "+e.getMessage();
		}
		CpError error = builder.errorCode(errorCode).errorMsg(errorMsg).build();
		throw new CpErrorException(error);
	}
}
