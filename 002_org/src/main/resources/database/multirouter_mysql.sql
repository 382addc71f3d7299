-- Tables of the message router plug-in (MariaDB / MySQL). Applied by the host when missing.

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

CREATE TABLE IF NOT EXISTS historyMsgRecently (
  id            BIGINT NOT NULL AUTO_INCREMENT,
  fromUserId    VARCHAR(100),
  targetId      VARCHAR(200),
  targetType    INT,
  GroupId       VARCHAR(200),
  classname     VARCHAR(100),
  msgContent    MEDIUMTEXT,
  extra         MEDIUMTEXT,
  type          VARCHAR(50),
  imageUri      VARCHAR(200),
  dateTime      DATETIME(3),
  msgid         VARCHAR(100),
  fullAmount    MEDIUMTEXT,
  PRIMARY KEY (id),
  KEY historyMsgRecently_msgid (msgid),
  KEY historyMsgRecently_date (dateTime)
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

CREATE TABLE IF NOT EXISTS Social_historyMsgRecentlyRight (
  id        BIGINT NOT NULL AUTO_INCREMENT,
  userId    VARCHAR(100),
  msgId     VARCHAR(100),
  isdel     INT DEFAULT 0,
  datetime  DATETIME(3),
  groupId   VARCHAR(200),
  PRIMARY KEY (id),
  KEY historyMsgRecentlyRight_msg (msgId, userId),
  KEY historyMsgRecentlyRight_date (datetime)
);

CREATE TABLE IF NOT EXISTS Social_IMConversation (
  id          BIGINT NOT NULL AUTO_INCREMENT,
  userId      VARCHAR(100),
  targetId    VARCHAR(200),
  targetType  VARCHAR(10),
  lasttime    BIGINT,
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS social_IMMsgRead (
  id        BIGINT NOT NULL AUTO_INCREMENT,
  msgId     VARCHAR(100),
  userId    VARCHAR(100),
  sendtime  DATETIME(3),
  PRIMARY KEY (id),
  KEY msgRead_msg (msgId)
);

CREATE TABLE IF NOT EXISTS ofcollectmsg (
  id          BIGINT NOT NULL AUTO_INCREMENT,
  fromUserId  VARCHAR(100),
  targetId    VARCHAR(200),
  targetType  VARCHAR(10),
  groupId     VARCHAR(200),
  classname   VARCHAR(100),
  extra       MEDIUMTEXT,
  imageUri    VARCHAR(200),
  dateTime    VARCHAR(30),
  msgid       VARCHAR(100),
  msgContent  MEDIUMTEXT,
  fullAmount  MEDIUMTEXT,
  isdel       INT DEFAULT 0,
  PRIMARY KEY (id),
  KEY collectmsg_msgid (msgid)
);

CREATE TABLE IF NOT EXISTS ofunitemsginfo (
  uniteMsgId  VARCHAR(64) NOT NULL,
  msgIds      TEXT,
  PRIMARY KEY (uniteMsgId)
);

CREATE TABLE IF NOT EXISTS ofshareMessageNew (
  id           BIGINT NOT NULL AUTO_INCREMENT,
  userId       VARCHAR(200),
  shareUserId  VARCHAR(200),
  msgId        VARCHAR(100),
  groupId      VARCHAR(200),
  shareType    VARCHAR(50),
  shareId      VARCHAR(100),
  shareTime    VARCHAR(20),
  targetId     VARCHAR(200),
  targetType   VARCHAR(10),
  shareTimes   INT,
  PRIMARY KEY (id),
  KEY shareMessage_key (groupId, targetType, shareType, shareId)
);

CREATE TABLE IF NOT EXISTS ofDeleteHistoryMsg (
  id              BIGINT NOT NULL AUTO_INCREMENT,
  operator        VARCHAR(100),
  operatorTime    VARCHAR(30),
  msgid           VARCHAR(100),
  msgcontent      TEXT,
  operatorIP      VARCHAR(50),
  fromUserId      VARCHAR(100),
  targetType      VARCHAR(10),
  opeartorDevice  VARCHAR(50),
  PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS OFMSGSTATISTICDAY (
  userId        VARCHAR(100),
  day           VARCHAR(10),
  month         VARCHAR(7),
  year          VARCHAR(4),
  sendCount     INT,
  receiveCount  INT,
  KEY msgStatisticDay_user (userId, day)
);

CREATE TABLE IF NOT EXISTS OFMSGSTATISTICCHATDAY (
  userId      VARCHAR(100),
  targetId    VARCHAR(200),
  targetType  INT,
  day         VARCHAR(10),
  month       VARCHAR(7),
  year        VARCHAR(4),
  KEY msgStatisticChatDay_user (userId, month)
);

CREATE TABLE IF NOT EXISTS OFCONVERSTATISDAY (
  userId        VARCHAR(100),
  targetId      VARCHAR(200),
  targetType    INT,
  day           VARCHAR(10),
  month         VARCHAR(7),
  year          VARCHAR(4),
  sendCount     INT,
  receiveCount  INT,
  KEY converStatisDay_user (userId, day)
);

CREATE TABLE IF NOT EXISTS OFMSGSTATISTICMONTH (
  userId        VARCHAR(100),
  month         VARCHAR(7),
  year          VARCHAR(4),
  activeDays    INT,
  sendCount     INT,
  receiveCount  INT,
  KEY msgStatisticMonth_user (userId, month)
);

CREATE TABLE IF NOT EXISTS OFMSGSTATISTICYEAR (
  userId        VARCHAR(100),
  year          VARCHAR(4),
  activeDays    INT,
  sendCount     INT,
  receiveCount  INT,
  KEY msgStatisticYear_user (userId, year)
);

CREATE TABLE IF NOT EXISTS OFMSGSTATISTICCHATMONTH (
  userId      VARCHAR(100),
  targetId    VARCHAR(200),
  targetType  INT,
  month       VARCHAR(7),
  year        VARCHAR(4),
  KEY msgStatisticChatMonth_user (userId, month)
);

CREATE TABLE IF NOT EXISTS OFMSGSTATISTICCHATYEAR (
  userId      VARCHAR(100),
  targetId    VARCHAR(200),
  targetType  INT,
  year        VARCHAR(4),
  KEY msgStatisticChatYear_user (userId, year)
);
