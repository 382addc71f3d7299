/*
 * Wraps every method annotated with SysLog, times the call and hands an OperationLogEntity to
 * LogService. around() may evaluate the annotation's SpEL expression before the call, generates
 * the log id, proceeds, and then saves. A successful call is logged only when it returns an R,
 * which also gets the id under "operationLogId". A throwable is logged through R.error(-2, ...)
 * and then rethrown. saveSysLog builds the entry from the annotation, cached user, target method,
 * JSON-serialized arguments, result and request headers and IP, signs it and sends it. Any failure
 * in that step is only logged, so logging never changes what the intercepted call returns or
 * throws.
 */
package com.zalmevel.emobile.module.log.aspect;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.emobile.api.annotation.LogModule;
import com.zalmevel.emobile.api.annotation.SysLog;
import com.zalmevel.emobile.api.generator.IdGenerator;
import com.zalmevel.emobile.common.util.HttpContextUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.AuditLogUtil;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.module.log.entity.OperationLogEntity;
import com.zalmevel.emobile.module.log.resolver.BeanFactoryResolver;
import com.zalmevel.emobile.module.log.service.LogService;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionException;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;

/**
 * 系统日志，切面处理类
 *
 */
@Aspect
@Component
public class OperationLogAspect {
	
	private static Logger logger = LoggerFactory.getLogger(OperationLogAspect.class);
	
	@Autowired
	private LogService logService;
	
	/**
	 * The generated id is cast to String in around() before the method runs, so the configured
	 * generator must produce String ids.
	 */
	@Autowired
	private IdGenerator<?> idGenerator;

	/**
	 * Shared across calls; parseExpression builds a fresh evaluation context each time, so no
	 * per-call state is kept on the parser.
	 */
	private static ExpressionParser parser = new SpelExpressionParser();
	
