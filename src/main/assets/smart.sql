-- smart.sqlite: the user's call, message and memo history, the memo alarms, and the dial codes
-- that the call-log import reads.
CREATE TABLE callHistory (idx INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, phonenumber TEXT, starttime TEXT, endtime TEXT, calltime INTEGER, charge INTEGER, memo TEXT);
CREATE TABLE alarmList (alarmDate TEXT, message TEXT, rCode INTEGER, alarmTime INTEGER, setTime TEXT, state TEXT);
CREATE TABLE nationDial (DialNo TEXT, korean TEXT);
-- A few countries until the country data lands (appendix B's spelling).
INSERT INTO nationDial VALUES ('61', '호주');
INSERT INTO nationDial VALUES ('86', '중국');
INSERT INTO nationDial VALUES ('33', '프랑스');
INSERT INTO nationDial VALUES ('81', '일본');
INSERT INTO nationDial VALUES ('82', '한국');
INSERT INTO nationDial VALUES ('1', '미국');
