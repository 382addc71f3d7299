/*
 * Background task that copies file records from the DAO's unmoved set into MongoDB in batches,
 * marking each record moved, until a query returns nothing.
 */
package com.zalmevel.emobile.module.csdev.shcsghsjy2769164.scheduling;

import com.zalmevel.emobile.core.context.SpringApplicationContext;
import com.zalmevel.emobile.module.csdev.shcsghsjy2769164.dao.ShcsghsjyDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;

public class MoveDataJob implements Runnable{
	
	private ShcsghsjyDao shcsghsjyDao = SpringApplicationContext.getBean(ShcsghsjyDao.class);
	private MongoTemplate mongoTemplate = SpringApplicationContext.getBean(MongoTemplate.class);

	@Override
	public void run() {
		// The loop ends only when queryUnMove gives a null or empty batch, so it relies on
		// setHasMove taking each copied id out of later query results.
		while(true){
			List<SysBaseFileEntity> filelist = shcsghsjyDao.queryUnMove();
			if(filelist!=null && filelist.size()>0){
				mongoTemplate.insertAll(filelist);
				for (SysBaseFileEntity file : filelist) {
					shcsghsjyDao.setHasMove(file.getId());
				}
			}else{
				break;
			}
		}
		
	}

}
