/*
 * Checks the shcsghsjy2769164 job that copies file rows to MongoDB. An in-memory MongoServer is
 * bound when the class is initialized, and its port is supplied as spring.data.mongodb.uri. The
 * test waits for the startup pass, then inserts one row without a move record. It runs MoveDataJob
 * twice and expects exactly one Mongo document with the row's name, and exactly one move record.
 */
package com.zalmevel.emobile.module.csdev.shcsghsjy2769164;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.module.csdev.shcsghsjy2769164.scheduling.MoveDataJob;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * 客户包shcsghsjy2769164：未迁移的文件记录复制到MongoDB并标记为已迁移，再次执行不重复复制
 */
@TestPropertySource(properties = "emobile.csdev.customer=shcsghsjy2769164")
class MoveDataJobTest extends AppTestBase {

	/**
	 * Static fields initialize in textual order, so MONGO exists before bind() is called on it.
	 */
	static final MongoServer MONGO = new MongoServer(new MemoryBackend());

	/**
	 * bind() returns the address the server listens on; only its port is used in the URI.
	 */
	static final InetSocketAddress ADDRESS = MONGO.bind();

	@DynamicPropertySource
	static void mongo(DynamicPropertyRegistry registry) {
		// The supplier reads ADDRESS lazily, and the database name is emobile.
		registry.add("spring.data.mongodb.uri", () -> "mongodb://127.0.0.1:" + ADDRESS.getPort() + "/emobile");
	}

	@AfterAll
	static void stop() {
		MONGO.shutdown();
	}

	@Autowired
	private MongoTemplate mongoTemplate;

	@Test
	void unmovedRowsAreCopiedOnce() throws Exception {
		// 启动时的一次迁移完成后再开始
		for (int i = 0; i < 300 && jdbc.queryForObject("select count(*) from em_sys_base_file f where not exists "
				+ "(select 1 from em_csdev_shcsghsjy_move m where m.file_id = f.id)", Integer.class) > 0; i++) {
			Thread.sleep(100);
		}
		String id = "q-move-" + System.nanoTime();
		// No move record exists for this id, so the job sees it as not yet moved.
		jdbc.update("insert into em_sys_base_file (id, tenant_id, name, path, file_from, status, create_time) values (?, '1', 'm.txt', '/tmp/m.txt', 1, 1, now())", id);
		try {
			// A fresh instance per run; the second run must find the move record and copy nothing.
			new MoveDataJob().run();
			new MoveDataJob().run();
			// The Mongo _id is matched against the file row's id.
			Query byId = new Query(Criteria.where("_id").is(id));
			// A count of 1 after two runs shows the row was copied only once.
			assertEquals(1, mongoTemplate.count(byId, SysBaseFileEntity.class));
			assertEquals("m.txt", mongoTemplate.findOne(byId, SysBaseFileEntity.class).getName());
			assertEquals(1, jdbc.queryForObject("select count(*) from em_csdev_shcsghsjy_move where file_id = ?", Integer.class, id));
		} finally {
			// Both the file row and its move record are removed, even if an assertion fails.
			jdbc.update("delete from em_sys_base_file where id = ?", id);
			jdbc.update("delete from em_csdev_shcsghsjy_move where file_id = ?", id);
		}
	}
}
