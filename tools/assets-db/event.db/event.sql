-- Events and to-dos (db/DB, db/EventInfo); ships empty.
CREATE TABLE event (
  id INTEGER PRIMARY KEY,
  title TEXT,
  type INTEGER,
  whole INTEGER,
  startdate INTEGER,
  startdt INTEGER,
  enddate INTEGER,
  enddt INTEGER,
  notice INTEGER,
  repeat INTEGER,
  notes TEXT,
  address TEXT,
  important INTEGER,
  done INTEGER,
  notifyTime INTEGER
);
