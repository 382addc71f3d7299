-- XMPP server host stand-in: the host's own tables (MariaDB), made when missing.
CREATE TABLE IF NOT EXISTS ofProperty (
  name              VARCHAR(100)  NOT NULL,
  propValue         TEXT          NOT NULL,
  PRIMARY KEY (name)
);
CREATE TABLE IF NOT EXISTS ofUser (
  username          VARCHAR(64)   NOT NULL,
  plainPassword     VARCHAR(64),
  name              VARCHAR(255),
  email             VARCHAR(255),
  uid               VARCHAR(64),
  isTurnover        CHAR(1)       DEFAULT '0',
  isExternal        CHAR(1)       DEFAULT '0',
  serverUrl         VARCHAR(255),
  creationDate      CHAR(15),
  modificationDate  CHAR(15),
  PRIMARY KEY (username)
);
CREATE TABLE IF NOT EXISTS ofGroup (
  groupName         VARCHAR(50)   NOT NULL,
  description       VARCHAR(255),
  groupIconUrl      VARCHAR(255),
  secretGroupType   VARCHAR(10),
  deleteGroup       VARCHAR(10),
  createUser        VARCHAR(64),
  PRIMARY KEY (groupName)
);
CREATE TABLE IF NOT EXISTS ofGroupUser (
  groupName         VARCHAR(50)   NOT NULL,
  username          VARCHAR(100)  NOT NULL,
  administrator     TINYINT       NOT NULL,
  isdel             CHAR(1)       DEFAULT '0',
  PRIMARY KEY (groupName, username, administrator)
);
CREATE TABLE IF NOT EXISTS ofGroupProp (
  groupName         VARCHAR(50)   NOT NULL,
  name              VARCHAR(100)  NOT NULL,
  propValue         TEXT          NOT NULL,
  PRIMARY KEY (groupName, name)
);