	/**
	 * One mapper serializes arguments, results and headers for every intercepted call.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	@Pointcut("@annotation(com.zalmevel.emobile.api.annotation.SysLog)")
	private void logPointCut() { 
		
	}
	
	@Around("logPointCut()")
	public Object around(ProceedingJoinPoint point) throws Throwable {
		MethodSignature signature = (MethodSignature) point.getSignature();
		Method method = signature.getMethod();
		
		// Null is tolerated here and in saveSysLog; without the annotation the entry simply lacks
		// operation, module and data name.
		SysLog sysLog = method.getAnnotation(SysLog.class);

		String dataName = null;
		// In before-mode the expression is evaluated ahead of proceed(), so it reads the arguments
		// before the method can change them.
		if(sysLog != null) {
			String expression = sysLog.expression();
			boolean before = sysLog.before();
			if(StringUtils.isNotBlank(expression) && before) {
				dataName = parseExpression(point, expression);
			}
		}
		// Taken before the call; saveSysLog uses it as createTime only when the entity has none.
		Date operationTime = new Date();
		// Generated up front so the same id goes both into the returned R and into the saved
		// entity.
		String logId = (String) idGenerator.generateId();
		
		//执行时长(毫秒)
		long beginTime = System.currentTimeMillis();
		
		try {
			//执行方法
			Object result = point.proceed();
			
			// Measures only proceed(); expression evaluation and log assembly are excluded.
			long costTime = System.currentTimeMillis() - beginTime;
			
			//返回值为R时，将日志ID放入返回结果中并保存日志
			if(result instanceof R) {
				// Non-R return values skip this block entirely, so those successful calls produce
				// no log entry.
				R r = (R) result;
				// Mutates the returned object itself, so the caller receives the log id inside its
				// normal result.
				r.put("operationLogId", logId);
				saveSysLog(point, sysLog, operationTime, logId, dataName, costTime, r);
			}
			
			return result;
		}catch (Throwable t) {
			logger.error(t.getMessage(), t);
			
			long costTime = System.currentTimeMillis() - beginTime;
			
			//保存日志
			saveSysLog(point, sysLog, operationTime, logId, dataName, costTime, R.error(-2, t.getClass().getName() + ":" + t.getMessage()));
			
			// Rethrown after saving so the caller still sees the original failure; the log write
			// cannot replace it because saveSysLog swallows its own errors.
			throw t;
		}

	}
	
	/**
	 * The whole body sits in one try, so any failure (user lookup, header serialization, signing,
	 * send) drops the entry and is only logged.
	 */
	private void saveSysLog(ProceedingJoinPoint point, SysLog sysLog, Date operationTime, 
			String logId, String dataName, long costTime, R result) {
		try {
			OperationLogEntity log = new OperationLogEntity();
			log.setId(logId);
			
			//注解上的描述
			if (sysLog != null) {
				String operation = sysLog.value();
				LogModule module = sysLog.module();
				if(StringUtils.isNotBlank(operation)) {
					log.setOperation(operation.trim());
				}
				// NONE means no module, leaving the module field unset.
				if(module != LogModule.NONE) {
					log.setModule(module.value());
				}
			}
			
			if(sysLog != null) {
				String expression = sysLog.expression();
				boolean before = sysLog.before();
				// Before-mode reuses the value computed in around(), which is null if evaluation
				// failed. After-mode evaluates now, once the method has run, using the trimmed
				// expression.
				if(StringUtils.isNotBlank(expression)) {
					if(before) {
						log.setDataName(dataName);
					}else {
						log.setDataName(parseExpression(point, expression.trim()));
					}
				}
			}
			
			// With no cached user, all user and tenant fields stay unset.
			SysBaseUserEntity user = BaseUserCacheUtil.getCurrentBaseUser();
			if(user != null) {
				log.setBaseUserId(user.getId());
				log.setBaseUserName(user.getUserName());
				log.setHrmUserId(user.getHrmUserId());
				log.setHrmUserName(user.getHrmUserName());
				log.setTenantId(user.getTenantId());
			}
			
			MethodSignature signature = (MethodSignature) point.getSignature();
			// Uses the runtime class of the target object, so the recorded name may differ from
			// the class that declares the annotated method.
			String className = point.getTarget().getClass().getName();
			String methodName = signature.getName();
			log.setMethod(className + "." + methodName + "()");
			
			//请求的参数
			Object[] args = point.getArgs();
			// Arguments are stored as a JSON array of per-argument JSON strings; see
			// serializeArgs.
			log.setParams(serializeArgs(args));
			
			//设置执行时间
			log.setCostTime(costTime);
	        
			//设置结果
			log.setErrorCode(result.getErrorCode());
			log.setErrorMsg(result.getErrorMsg());
			// When Jackson cannot serialize the result, its toString() is stored instead of
			// dropping the entry.
			try {
				log.setReturnJsonData(mapper.writeValueAsString(result));
			} catch (JsonProcessingException e) {
				log.setReturnJsonData(result.toString());
			}
			
			// Null outside a web request; the else branch then stores fixed placeholder texts for
			// headers and IP.
			HttpServletRequest request = HttpContextUtils.getHttpServletRequest();
			if(request != null) {
				Enumeration<String> headerNames = request.getHeaderNames();
				// Maps each header name to all of its values; a header whose value enumeration is
				// null maps to null.
				Map<String, List<String>> headers = null;
				if(headerNames != null) {
					headers = new HashMap<String, List<String>>();
					while(headerNames.hasMoreElements()) {
						String headerName = headerNames.nextElement();
						Enumeration<String> headerValues = request.getHeaders(headerName);
						List<String> values = null;
						if(headerValues != null) {
							values = new ArrayList<String>();
							while(headerValues.hasMoreElements()) {
								values.add(headerValues.nextElement());
							}
						}
						headers.put(headerName, values);
					}
					// Unlike the result, header serialization has no fallback: a failure here
					// reaches the outer catch and the entry is not sent.
					log.setHeaders(mapper.writeValueAsString(headers));
				}
				
				log.setIp(WebUtils.getIpAddr(request));
			}else {
				log.setHeaders("非web环境，无法获取请求头信息");
				log.setIp("非web环境，无法获取请客户端IP信息");
			}
			
			if(log.getCreateTime() == null) {
				log.setCreateTime(operationTime);
			}
			
			// Signed only after every field is filled, so the signature is derived from the final
			// entity.
			log.setSign(AuditLogUtil.getSign(log));
			
			logService.send(log);
			
			// On the success path the id is already in the R. This branch covers the error R built
			// in around(), whose id is passed to LogUtils instead.
			if(result.get("operationLogId") == null) {
				LogUtils.setLogId(logId);
			}
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 解析注解上的SpEL表达式，方法参数按参数名作为变量
	 */
	private String parseExpression(ProceedingJoinPoint point, String expression) {
		// A fresh context per call, so variables from one invocation never leak into another;
		// @bean references resolve through BeanFactoryResolver.
		StandardEvaluationContext context = new StandardEvaluationContext();
		context.setBeanResolver(new BeanFactoryResolver());
		MethodSignature signature = (MethodSignature) point.getSignature();
		// Each argument becomes a #name variable. If names are unavailable (null), only bean
		// references and literals can be evaluated.
		String[] parameterNames = signature.getParameterNames();
		Object[] args = point.getArgs();
		if(parameterNames != null) {
			for(int i = 0; i < parameterNames.length; i++) {
				context.setVariable(parameterNames[i], args[i]);
			}
		}
		
		try {
		    Expression exp = parser.parseExpression(expression);  
		    // The value is converted to String. Parse or evaluation errors are logged and yield
		    // null rather than failing the call.
		    return exp.getValue(context, String.class);
		}catch (ExpressionException e) {
			logger.error(e.getMessage(), e);
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return null;
	}

	/**
	 * Each argument is first turned into its own JSON text, then the list of texts is serialized
	 * again. For example, args (5, "a") become ["5","\"a\""].
	 */
	private String serializeArgs(Object[] args) throws JsonProcessingException {
		// Null args leave params null; an empty array gives "[]".
		if(args == null) {
			return null;
		}
		
		List<Object> params = new ArrayList<Object>();
		
		for(Object arg : args) {
			String argString = null;
			try {
				// Servlet request and response objects are recorded by toString() only.
				if(arg instanceof HttpServletRequest || arg instanceof HttpServletResponse) {
					argString = arg.toString();
				}else {
					argString = mapper.writeValueAsString(arg);
				}
			} catch (JsonProcessingException e) {
				// Any argument Jackson cannot handle falls back to toString().
				argString = arg.toString();
			}
			params.add(argString);
		}
		try {
			// A failure on the outer list propagates to saveSysLog's catch and the entry is
			// dropped.
			return mapper.writeValueAsString(params);
		} catch (JsonProcessingException e) {
			throw e;
		}
	}
}
