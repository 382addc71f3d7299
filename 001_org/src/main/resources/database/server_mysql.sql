-- Tables of the server API plug-in (MariaDB). Applied by the host when missing.

CREATE TABLE IF NOT EXISTS mobileProperty (
  name       VARCHAR(100) NOT NULL,
  propValue  VARCHAR(255),
  PRIMARY KEY (name)
);

CREATE TABLE IF NOT EXISTS HrmResource (
  id           INT NOT NULL,
  lastname     VARCHAR(255),
  messagerurl  VARCHAR(255),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS social_allgroupinfos (
  groupid       VARCHAR(100) NOT NULL,
  groupname     VARCHAR(255),
  createuserid  VARCHAR(100),
  members       TEXT,
  PRIMARY KEY (groupid)
);

CREATE TABLE IF NOT EXISTS SysFavourite (
  id              INT NOT NULL AUTO_INCREMENT,
  RESOURCEID      VARCHAR(100),
  adddate         VARCHAR(30),
  FAVOURITEOBJID  VARCHAR(100),
  msgobjname      VARCHAR(100),
  content         TEXT,
  senderid        VARCHAR(100),
  CONTENTHTML     TEXT,
  favouritetype   VARCHAR(10),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS ofMsgCollect (
  id             BIGINT NOT NULL AUTO_INCREMENT,
  username       VARCHAR(100),
  msgId          VARCHAR(100),
  msgContent     MEDIUMTEXT,
  className      VARCHAR(100),
  createTime     BIGINT,
  collectSource  VARCHAR(255),
  PRIMARY KEY (id),
  KEY msgCollect_user (username, msgId)
);

CREATE TABLE IF NOT EXISTS social_IMRecentConver (
  id             BIGINT NOT NULL AUTO_INCREMENT,
  userId         VARCHAR(100),
  targetId       VARCHAR(200),
  targetType     VARCHAR(10),
  msgId          VARCHAR(100),
  msgContent     MEDIUMTEXT,
  content        MEDIUMTEXT,
  objectName     VARCHAR(100),
  sharetypename  VARCHAR(100),
  sharetype      VARCHAR(50),
  lasttime       BIGINT,
  isdel          VARCHAR(2) DEFAULT '0',
  updatetime     BIGINT,
  PRIMARY KEY (id),
  KEY recentConver_user (userId, targetId)
);

CREATE TABLE IF NOT EXISTS ofpushdevice (
  userid              VARCHAR(100) NOT NULL,
  devicetype          INT,
  token               VARCHAR(255),
  pushStatus          VARCHAR(10),
  language            VARCHAR(20),
  pushKitDeviceToken  VARCHAR(255),
  mobileVersion       VARCHAR(50),
  packageName         VARCHAR(255),
  resource            VARCHAR(20),
  KEY pushdevice_user (userid)
);

CREATE TABLE IF NOT EXISTS ofturnover (
  userid      VARCHAR(100) NOT NULL,
  groupid     VARCHAR(100) NOT NULL,
  isUserAdmn  VARCHAR(1),
  isUserMngr  VARCHAR(1),
  KEY turnover_user (userid)
);

CREATE TABLE IF NOT EXISTS mobileding (
  id                INT NOT NULL AUTO_INCREMENT,
  content           TEXT,
  sendid            VARCHAR(100),
  messageid         VARCHAR(100),
  module            INT,
  hadSend           INT,
  operateDate       VARCHAR(30),
  isPrivate         VARCHAR(10),
  displayedContent  TEXT,
  udid              VARCHAR(64),
  scopeid           VARCHAR(100),
  replyUpdate       VARCHAR(10),
  confirmUpdate     VARCHAR(10),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS mobiledingreciver (
  id      INT NOT NULL AUTO_INCREMENT,
  dingid  INT NOT NULL,
  userid  VARCHAR(100),
  PRIMARY KEY (id),
  KEY dingreciver_ding (dingid)
);

CREATE TABLE IF NOT EXISTS mobiledingcon (
  id                BIGINT NOT NULL AUTO_INCREMENT,
  conKey            VARCHAR(150),
  receiverId        VARCHAR(100),
  sendId            VARCHAR(100),
  type              VARCHAR(10),
  title             VARCHAR(100),
  displayedContent  TEXT,
  xmppId            VARCHAR(100),
  isReceiver        VARCHAR(1),
  objectName        VARCHAR(100),
  content           TEXT,
  updateTime        BIGINT,
  PRIMARY KEY (id),
  KEY dingcon_key (conKey, receiverId)
);

-- Message history tables the collected-message migration reads; the same definitions ship with
-- the message router plug-in, whichever loads first makes them.
CREATE TABLE IF NOT EXISTS historyMsg (
  id            BIGINT NOT NULL AUTO_INCREMENT,
  fromUserId    VARCHAR(100),
  targetId      VARCHAR(200),
  targetType    INT,
  GroupId       VARCHAR(200),
  classname     VARCHAR(100),
  msgContentBak TEXT,
  msgContent    MEDIUMTEXT,
  extra         MEDIUMTEXT,
  type          VARCHAR(50),
  imageUri      VARCHAR(200),
  dateTime      DATETIME(3),
  msgid         VARCHAR(100),
  fullAmount    MEDIUMTEXT,
  updatetime    DATETIME(3),
  isdel         INT DEFAULT 0,
  PRIMARY KEY (id),
  KEY historyMsg_msgid (msgid),
  KEY historyMsg_group (GroupId, dateTime),
  KEY historyMsg_date (dateTime)
);

CREATE TABLE IF NOT EXISTS Social_historyMsgRight (
  id        BIGINT NOT NULL AUTO_INCREMENT,
  userId    VARCHAR(100),
  msgId     VARCHAR(100),
  isdel     INT DEFAULT 0,
  datetime  DATETIME(3),
  PRIMARY KEY (id),
  KEY historyMsgRight_msg (msgId, userId),
  KEY historyMsgRight_user (userId),
  KEY historyMsgRight_date (datetime)
);
