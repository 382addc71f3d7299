package com.zalmevel.sdk.dingtalk.api;

import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.util.List;

/**
 * 群接口
 *
 */
public interface DdChatService {

    /**
     * 创建群
     *
     * @param name      群的名称
     * @param ownerId   群主
     * @param userIdArr 成员列表
     * @return 群ID
     */
    String chatCreate(String name, String ownerId, List<String> userIdArr) throws DdErrorException;

    /**
     * 修改群
     *
     * @param chatId       群ID
     * @param name         群的名称
     * @param userIdToAdd  添加成员
     * @param userIdToDel  删除成员
     * @return void
     **/
    void updateCreate(String chatId, String name, List<String> userIdToAdd, String userIdToDel) throws DdErrorException;
}
