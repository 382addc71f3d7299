/*
 * MyBatis mapper for online-record log rows: a list query and a count share one criteria map,
 * alongside lookup by data id, insert and update.
 */
package com.zalmevel.emobile.module.log.dao;

import com.zalmevel.emobile.module.log.entity.OnlineRecordLogEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface LogOnlineRecordDao {
	
	public List<OnlineRecordLogEntity> queryLogList(Map<String, Object> queryMap);
	
	public int countLog(Map<String, Object> queryMap);
	
	public OnlineRecordLogEntity queryOnlineRecordByDataId(String dataId);
	
	public void saveRecord(OnlineRecordLogEntity recordEntity);
	
	public void updateRecord(OnlineRecordLogEntity recordEntity);
}
