-- smart.sqlite: the user's call, message and memo history, the memo alarms, and the dial codes
-- that the call-log import reads.
CREATE TABLE callHistory (idx INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, phonenumber TEXT, starttime TEXT, endtime TEXT, calltime INTEGER, charge INTEGER, memo TEXT);
CREATE TABLE alarmList (alarmDate TEXT, message TEXT, rCode INTEGER, alarmTime INTEGER, setTime TEXT, state TEXT);
CREATE TABLE nationDial (DialNo TEXT, korean TEXT);
